/*
 * Asynchronous GPT client that accepts no requests: each call fails with
 * UnsupportedOperationException naming the request's model, so callers must use the synchronous
 * client.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public class AsyncGptCopilotClient implements AsyncCopilotClient<GptChatParticipant> {

  @Override
  public AsyncCopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<GptChatParticipant> request, CopilotAsyncCompletionSubscriber subscriber, String streamingId) {
    // The model name only feeds the message, but reading it still needs a non-null copilot and
    // model.
    String modelType = request.getCopilot().getModel().getModel();
    throw new UnsupportedOperationException("Asynchronous requests are not supported for: " + modelType);
  }
}
