/*
 * Wraps a provider-specific enum constant as a chat participant and converts to and from the
 * generic ChatParticipant enum by constant name. Both enums must declare matching constant names.
 */
package com.talsatra.copilot.providers.models;

import com.talsatra.copilot.consumer.models.ChatParticipant;

public abstract class NonGenericChatParticipant<T extends Enum<T> & IChatParticipant> implements IChatParticipant {
    private final T chatParticipant;

    protected NonGenericChatParticipant(T chatParticipant) {
        this.chatParticipant = chatParticipant;
    }

    protected NonGenericChatParticipant(ChatParticipant genericParticipant, Class<T> enumClass) {
        this.chatParticipant = fromGeneric(genericParticipant, enumClass);
    }

    @Override
    public String getChatParticipantName() {
        if (chatParticipant == null) {
            return null;
        }
        return chatParticipant.getChatParticipantName();
    }

    public ChatParticipant toGeneric() {
        // Throws NullPointerException if built from a null generic participant, since
        // chatParticipant is then null.
        return ChatParticipant.valueOf(chatParticipant.name());
    }

    public T fromGeneric(ChatParticipant participant, Class<T> enumClass) {
        if (participant == null) {
            return null;
        }
        // Enum.valueOf throws IllegalArgumentException when enumClass has no constant with that
        // name.
        return Enum.valueOf(enumClass, participant.name());
    }
}
