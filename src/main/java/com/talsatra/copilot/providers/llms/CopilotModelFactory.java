package com.talsatra.copilot.providers.llms;

import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * Factory responsible for producing an instance of {@link CopilotModel}.
 * @param <T> type of chat participant used by the model.
 * @param <U> subtype of request object to pass to the appropriate component within the model.
 */
public interface CopilotModelFactory<T extends IChatParticipant, U extends ICopilotSendRequest<T>> {

    /**
     * Creates an instance of {@link CopilotModel}.
     * @return Instance of copilot model.
     */
    CopilotModel<T, U> createModel();

}
