/*
 * Groups everything needed to talk to one underlying model: a blocking client and a streaming
 * client, a token counter with a maximum token value, the model name, a message validator, a
 * request transformer typed by participant and request, and a configuration mapper. Instances come
 * only from the nested Builder, whose build() checks the required parts in a fixed order and then
 * copies the builder's fields into final fields. The getters hand those parts out unchanged, and
 * toString yields the bare model name.
 */
package com.talsatra.copilot.providers.llms;

import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

/**
 * Represents a copilot model, holding the clients, token counter, validator, transformer
 * and configuration mapper for an underlying model.
 * @param <T> type of chat participant used by the model.
 * @param <U> type of model specific request.
 */
public final class CopilotModel<T extends IChatParticipant, U extends ICopilotSendRequest<T>> {

    private final AsyncCopilotClient<T> asyncClient;
    private final CopilotClient<T> client;
    private final CopilotTokenCounter counter;
    /**
     * Not checked by build(), so a model built without calling maxToken(...) reports 0.
     */
    private final int maxToken;
    private final String model;
    private final CopilotMessageValidator validator;
    private final CopilotRequestTransformer<T, U> transformer;
    /**
     * Optional: build() does not require it, so getConfigurationMapper() may return null.
     */
    private final CopilotConfigurationMapper configurationMapper;


    private CopilotModel(final Builder<T, U> builder) {
        this.asyncClient = builder.asyncClient;
        this.client = builder.client;
        this.counter = builder.counter;
        this.maxToken = builder.maxToken;
        this.model = builder.model;
        this.validator = builder.validator;
        this.transformer = builder.transformer;
        this.configurationMapper = builder.configurationMapper;
    }

    public AsyncCopilotClient<T> getAsyncClient() {
        return this.asyncClient;
    }

    public CopilotClient<T> getClient() {
        return this.client;
    }

    public CopilotTokenCounter getTokenCounter() {
        return this.counter;
    }

    public int getMaxToken() {
        return this.maxToken;
    }

    public String getModel() {
        return this.model;
    }

    /**
     * The model's name, as callers read it when they need the model as text.
     */
    @Override
    public String toString() {
        return this.model;
    }

    public CopilotMessageValidator getMessageValidator() {
        return this.validator;
    }

    public CopilotRequestTransformer<T, U> getTransformer() {
        return this.transformer;
    }

    public CopilotConfigurationMapper getConfigurationMapper() {
        return this.configurationMapper;
    }

    /**
     * The type parameters T and U must match those of the clients and transformer passed in, so
     * the compiler rejects, for example, a transformer written for a different participant type.
     */
    public static class Builder<T extends IChatParticipant, U extends ICopilotSendRequest<T>> {

        private AsyncCopilotClient<T> asyncClient;
        private CopilotClient<T> client;
        private CopilotTokenCounter counter;
        private int maxToken;
        private String model;
        private CopilotMessageValidator validator;
        private CopilotRequestTransformer<T, U> transformer;
        private CopilotConfigurationMapper configurationMapper;

        public Builder<T, U> asyncClient(final AsyncCopilotClient<T> asyncClient) {
            this.asyncClient = asyncClient;
            return this;
        }

        public Builder<T, U> client(final CopilotClient<T> client) {
            this.client = client;
            return this;
        }

        public Builder<T, U> counter(final CopilotTokenCounter counter) {
            this.counter = counter;
            return this;
        }

        public Builder<T, U> maxToken(int maxToken) {
            this.maxToken = maxToken;
            return this;
        }

        public Builder<T, U> model(final String model) {
            this.model = model;
            return this;
        }

        public Builder<T, U> validator(final CopilotMessageValidator validator) {
            this.validator = validator;
            return this;
        }

        public Builder<T, U> transformer(final CopilotRequestTransformer<T, U> transformer) {
            this.transformer = transformer;
            return this;
        }

        public Builder<T, U> configurationMapper(final CopilotConfigurationMapper configurationMapper) {
            this.configurationMapper = configurationMapper;
            return this;
        }

        /**
         * Checks run in the order written and the first missing part aborts with an
         * IllegalArgumentException, so only one problem is reported per call; for example, a
         * builder lacking both client and counter fails with "Cannot build CopilotModel:
         * CopilotClient is required but was not provided."
         */
        public CopilotModel<T, U> build() {
            if (this.asyncClient == null) {
                this.throwBuildError("AsyncCopilotClient is required but was not provided.");
            }
            if (this.client == null) {
                this.throwBuildError("CopilotClient is required but was not provided.");
            }
            if (this.counter == null) {
                this.throwBuildError("CopilotTokenCounter is required but was not provided.");
            }
            // An empty name is rejected as well as a missing one, so model("") fails here even
            // though the field is set.
            if (this.model == null || this.model.isEmpty()) {
                this.throwBuildError("Model is required but was not provided or was empty.");
            }
            if (this.validator == null) {
                this.throwBuildError("CopilotMessageValidator is required but was not provided.");
            }
            if (this.transformer == null) {
                this.throwBuildError("CopilotRequestTransformer is required but was not provided.");
            }
            // Reached only when every required part is present; maxToken and configurationMapper
            // are passed through with whatever value they hold.
            return new CopilotModel<>(this);
        }

        /**
         * Always throws, which is why build() needs no else branches; the fixed prefix marks each
         * message as coming from this builder.
         */
        private void throwBuildError(final String errorMessage) throws IllegalArgumentException {
            String errorPrefix = "Cannot build CopilotModel: ";
            throw new IllegalArgumentException(errorPrefix + errorMessage);
        }


    }

}
