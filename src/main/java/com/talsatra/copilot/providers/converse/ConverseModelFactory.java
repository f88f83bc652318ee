/*
 * Assembles a CopilotModel for one Converse model name. It takes its clients from the supplied
 * CopilotClientSupplier and creates a new token counter, validator and configuration mapper. It
 * also chains a participant transformer into a conversation transformer and then into the request
 * transformer. The model name sets the maximum token count through ConverseModels. Each
 * createModel call builds fresh helper objects; only the clients come from the shared supplier.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;
import com.talsatra.copilot.providers.converse.config.ConverseConfiguration;
import com.talsatra.copilot.providers.converse.config.ConverseConfigurationMapper;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.llms.CopilotModelFactory;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

/**
 * Factory class tasked with instantiating model objects that can be consumed by the ConverseCopilot.
 */
public class ConverseModelFactory implements CopilotModelFactory<ConverseChatParticipant, ConverseSendRequest> {
  private final CopilotClientSupplier clientSupplier;
  private final String modelType;
  /**
   * Chooses which synchronous client the model gets; the async client is taken from the supplier
   * either way.
   */
  private final boolean isStreaming;

  public ConverseModelFactory(String modelType, boolean isStreaming, CopilotClientSupplier clientSupplier) {
    this.clientSupplier = clientSupplier;
    this.modelType = modelType;
    this.isStreaming = isStreaming;
  }

  /**
   * Creates a configuration mapper, message validator, client marshaller, and request transformer required to instantiate a Converse Model object.
   */
  @Override
  public CopilotModel<ConverseChatParticipant, ConverseSendRequest> createModel() {
    AsyncCopilotClient<ConverseChatParticipant> asyncClient = getAsyncClient();
    CopilotClient<ConverseChatParticipant> client = createClient(isStreaming);
    CopilotTokenCounter tokenCounter = new ConverseTokenCounter();
    CopilotMessageValidator messageValidator = new ConverseMessageValidator();
    CopilotConfigurationMapper<ConverseConfiguration> configurationMapper = new ConverseConfigurationMapper();
    CopilotRequestTransformer<ConverseChatParticipant, ConverseSendRequest> transformer = createRequestTransformer();
    return new CopilotModel.Builder<ConverseChatParticipant, ConverseSendRequest>()
        .asyncClient(asyncClient)
        .client(client)
        .counter(tokenCounter)
        .maxToken(getMaxTokenForModel(modelType))
        .configurationMapper(configurationMapper)
        .model(modelType)
        .transformer(transformer)
        .validator(messageValidator)
        .build();
  }

  private AsyncCopilotClient<ConverseChatParticipant> getAsyncClient() {
    return clientSupplier.getConverseAsyncClient();
  }

  private CopilotClient<ConverseChatParticipant> createClient(boolean isStreaming) {
    // True selects the streaming client from the supplier and false selects the plain one.
    return isStreaming ? clientSupplier.getStreamingConverseClient() : clientSupplier.getConverseClient();
  }

  private CopilotRequestTransformer<ConverseChatParticipant, ConverseSendRequest> createRequestTransformer() {
    ChatParticipantTransformer<ConverseChatParticipant> participantTransformer = new ConverseChatParticipantTransformer();
    // The conversation transformer relies on the participant transformer for every sender and
    // recipient, so that one is created first.
    ConversationTransformer<ConverseChatParticipant> conversationTransformer = new ConverseConversationTransformer(participantTransformer);
    return new ConverseRequestTransformer(conversationTransformer);
  }

  private int getMaxTokenForModel(String modelName) {
    // Matches by substring in ConverseModels declaration order, so longer names must be listed
    // first. "claude-v2:1" matches CLAUDE21 with 200000 before CLAUDE2 with 100000 is tried, and
    // "anthropic.claude-3-sonnet" gives 200000. A name that matches no entry makes fromString
    // return null, and this call then throws NullPointerException.
    return ConverseModels.fromString(modelName).getMaxTokenCount();
  }
}
