package com.talsatra.copilot.providers.clients;

import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

import java.util.function.Consumer;

/**
 * Deprecated. A legacy interface for sending streaming requests to the underlying model associated with this model.
 * Use {@link AsyncCopilotClient} instead.
 * @param <T> Type of chat participant associated with the request type for the platform.
 */
@Deprecated
public interface LegacyAsyncCopilotClient<T extends IChatParticipant> {

    /**
     * Deprecated. Sends a request to a chat completions endpoint which upon successful completion, will emit streaming events to the supplied chat message consumer.
     * @param sendRequest Request to be sent to the model. This object is built to encapsulate
     *                    all relevant information for the underlying model to handle the request.
     * @param chatMessageConsumer callback to be executed once a message has been streamed to the downstream consumer.
     * @return correlation id of the generated completion.
     */
    @Deprecated
    String legacySendAsyncChatCompletionRequest(final ICopilotSendRequest<T> sendRequest, final Consumer<ChatMessage> chatMessageConsumer);
}
