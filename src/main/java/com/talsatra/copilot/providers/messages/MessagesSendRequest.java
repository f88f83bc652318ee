/*
 * Carries the copilot, the recipient and the already converted conversation for one Messages send
 * request, and returns them through the ICopilotSendRequest getters. Values are gathered on the
 * nested Builder and copied into final fields when build() runs the constructor. Nothing is
 * validated, so a setter that was never called leaves its getter returning null.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public class MessagesSendRequest implements ICopilotSendRequest<MessagesChatParticipant> {

  private final Copilot<MessagesConfiguration> copilot;
  private final ChatParticipant to;
  private final IConversation<MessagesChatParticipant> conversation;

  public MessagesSendRequest(Builder builder) {
    this.copilot = builder.copilot;
    this.to = builder.to;
    this.conversation = builder.conversation;
  }

  @Override
  public IConversation<MessagesChatParticipant> getConversation() {
    return conversation;
  }

  @Override
  public Copilot<MessagesConfiguration> getCopilot() {
    return copilot;
  }

  @Override
  public ChatParticipant getTo() {
    return to;
  }

  /**
   * Setters return this builder so calls can be chained; calling one twice keeps only the later
   * value.
   */
  public static class Builder {

    private Copilot<MessagesConfiguration> copilot;
    private IConversation<MessagesChatParticipant> conversation;
    private ChatParticipant to;

    public Builder copilot(Copilot<MessagesConfiguration> copilot) {
      this.copilot = copilot;
      return this;
    }

    public Builder conversation(IConversation<MessagesChatParticipant> conversation) {
      this.conversation = conversation;
      return this;
    }

    public Builder to(ChatParticipant to) {
      this.to = to;
      return this;
    }

    /**
     * Each call creates a separate request from the builder's current values.
     */
    public MessagesSendRequest build() {
      return new MessagesSendRequest(this);
    }
  }
}
