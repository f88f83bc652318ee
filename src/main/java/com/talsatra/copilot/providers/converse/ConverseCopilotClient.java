/*
 * Fills the synchronous Converse client slot but does no work: both methods throw
 * UnsupportedOperationException with the same message.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * Synchronous Converse clients are currently not a supported interface type.
 */
public class ConverseCopilotClient implements CopilotClient<ConverseChatParticipant> {

  @Override
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<ConverseChatParticipant> sendRequest) {
    throw new UnsupportedOperationException("Synchronous completion requests are not supported for the bedrock-converse provider.");
  }

  @Override
  public String determineHighestSupportedModel() {
    // Fails the same way as sendChatCompletionRequest, so no model name can be obtained from this
    // client.
    throw new UnsupportedOperationException("Synchronous completion requests are not supported for the bedrock-converse provider.");
  }
}
