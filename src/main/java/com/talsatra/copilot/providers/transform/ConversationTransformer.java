/*
 * Maps conversations both ways between the generic Conversation model and an IConversation typed
 * by participant.
 */
package com.talsatra.copilot.providers.transform;

import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

public interface ConversationTransformer<T extends IChatParticipant> {
    IConversation<T> transformFromGeneric(Conversation genericConversation);
    Conversation transformToGeneric(IConversation<T> conversation);
    /**
     * Re-types a conversation whose participants are wrapped enums of any kind into participant
     * type T.
     */
    IConversation<T> transform(IConversation<NonGenericChatParticipant<?>> conversation);
}
