/*
 * Async-client implementation for ClaudeChatParticipant that rejects every send, so this
 * participant type supports only synchronous completions.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public class AsyncClaudeCopilotClient implements AsyncCopilotClient<ClaudeChatParticipant> {

  /**
   * Asynchronous requests are not supported for Claude; always throws UnsupportedOperationException.
   */
  public AsyncCopilotSendResult sendChatCompletionRequest(
      ICopilotSendRequest<ClaudeChatParticipant> request,
      CopilotAsyncCompletionSubscriber subscriber, String streamingId) {
    // The message is built from request.getCopilot().getModel().getModel(). A null request,
    // copilot or model therefore raises NullPointerException before the intended exception.
    throw new UnsupportedOperationException("Asynchronous requests are not supported for: " + request.getCopilot().getModel().getModel());
  }
}
