/*
 * Request to send a conversation to a copilot, naming the generic recipient participant.
 */
package com.talsatra.copilot.providers.models;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;

public interface ICopilotSendRequest<T extends IChatParticipant> {
    IConversation<T> getConversation();
    Copilot getCopilot();
    ChatParticipant getTo();
}
