/*
 * Holds sampling and length settings for message requests as an immutable object filled in through
 * the nested Builder. Optional settings stay empty unless their builder method is called, max
 * tokens is 0 if never set, and the Anthropic version falls back to LATEST_SUPPORTED when none is
 * given. Getters return the stored values unchanged.
 */
package com.talsatra.copilot.providers.messages;

import java.util.List;
import java.util.Optional;

public final class MessagesConfiguration {
    private final Optional<Float> topP;
    private final Optional<Integer> topK;
    /**
     * Wraps the caller's list reference itself, so changes the caller makes to that list later
     * show through this getter.
     */
    private final Optional<List<String>> stopSequences;
    private final int maxTokens;
    private final AnthropicVersions anthropicVersion;

    private MessagesConfiguration(Builder builder) {
        this.topP = builder.topP;
        this.topK = builder.topK;
        this.stopSequences = builder.stopSequences;
        this.maxTokens = builder.maxTokens;
        // The default version is chosen at build time, so the getter never returns null.
        this.anthropicVersion = builder.anthropicVersion.orElse(AnthropicVersions.LATEST_SUPPORTED);
    }

    public Optional<Float> getTopP() {
        return topP;
    }
    public Optional<Integer> getTopK() {
        return topK;
    }
    public Optional<List<String>> getStopSequences() {
        return stopSequences;
    }
    public int getMaxTokens() {
        return maxTokens;
    }

    public AnthropicVersions getAnthropicVersion() {
        return anthropicVersion;
    }

    public static class Builder {
        private Optional<Float> topP = Optional.empty();
        private Optional<Integer> topK = Optional.empty();
        private Optional<List<String>> stopSequences = Optional.empty();
        /**
         * A plain int with no check, so it defaults to 0 and any value, negative included, is
         * accepted.
         */
        private int maxTokens;
        private Optional<AnthropicVersions> anthropicVersion = Optional.empty();

        public Builder topP(float topP) {
            this.topP = Optional.of(topP);
            return this;
        }

        public Builder topK(int topK) {
            this.topK = Optional.of(topK);
            return this;
        }

        /**
         * Optional.of throws NullPointerException on a null list; anthropicVersion behaves the
         * same for a null version.
         */
        public Builder stopSequences(List<String> stopSequences) {
            this.stopSequences = Optional.of(stopSequences);
            return this;
        }

        public Builder maxTokens(int maxTokens) {
            this.maxTokens = maxTokens;
            return this;
        }

        public Builder anthropicVersion(AnthropicVersions anthropicVersion) {
            this.anthropicVersion = Optional.of(anthropicVersion);
            return this;
        }
        /**
         * May be called repeatedly; each call makes a new configuration from the builder's current
         * values.
         */
        public MessagesConfiguration build() {
            return new MessagesConfiguration(this);
        }
    }
}
