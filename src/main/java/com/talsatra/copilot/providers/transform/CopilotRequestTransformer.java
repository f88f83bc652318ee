/*
 * Builds a provider's typed send request from the generic CopilotSendRequest and the target
 * Copilot, with U tying the request to participant type T.
 */
package com.talsatra.copilot.providers.transform;

import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public interface CopilotRequestTransformer<T extends IChatParticipant, U extends ICopilotSendRequest<T>> {
    U transform(CopilotSendRequest request, Copilot copilot);
}
