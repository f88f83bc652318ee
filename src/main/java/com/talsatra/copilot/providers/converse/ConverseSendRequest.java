/*
 * Holds a Converse request: the copilot, the recipient and the Converse-typed conversation, kept
 * in final fields filled through the nested Builder and read back through the getters.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.converse.config.ConverseConfiguration;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

/**
 * Captures the information required to successfully execute a sendChatCompletionRequest from the ConverseCopilot
 */
public class ConverseSendRequest implements ICopilotSendRequest<ConverseChatParticipant> {
  private final Copilot<ConverseConfiguration> copilot;
  private final ChatParticipant to;
  private final IConversation<ConverseChatParticipant> conversation;

  /**
   * Copies the builder's three fields once, so later builder calls do not affect a request already
   * built, and one builder can produce several requests.
   */
  public ConverseSendRequest(Builder builder) {
    this.copilot = builder.copilot;
    this.to = builder.to;
    this.conversation = builder.conversation;
  }

  @Override
  public IConversation<ConverseChatParticipant> getConversation() {
    return this.conversation;
  }

  @Override
  public Copilot<ConverseConfiguration> getCopilot() {
    return this.copilot;
  }

  @Override
  public ChatParticipant getTo() {
    return this.to;
  }

  /**
   * No setter validates its argument and build checks nothing, so any field left unset is null in
   * the request. Each setter returns the builder for chaining.
   */
  public static class Builder {
    private Copilot<ConverseConfiguration> copilot;
    private IConversation<ConverseChatParticipant> conversation;
    private ChatParticipant to;

    public Builder copilot(Copilot<ConverseConfiguration> copilot) {
      this.copilot = copilot;
      return this;
    }

    public Builder conversation(IConversation<ConverseChatParticipant> conversation) {
      this.conversation = conversation;
      return this;
    }

    public Builder to(ChatParticipant to) {
      this.to = to;
      return this;
    }

    public ConverseSendRequest build() {
      return new ConverseSendRequest(this);
    }
  }
}
