/*
 * Turns a copilot DTO into a Copilot by choosing a model factory from the DTO's provider string,
 * then filling a builder with the parsed URN, a prompt factory and an optional temperature. The
 * model is resolved first, so an unknown provider or a rejected messages model fails before any
 * configuration is checked. When the messages validator accepts the model type, a configuration
 * map is required and is mapped into a MessagesConfiguration by the model's own mapper. Each model
 * factory receives the client supplier, the registry and this factory itself.
 */
package com.talsatra.copilot.providers.shared;

import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.claude.ClaudeChatParticipant;
import com.talsatra.copilot.providers.claude.ClaudeCopilotSendRequest;
import com.talsatra.copilot.providers.claude.ClaudeModelFactory;
import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;
import com.talsatra.copilot.providers.gpt.GptChatParticipant;
import com.talsatra.copilot.providers.gpt.GptCopilotSendRequest;
import com.talsatra.copilot.providers.gpt.GptModelFactory;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.llms.CopilotModelFactory;
import com.talsatra.copilot.providers.messages.MessagesChatParticipant;
import com.talsatra.copilot.providers.messages.MessagesConfiguration;
import com.talsatra.copilot.providers.messages.MessagesModelFactory;
import com.talsatra.copilot.providers.messages.MessagesModelValidator;
import com.talsatra.copilot.providers.messages.MessagesSendRequest;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.core.expr.exceptions.ExpressionRuntimeException;
import com.appiancorp.features.FeatureToggleClient;

import java.util.Map;
import java.util.Objects;

/**
 * A factory to construct Copilots based on an applied configuration.
 */
public class CopilotFactoryImpl implements CopilotFactory {

  private final FeatureToggleClient featureToggleClient;
  private final CopilotClientSupplier clientSupplier;
  private final CopilotRegistry copilotRegistry;
  private final MessagesModelValidator messagesModelValidator;
  private final CopilotPromptFactoryProvider legacyPromptFactoryProvider;

  public CopilotFactoryImpl(CopilotClientSupplier clientSupplier, FeatureToggleClient featureToggleClient, CopilotRegistry copilotRegistry,
      MessagesModelValidator messagesModelValidator, CopilotPromptFactoryProvider legacyPromptFactoryProvider) {
    this.clientSupplier = clientSupplier;
    this.featureToggleClient = featureToggleClient;
    this.copilotRegistry = copilotRegistry;
    this.messagesModelValidator = messagesModelValidator;
    this.legacyPromptFactoryProvider = legacyPromptFactoryProvider;
  }

  /**
   * Uses the prompt factory provider fixed at construction; the three-argument overload lets
   * callers supply their own.
   */
  @Deprecated
  public Copilot<?> build(final CopilotDto dto, final boolean isStreaming) {
    return build(dto, isStreaming, legacyPromptFactoryProvider);
  }

  public Copilot<?> build(final CopilotDto dto, final boolean isStreaming, CopilotPromptFactoryProvider copilotPromptFactoryProvider) {
    // The URN is parsed before the model is resolved, so a malformed URN surfaces from
    // CopilotUrn.fromString ahead of any provider error.
    final CopilotUrn copilotUrn = CopilotUrn.fromString(dto.getCopilotUrn());

    final Copilot.Builder<?> builder = initializeBuilder(dto, isStreaming)
        .copilotUrn(copilotUrn)
        .promptFactory(copilotPromptFactoryProvider.get(dto));

    // Temperature is set only when the DTO carries one; otherwise the builder keeps its own
    // default.
    dto.getTemperature().ifPresent(builder::temperature);

    return builder.build();
  }


  private Copilot.Builder<?> initializeBuilder(CopilotDto dto, boolean isStreaming) {
    final CopilotModel<?, ?> model = getModel(dto, isStreaming);
    // The configuration branch is chosen by model type alone, not by provider. For
    // bedrock-messages it always runs, because resolveBedrockModel has already required the
    // validator to accept the same type.
    if (messagesModelValidator.validateModel(dto.getModelType())) {
      @SuppressWarnings("unchecked")
      final CopilotConfigurationMapper<MessagesConfiguration> configurationMapper = (CopilotConfigurationMapper<MessagesConfiguration>) model.getConfigurationMapper();

      // An empty configuration is an error rather than a default, and the message names the
      // copilot URN so it can be located.
      if (dto.getConfiguration().isEmpty()) {
        throw new IllegalArgumentException("Required configuration missing for copilot with key " + dto.getCopilotUrn());
      } else {
        final Map<String, Object> dtoConfig = dto.getConfiguration().get();
        final MessagesConfiguration messagesConfig = configurationMapper.map(dtoConfig);
        return new Copilot.Builder<MessagesConfiguration>().model(model).configuration(messagesConfig);
      }
    }
    // Models the validator rejects get no configuration on the builder.
    return new Copilot.Builder<>().model(model);
  }


  private CopilotModel<?, ?> getModel(final CopilotDto dto, final boolean isStreaming) {
    // These are exact, case-sensitive string matches. Objects.equals also lets a null provider
    // fall through to the unsupported error instead of throwing NullPointerException.
    if (Objects.equals(dto.getProvider(), "gpt-legacy")) {
      final CopilotModelFactory<GptChatParticipant, GptCopilotSendRequest> modelFactory = new GptModelFactory(
          resolveGptModel(dto), isStreaming, clientSupplier, copilotRegistry, this);
      return modelFactory.createModel();
    } else if (Objects.equals(dto.getProvider(), "bedrock-legacy")) {
      // The legacy Bedrock path passes the model type through without validation, unlike the
      // messages path below.
      final CopilotModelFactory<ClaudeChatParticipant, ClaudeCopilotSendRequest> modelFactory = new ClaudeModelFactory(
          dto.getModelType(), isStreaming, clientSupplier, copilotRegistry, this);
      return modelFactory.createModel();
    } else if (Objects.equals(dto.getProvider(), "bedrock-messages")) {
      final CopilotModelFactory<MessagesChatParticipant, MessagesSendRequest> modelFactory = new MessagesModelFactory(
          resolveBedrockModel(dto), isStreaming, clientSupplier, copilotRegistry, this
      );
      return modelFactory.createModel();
    } else {
      throw new UnsupportedOperationException("Unsupported modelType: " + dto.getCopilotUrn() + " was configured to use "
          + dto.getModelType() + " which is not supported.");
    }
  }

  private String resolveGptModel(final CopilotDto dto) {
    String model;
    // Example: "highest-gpt" asks the GPT client for the best model it supports. If that throws
    // ExpressionRuntimeException the result is "gpt-4", while any other exception propagates. Any
    // other value is returned unchanged.
    if (Objects.equals(dto.getModelType(), "highest-gpt")) {
      try {
        model = clientSupplier.getGptClient().determineHighestSupportedModel();
      } catch (ExpressionRuntimeException e) {
        model = "gpt-4";
      }
    } else {
      model = dto.getModelType();
    }
    return model;
  }
  private String resolveBedrockModel(final CopilotDto dto) {
    // Only model types the validator accepts pass; anything else throws
    // UnsupportedOperationException naming the copilot URN and the model type.
    if (messagesModelValidator.validateModel(dto.getModelType())) {
      return dto.getModelType();
    }
    throw new UnsupportedOperationException("Unsupported modelType: " + dto.getCopilotUrn() + " was configured to use "
        + dto.getModelType() + " which is not supported.");
  }
}
