/*
 * Converts either another wrapped participant or a generic ChatParticipant into this provider's
 * wrapped participant type T.
 */
package com.talsatra.copilot.providers.transform;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

public interface ChatParticipantTransformer<T extends NonGenericChatParticipant<?>> {
    T transform(NonGenericChatParticipant<?> nonGenericParticipant);
    T transform(ChatParticipant participant);
}
