package com.talsatra.copilot.consumer.bridge;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.Conversation;

import java.util.function.Function;

/**
 * Information relative to the processing of a copilot request for auditing purposes.
 *
 * See {@link AiAuditor} for more details.
 */
public class AuditConfig {

    /**
     * Logs only the text of the last message; a null conversation, null message list or empty list
     * gives null instead of throwing.
     */
    public static final Function<Conversation, String> DEFAULT_INPUT_FORMATTER = conv -> {
        if (conv != null && conv.getMessages() != null && !conv.getMessages().isEmpty()) {
            return conv.getMessages().get(conv.getMessages().size() - 1).getText();
        } else {
            return null;
        }
    };
    /**
     * A null response logs as null instead of throwing.
     */
    public static final Function<ChatMessage, String> DEFAULT_OUTPUT_FORMATTER = chatMsg -> {
        if (chatMsg == null) {
            return null;
        } else {
            return chatMsg.getText();
        }
    };
    private final AiAuditor.Feature feature;
    private String objectUuid;
    private Function<Conversation, String> inputFormatter;
    private Function<ChatMessage, String> outputFormatter;

    /** Copy constructor, see {@link #builder()}. */
    private AuditConfig(AuditConfig auditConfig) {
        this.feature = auditConfig.feature;
        this.objectUuid = auditConfig.objectUuid;
        this.inputFormatter = auditConfig.inputFormatter;
        this.outputFormatter = auditConfig.outputFormatter;
    }

    /**
     * Public constructor. Creates a new {@link AuditConfig} with the given feature and default formatters for input and output.
     * Other parameters can then be set using the builder.
     *
     * @param feature The feature this audit configuration entry is for.
     */
    public AuditConfig(AiAuditor.Feature feature) {
        // Both formatters start non-null, so a new config logs full input and output until a
        // builder sets a formatter to null.
        this(feature, null, DEFAULT_INPUT_FORMATTER, DEFAULT_OUTPUT_FORMATTER);
    }

    /** Private constructor setting every field. */
    private AuditConfig(
            AiAuditor.Feature feature,
            String objectUuid,
            Function<Conversation, String> inputFormatter,
            Function<ChatMessage, String> outputFormatter
    ) {
        this.feature = feature;
        this.objectUuid = objectUuid;
        this.inputFormatter = inputFormatter;
        this.outputFormatter = outputFormatter;
    }

    /** Returns a new instance of the builder initialized with the current values. */
    public AuditConfig.Builder builder() {
        return new AuditConfig.Builder(this);
    }

    /**
     * The feature this audited info is for.
     *
     * The returned feature should be passed to {@link AiAuditor#logRequest} and {@link AiAuditor#logResponse}.
     */
    public AiAuditor.Feature getFeature() {
        return feature;
    }

    /**
     * The object UUID referenced inside this copilot request, if any, or null otherwise.
     *
     * The returned value should be passed to {@link AiAuditor#logRequest} and {@link AiAuditor#logResponse}.
     */
    public String getObjectUuid() {
        return objectUuid;
    }

    /** Returns whether the copilot request should include the full input in the audit records for this feature. */
    public boolean isLogInputEnabled() {
        // A null formatter is the only switch for input logging; there is no separate flag.
        return inputFormatter != null;
    }

    /** Returns whether the copilot request should include the full output in the audit records for this feature. */
    public boolean isLogOutputEnabled() {
        // A null formatter is the only switch for output logging.
        return outputFormatter != null;
    }

    /** Returns a suitable representation of the input to log for the given conversation. */
    public String getInput(Conversation conversation) {
        // Gives null when input logging is off, so callers need not check isLogInputEnabled first.
        return inputFormatter == null ? null : inputFormatter.apply(conversation);
    }

    /** Returns a suitable representation of the output to log for the given response. */
    public String getOutput(ChatMessage response) {
        return outputFormatter == null ? null : outputFormatter.apply(response);
    }

    /** Builder for the above, see {@link AuditConfig#builder()} */
    public static class Builder {

        /** @see AuditConfig#AuditConfig(AuditConfig) */
        private AuditConfig instance;

        /**
         * Initializes this builder with the values from the given audit information object.
         *
         * @param auditInfo The audit info to copy as a starting point.
         */
        public Builder(AuditConfig auditInfo) {
            // The builder edits a copy, so setter calls never change the config it was started
            // from.
            this.instance = new AuditConfig(auditInfo);
        }

        /** Sets the {@link #objectUuid} on this builder. */
        public Builder objectUuid(String objectUuid) {
            this.instance.objectUuid = objectUuid;
            return this;
        }

        /** Sets the {@link #inputFormatter} on this builder. Note: provide null as value to disable full input logging for this feature. */
        public Builder inputFormatter(Function<Conversation, String> inputFormatter) {
            this.instance.inputFormatter = inputFormatter;
            return this;
        }

        /** Sets the {@link #outputFormatter} on this builder. Note: provide null as value to disable full output logging for this feature. */
        public Builder outputFormatter(Function<ChatMessage, String> outputFormatter) {
            this.instance.outputFormatter = outputFormatter;
            return this;
        }

        /** Builds this builder and returns the final result. */
        public AuditConfig build() {
            // Returns the working copy itself, so every build call returns the same instance and
            // later setter calls change configs already built.
            return this.instance;
        }
    }
}
