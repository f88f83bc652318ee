/*
 * Carries a copilot's definition in string and map form: its URN, model type, provider name, raw
 * configuration map, temperature and prompt template keys. Jackson fills it through the
 * @JsonCreator constructor, which turns absent or null JSON properties into empty Optionals. Code
 * can instead fill it through the Builder, which stores the Optionals as given. Either path ends
 * in the same final fields, and the getters leave the three plain strings unchecked, so they may
 * be null.
 */
package com.talsatra.copilot.providers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Copilot dto representing a copilot type which can be used to build out platform specific configuration including any prompt templates
 * and connector specific config.
 */
public class CopilotDto {

    private final String copilotUrn;
    private final String modelType;
    private final String provider;
    private final Optional<Map<String, Object>> configuration;
    private final Optional<Float> temperature;
    private final Optional<List<String>> promptTemplateKeys;

    /**
     * Jackson passes null for any property missing from the JSON, and the three optional ones are
     * wrapped with Optional.ofNullable; for example, a document without temperature gives
     * Optional.empty() rather than null.
     */
    @JsonCreator
    public CopilotDto(@JsonProperty("copilotUrn") final String copilotUrn,
        @JsonProperty("modelType") final String modelType,
        @JsonProperty("provider") final String provider,
        @JsonProperty("configuration") final Map<String, Object> configuration,
        @JsonProperty("temperature") final Float temperature,
        @JsonProperty("promptTemplateKeys") final List<String> promptTemplateKeys) {
        this.copilotUrn = copilotUrn;
        this.modelType = modelType;
        this.provider = provider;
        this.configuration = Optional.ofNullable(configuration);
        this.temperature = Optional.ofNullable(temperature);
        this.promptTemplateKeys = Optional.ofNullable(promptTemplateKeys);
    }

    private CopilotDto(final Builder builder) {
        this.copilotUrn = builder.copilotUrn;
        this.modelType = builder.modelType;
        this.provider = builder.provider;
        this.configuration = builder.configuration;
        this.temperature = builder.temperature;
        this.promptTemplateKeys = builder.promptTemplateKeys;
    }

    public String getCopilotUrn() {
        return this.copilotUrn;
    }

    public String getModelType() {
        return this.modelType;
    }

    public String getProvider() {
        return this.provider;
    }

    public Optional<Float> getTemperature() {
        return this.temperature;
    }

    public Optional<List<String>> getPromptTemplateKeys() {
        // Each call wraps the stored list in a fresh unmodifiable view, so callers cannot add or
        // remove keys through it, while the configuration map below is returned without such
        // wrapping.
        return this.promptTemplateKeys.map(Collections::unmodifiableList);
    }

    public Optional<Map<String, Object>> getConfiguration() {
        return this.configuration;
    }

    public static class Builder {

        private String copilotUrn;
        private String modelType;
        private String provider;
        /**
         * These three fields default to empty, so a builder that never calls their setters matches
         * a JSON document that omits them.
         */
        private Optional<Map<String, Object>> configuration = Optional.empty();
        private Optional<Float> temperature = Optional.empty();
        private Optional<List<String>> promptTemplateKeys = Optional.empty();

        public Builder copilotUrn(final String copilotUrn) {
            this.copilotUrn = copilotUrn;
            return this;
        }

        public Builder modelType(final String modelType) {
            this.modelType = modelType;
            return this;
        }

        public Builder provider(final String provider) {
            this.provider = provider;
            return this;
        }

        public Builder temperature(final Optional<Float> temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder promptTemplateKeys(final Optional<List<String>> promptTemplateKeys) {
            this.promptTemplateKeys = promptTemplateKeys;
            return this;
        }

        public Builder configuration(final Optional<Map<String, Object>> configuration) {
            this.configuration = configuration;
            return this;
        }

        public CopilotDto build() {
            return new CopilotDto(this);
        }

    }

}
