/*
 * Immutable bundle of a copilot's URN, model, sampling temperature, prompt factory and optional
 * provider-specific configuration, assembled through the nested Builder. The private constructor
 * copies each builder field once, so setting builder fields after build() leaves an already built
 * Copilot unchanged, and one builder can produce several instances. No field is checked, so any
 * getter except getConfiguration may return null when its setter was never called.
 */
package com.talsatra.copilot.providers;

import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactory;

import java.util.Optional;

/**
 * Represents a copilot instance, responsible for holding application specific configuration as well as
 * platform specific configuration.
 * @param <T> type of chat completion provider specific configuration (may not be present).
 */
public class Copilot<T> {

    private final CopilotUrn copilotUrn;
    private final CopilotModel model;
    private final Optional<T> configuration;
    private final float temperature;
    private final CopilotPromptFactory promptFactory;


    private Copilot(final Builder<T> builder) {
        this.copilotUrn = builder.copilotUrn;
        this.model = builder.model;
        this.configuration = builder.configuration;
        this.temperature = builder.temperature;
        this.promptFactory = builder.promptFactory;
    }

    public CopilotModel getModel() {
        return this.model;
    }

    public CopilotUrn getCopilotUrn() {
        return this.copilotUrn;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public CopilotPromptFactory getPromptFactory() {
        return this.promptFactory;
    }

    public Optional<T> getConfiguration() {
        return this.configuration;
    }

    public static class Builder<T> {

        private CopilotUrn copilotUrn;
        private CopilotModel model;
        /**
         * Starts empty so a copilot built without configuration(...) still yields a non-null
         * Optional from getConfiguration.
         */
        private Optional<T> configuration = Optional.empty();
        /**
         * Left unset, this stays at the float default of 0.0, and build() passes that value
         * through unchanged.
         */
        private float temperature;
        private CopilotPromptFactory promptFactory;

        public Builder<T> copilotUrn(final CopilotUrn copilotUrn) {
            this.copilotUrn = copilotUrn;
            return this;
        }

        public Builder<T> model(final CopilotModel model) {
            this.model = model;
            return this;
        }

        public Builder<T> configuration(final T configuration) {
            // Optional.of rejects null with a NullPointerException, so callers with no
            // configuration should skip this setter rather than pass null.
            this.configuration = Optional.of(configuration);
            return this;
        }

        public Builder<T> temperature(final float temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder<T> promptFactory(final CopilotPromptFactory promptFactory) {
            this.promptFactory = promptFactory;
            return this;
        }

        public Copilot build() {
            return new Copilot<>(this);
        }

    }

}
