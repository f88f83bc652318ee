/*
 * Binds the generic participant model to three Claude-specific roles, each carrying the speaker
 * label that ClaudeCopilotClient writes into prompt text. The enum supplies the labels, and the
 * second constructor converts a generic ChatParticipant by handing ClaudeType.class to the
 * superclass for resolution.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.IChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;

public class ClaudeChatParticipant extends NonGenericChatParticipant<ClaudeChatParticipant.ClaudeType> {

  // provides the chat participant names used in Claude prompts
  public enum ClaudeType implements IChatParticipant {
    /**
     * The labels are used verbatim, e.g. "Human", followed by ": " when history and question
     * strings are assembled.
     */
    USER("Human"),
    SYSTEM("System"),
    LLM("Assistant");

    private final String participantName;

    ClaudeType(String participantName) {
      this.participantName = participantName;
    }

    @Override
    public String getChatParticipantName() {
      return participantName;
    }
  }

  public ClaudeChatParticipant(ClaudeType type) {
    super(type);
  }

  public ClaudeChatParticipant(ChatParticipant genericParticipant) {
    // The superclass receives the enum class so it can resolve the generic participant to one of
    // the ClaudeType constants.
    super(genericParticipant, ClaudeType.class);
  }
}
