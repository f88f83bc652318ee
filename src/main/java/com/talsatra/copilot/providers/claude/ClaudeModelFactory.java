/*
 * Assembles a CopilotModel for one Claude model name. createModel gathers a Bedrock legacy async
 * client and either a streaming or a plain client, depending on the isStreaming flag. It adds a
 * length-based token counter, a message validator and a request transformer. All of these,
 * together with the model name and its token limit, go to CopilotModel.Builder. The client
 * supplier provides the clients, and the token limit comes from the ClaudeModels entry that
 * matches modelType.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.llms.CopilotModelFactory;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;
import com.talsatra.copilot.registry.CopilotRegistry;

public class ClaudeModelFactory implements
  CopilotModelFactory<ClaudeChatParticipant, ClaudeCopilotSendRequest> {

  private final CopilotClientSupplier clientSupplier;
  private final String modelType;
  private final boolean isStreaming;
  private final CopilotRegistry copilotRegistry;
  private final CopilotFactory copilotFactory;

  public ClaudeModelFactory(String modelType, boolean isStreaming, CopilotClientSupplier clientSupplier,
    CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
    this.clientSupplier = clientSupplier;
    this.modelType = modelType;
    this.isStreaming = isStreaming;
    this.copilotRegistry = copilotRegistry;
    this.copilotFactory = copilotFactory;
  }

  /**
   * Each call creates a fresh counter, validator and transformer, while the clients are whatever
   * the supplier returns on that call.
   */
  @Override
  public CopilotModel<ClaudeChatParticipant, ClaudeCopilotSendRequest> createModel() {
    AsyncCopilotClient<ClaudeChatParticipant> asyncClient = getAsyncClient();
    CopilotClient<ClaudeChatParticipant> client = getClient(isStreaming);
    CopilotTokenCounter tokenCounter = createTokenCounter(modelType);
    CopilotMessageValidator messageValidator = createMessageValidator();
    CopilotRequestTransformer<ClaudeChatParticipant, ClaudeCopilotSendRequest> transformer = createRequestTransformer();

    return new CopilotModel.Builder()
      .asyncClient(asyncClient)
      .client(client)
      .counter(tokenCounter)
      .maxToken(getMaxTokenForModel(modelType))
      .model(modelType)
      .validator(messageValidator)
      .transformer(transformer)
      .build();
  }

  private AsyncCopilotClient<ClaudeChatParticipant> getAsyncClient() {
    return clientSupplier.getBedrockLegacyAsyncClient();
  }

  /**
   * With isStreaming true the model gets the streaming client, otherwise the plain legacy client;
   * the async client is chosen without regard to this flag.
   */
  private CopilotClient<ClaudeChatParticipant> getClient(boolean isStreaming) {
    return isStreaming ? clientSupplier.getStreamingBedrockLegacyClient() : clientSupplier.getBedrockLegacyClient();
  }

  private CopilotTokenCounter createTokenCounter(String modelType) {
    return new ClaudeTokenCounter(modelType);
  }

  private CopilotMessageValidator createMessageValidator() {
    return new ClaudeMessageValidator();
  }

  /**
   * One participant transformer instance is shared by the conversation transformer and the request
   * transformer, so participants inside the conversation and the request's target are converted
   * the same way.
   */
  private CopilotRequestTransformer<ClaudeChatParticipant, ClaudeCopilotSendRequest> createRequestTransformer() {
    ChatParticipantTransformer<ClaudeChatParticipant> participantTransformer = new ClaudeChatParticipantTransformer();
    ConversationTransformer<ClaudeChatParticipant> conversationTransformer = new ClaudeConversationTransformer(
      participantTransformer);
    return new ClaudeRequestTransformer(conversationTransformer, participantTransformer);
  }

  /**
   * Lookup ignores case, so "Claude-Instant" resolves to CLAUDE_INSTANT and a limit of 100000
   * tokens.
   */
  private int getMaxTokenForModel(String modelName) {
    return ClaudeModels.fromString(modelName).getMaxTokenCount();
  }
}
