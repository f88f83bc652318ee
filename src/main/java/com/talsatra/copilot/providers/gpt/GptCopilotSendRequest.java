/*
 * Request value holding a GPT conversation, the copilot settings and the recipient, built through
 * a fluent Builder whose setters can be called in any order.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public class GptCopilotSendRequest implements ICopilotSendRequest<GptChatParticipant> {
  private final IConversation<GptChatParticipant> conversation;
  private final Copilot copilot;
  private final GptChatParticipant to;
  /**
   * Builder fields are copied as they are; unset fields stay null and nothing is validated.
   */
  public GptCopilotSendRequest(Builder builder) {
    this.conversation = builder.conversation;
    this.copilot = builder.copilot;
    this.to = builder.to;
  }

  @Override
  public IConversation<GptChatParticipant> getConversation() {
    return conversation;
  }

  @Override
  public Copilot getCopilot() {
    return copilot;
  }

  @Override
  public ChatParticipant getTo() {
    // The recipient is stored as a GPT participant but handed out in generic form, which
    // GptCopilotClient sets as the recipient of the reply; a null recipient throws here.
    return to.toGeneric();
  }

  public static class Builder {
    private Copilot copilot;
    private IConversation<GptChatParticipant> conversation;
    private GptChatParticipant to;

    public Builder copilot(Copilot copilot) {
      this.copilot = copilot;
      return this;
    }

    public Builder conversation(IConversation<GptChatParticipant> conversation) {
      this.conversation = conversation;
      return this;
    }

    public Builder to(GptChatParticipant to) {
      this.to = to;
      return this;
    }

    public GptCopilotSendRequest build() {
      return new GptCopilotSendRequest(this);
    }
  }
}
