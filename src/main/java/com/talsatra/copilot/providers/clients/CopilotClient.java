package com.talsatra.copilot.providers.clients;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * An interface for sending requests to the underlying model associated with this model.
 * @param <T> Type of chat participant associated with the request type for the platform.
 */
public interface CopilotClient<T extends IChatParticipant> {

    /**
     * Sends a request to a chat completions endpoint which expects a single response object once processing is complete.
     * @param sendRequest Request to be sent to the model. This object is built to encapsulate
     *                    all relevant information for the underlying model to handle the request.
     * @return Copilot result representing the remaining message count the chat completion can send as well as the finish reason which may determine if
     * 				 the model was able to successfully handle the request.
     */
    CopilotSendResult sendChatCompletionRequest(final ICopilotSendRequest<T> sendRequest);

    /**
     * Determines the highest supported model for copilot to reference as a fallback.
     * @return highest supported model.
     */
    String determineHighestSupportedModel();

}
