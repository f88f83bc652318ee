package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

/**
 * Represents chat participants for a AWS Bedrock Converse Model, specifically claude models.
 */
public class ConverseChatParticipant extends NonGenericChatParticipant<ConverseChatParticipant.ConverseType>{

  /**
   * Identifies the different types of chat participants that can exist for a given conversation.
   */
  public enum ConverseType implements IChatParticipant {
    /**
     * getChatParticipantName returns these strings, so LLM yields "assistant" rather than "llm".
     */
    USER("user"),
    SYSTEM("system"),
    LLM("assistant")
    ;

    private final String participantName;
    ConverseType(String participantName) {
      this.participantName = participantName;
    }

    public String getChatParticipantName() {
      return participantName;
    }
  }

  public ConverseChatParticipant(ConverseType type) {
    super(type);
  }

  /**
   * Maps a provider-neutral participant onto one of the ConverseType values.
   */
  public ConverseChatParticipant(ChatParticipant genericParticipant) {
    super(genericParticipant, ConverseType.class);
  }
}
