package com.talsatra.copilot.providers.clients;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * An interface for sending requests to the underlying model associated with this model.
 * @param <T> Type of chat participant associated with the request type for the platform.
 */
public interface AsyncCopilotClient<T extends IChatParticipant> {

    /**
     * Sends a request to a chat completions endpoint which upon successful completion, will emit streaming events to the supplied subscriber.
     * @param sendRequest Request to be sent to the model. This object is built to encapsulate
     *                    all relevant information for the underlying model to handle the request.
     * @param messageStreamSubscriber callback to be executed once a message has been streamed to the downstream consumer.
     * @param streamingId Optional to link the streaming messages to this streamingId.
     * @return Copilot result representing the remaining message count the chat completion can send as well as the finish reason which may determine if
     *         the model was able to successfully handle the request and what type of response the client can expect within its subscriber.
     */
    AsyncCopilotSendResult  sendChatCompletionRequest(final ICopilotSendRequest<T> sendRequest,
                                                      final CopilotAsyncCompletionSubscriber messageStreamSubscriber,
                                                      final String streamingId);
}
