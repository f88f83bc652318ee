/*
 * Identifies one message in a copilot stream by a copilot URN, a streaming id and a message id.
 * Instances come from the Builder, from fromParts, or from parsing a colon-separated string with
 * fromString, and toString writes the parts back joined by colons. Equality and hashing use all
 * three parts, so equal URNs can serve as the same map key.
 */
package com.talsatra.copilot.consumer.bridge.async;

import com.talsatra.copilot.consumer.models.CopilotUrn;

import java.util.Objects;

/**
 * This class represents a unique URN (Uniform Resource Name) for a message in the Copilot system.
 */
public final class MessageUrn {
    private final CopilotUrn copilotUrn;
    private final String streamingId;
    private final String messageId;

    private MessageUrn(Builder builder) {
        this.copilotUrn = builder.copilotUrn;
        this.streamingId = builder.streamingId;
        this.messageId = builder.messageId;
    }

    // Creates a MessageUrn from a string representation. The string must be in the format:
    // featureId:copilotId:streamingId:messageId.
    public static MessageUrn fromString(String urn) {
        // split drops trailing empty strings, so "a:b:c:" yields three parts and is rejected,
        // while "a:b::d" yields four parts with an empty streaming id.
        var parts = urn.split(":");
        // An id that contains a colon adds parts and fails this check; for example, "f:c:s:m:x"
        // splits into five parts.
        if (parts.length != 4) {
            throw new IllegalArgumentException(
                    "Invalid URN format. Expected format: featureId:copilotId:streamingId:messageId");
        }

        // parts[0] and parts[1] go to the CopilotUrn constructor in the same order as the feature
        // id and copilot id in the expected format.
        return new MessageUrn.Builder()
                .copilotUrn(new CopilotUrn(parts[0], parts[1]))
                .streamingId(parts[2])
                .messageId(parts[3])
                .build();
    }

    /**
     * Does no validation, so null parts are accepted here, unlike in fromString, where each part
     * is a string.
     */
    public static MessageUrn fromParts(CopilotUrn copilotUrn, String streamingId, String messageId) {
        return MessageUrn.builder()
                .copilotUrn(copilotUrn)
                .streamingId(streamingId)
                .messageId(messageId)
                .build();
    }

    public CopilotUrn getCopilotUrn() {
        return copilotUrn;
    }

    public String getStreamingId() {
        return streamingId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageUrn that)) {
            return false;
        }
        return Objects.equals(copilotUrn, that.copilotUrn)
                && Objects.equals(streamingId, that.streamingId)
                && Objects.equals(messageId, that.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(copilotUrn, streamingId, messageId);
    }

    @Override
    public String toString() {
        // A null copilotUrn throws a NullPointerException here, and a null streaming id or message
        // id is written as "null". The output parses back with fromString only when the copilot
        // URN's text holds exactly two colon-separated ids and no part contains a colon.
        return copilotUrn.toString() + ":" + streamingId + ":" + messageId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for the MessageUrn class.
     */
    public static class Builder {
        private CopilotUrn copilotUrn;
        private String streamingId;
        private String messageId;

        public Builder copilotUrn(CopilotUrn copilotUrn) {
            this.copilotUrn = copilotUrn;
            return this;
        }

        public Builder streamingId(String streamingId) {
            this.streamingId = streamingId;
            return this;
        }

        public Builder messageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public MessageUrn build() {
            return new MessageUrn(this);
        }
    }
}
