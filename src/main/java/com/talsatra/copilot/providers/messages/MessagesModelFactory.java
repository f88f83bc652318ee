/*
 * Assembles one CopilotModel for Messages on each createModel call, using the model type and
 * streaming flag given at construction. Clients come from the injected supplier, with the flag
 * choosing the streaming or the plain synchronous client. The token counter, validator,
 * configuration mapper and request transformer chain are built fresh on each call. The model's max
 * token count is looked up in MessagesModels, so one model type string feeds the counter, the size
 * lookup and the built model.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.llms.CopilotModelFactory;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;
import com.talsatra.copilot.registry.CopilotRegistry;

public class MessagesModelFactory implements CopilotModelFactory<MessagesChatParticipant, MessagesSendRequest> {
  private final CopilotClientSupplier clientSupplier;
  private final String modelType;
  private final boolean isStreaming;
  private final CopilotRegistry copilotRegistry;
  private final CopilotFactory copilotFactory;

  public MessagesModelFactory(String modelType, boolean isStreaming, CopilotClientSupplier clientSupplier,
                              CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
    this.clientSupplier = clientSupplier;
    this.modelType = modelType;
    this.isStreaming = isStreaming;
    this.copilotRegistry = copilotRegistry;
    this.copilotFactory = copilotFactory;
  }

  @Override
  public CopilotModel<MessagesChatParticipant, MessagesSendRequest> createModel() {
    AsyncCopilotClient<MessagesChatParticipant> asyncClient = getAsyncClient(this.modelType);
    CopilotClient<MessagesChatParticipant> client = createClient(this.isStreaming, this.modelType);

    CopilotTokenCounter tokenCounter = new MessagesTokenCounter(this.modelType);

    CopilotMessageValidator messageValidator = new MessagesMessageValidator();
    CopilotConfigurationMapper<MessagesConfiguration> configurationMapper = new MessagesConfigurationMapper();

    CopilotRequestTransformer<MessagesChatParticipant, MessagesSendRequest> transformer = createRequestTransformer();

    // maxToken is resolved while the builder is filled, so an unrecognized modelType fails inside
    // createModel before build is called.
    return new CopilotModel.Builder<MessagesChatParticipant, MessagesSendRequest>()
        .asyncClient(asyncClient)
        .client(client)
        .counter(tokenCounter)
        .maxToken(getMaxTokenForModel(modelType))
        .configurationMapper(configurationMapper)
        .model(modelType)
        .transformer(transformer)
        .validator(messageValidator).build();

  }

  private AsyncCopilotClient<MessagesChatParticipant> getAsyncClient(String modelType) {
    return clientSupplier.getBedrockMessagesAsyncClient();
  }

  /**
   * true selects getStreamingBedrockMessagesClient and false selects getBedrockMessagesClient.
   */
  private CopilotClient<MessagesChatParticipant> createClient(boolean isStreaming, String modelType) {
    return isStreaming ?
            clientSupplier.getStreamingBedrockMessagesClient() :
            clientSupplier.getBedrockMessagesClient();
  }

  /**
   * Nests three layers, participant mapping inside conversation mapping inside request mapping, so
   * the request transformer reaches participants only through the conversation transformer.
   */
  private CopilotRequestTransformer<MessagesChatParticipant, MessagesSendRequest> createRequestTransformer() {
    ChatParticipantTransformer<MessagesChatParticipant> participantTransformer = new MessagesChatParticipantTransformer();
    ConversationTransformer<MessagesChatParticipant> conversationTransformer = new MessagesConversationTransformer(participantTransformer);
    return new MessagesRequestTransformer(conversationTransformer);
  }

  /**
   * MessagesModels.fromString matches by case-insensitive substring; for example,
   * "anthropic.claude-v2:1" maps to CLAUDE21 and 200000 tokens.
   */
  private int getMaxTokenForModel(String modelName) {

    // Look up matching MessagesModels entry
    MessagesModels specifiedModel = MessagesModels.fromString(modelName);
    // fromString returns null for a null or unmatched name, and getMaxTokenCount then throws
    // NullPointerException.
    return specifiedModel.getMaxTokenCount();
  }

}
