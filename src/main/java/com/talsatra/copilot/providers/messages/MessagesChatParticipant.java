/*
 * Wraps a messages-format participant type whose names are the role strings the payload uses. It
 * can be built from a MessagesType directly or from a generic participant; the generic path passes
 * MessagesType.class to the superclass for the conversion.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

public class MessagesChatParticipant extends NonGenericChatParticipant<MessagesChatParticipant.MessagesType> {

  public enum MessagesType implements IChatParticipant {
    USER("user"),
    SYSTEM("system"),
    /**
     * The model's side is named "assistant" rather than after the constant.
     */
    LLM("assistant");

    private final String participantName;

    MessagesType(String participantName) {
      this.participantName = participantName;
    }

    public String getChatParticipantName() {
      return participantName;
    }
  }

  /**
   * Constructor takes MessagesType object
   */
  public MessagesChatParticipant(MessagesType type) {
    super(type);
  }

  /**
   * Constructor takes generic ChatParticipant object, uses MessagesType values
   */
  public MessagesChatParticipant(ChatParticipant genericParticipant) {
    super(genericParticipant, MessagesType.class);
  }
}
