/*
 * GPT-specific chat participant limited to three roles, whose names are the role strings written
 * into GPT request messages. The second constructor maps a generic participant onto one of these
 * roles through the superclass.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

public class GptChatParticipant extends NonGenericChatParticipant<GptChatParticipant.GptType> {

  public enum GptType implements IChatParticipant {
    USER("user"),
    SYSTEM("system"),
    /**
     * The LLM role is named "assistant", unlike its constant name; GptCopilotClient relies on this
     * name when mapping replies back.
     */
    LLM("assistant");

    private final String participantName;

    GptType(String participantName) {
      this.participantName = participantName;
    }

    @Override
    public String getChatParticipantName() {
      return participantName;
    }
  }

  public GptChatParticipant(GptType type) {
    super(type);
  }

  public GptChatParticipant(ChatParticipant genericParticipant) {
    super(genericParticipant, GptType.class);
  }
}
