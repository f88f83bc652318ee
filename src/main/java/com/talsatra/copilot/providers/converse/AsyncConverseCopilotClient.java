/*
 * Fills the asynchronous client slot of the Converse provider without sending anything: its one
 * method rejects every request it is given.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * Asynchronous Converse clients are currently not a supported interface type.
 */
public class AsyncConverseCopilotClient implements AsyncCopilotClient<ConverseChatParticipant> {

  @Override
  public AsyncCopilotSendResult sendChatCompletionRequest(
      ICopilotSendRequest<ConverseChatParticipant> sendRequest, final CopilotAsyncCompletionSubscriber subscriber, final String streamingId) {
    // Throws before touching any argument, so a null request, subscriber or streamingId gives the
    // same UnsupportedOperationException and the subscriber is never called.
    throw new UnsupportedOperationException("Asynchronous requests are not supported for the bedrock-converse provider.");
  }
}
