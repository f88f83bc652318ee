/*
 * Holds the Claude-typed conversation, target participant and Copilot for one send request, with
 * fields fixed at construction. Instances are assembled through the nested Builder, whose build
 * copies its three fields into the request. getTo converts the stored Claude participant back to
 * the generic ChatParticipant.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

public class ClaudeCopilotSendRequest implements ICopilotSendRequest<ClaudeChatParticipant> {

  private final IConversation<ClaudeChatParticipant> conversation;
  private final Copilot copilot;
  private final ClaudeChatParticipant to;

  public ClaudeCopilotSendRequest(Builder builder) {
    this.conversation = builder.conversation;
    this.copilot = builder.copilot;
    this.to = builder.to;
  }

  @Override
  public IConversation<ClaudeChatParticipant> getConversation(){
    return this.conversation;
  }

  @Override
  public Copilot getCopilot(){
    return this.copilot;
  }

  @Override
  public ChatParticipant getTo(){
    // Converts on every call rather than keeping a generic copy; a request built without calling
    // to(...) holds null here, so this call throws NullPointerException.
    return this.to.toGeneric();
  }

  public static class Builder {
    private Copilot copilot;
    private IConversation<ClaudeChatParticipant> conversation;
    private ClaudeChatParticipant to;

    public Builder copilot(Copilot copilot){
      this.copilot = copilot;
      return this;
    }

    public Builder conversation(IConversation<ClaudeChatParticipant> conversation){
      this.conversation = conversation;
      return this;
    }

    public Builder to(ClaudeChatParticipant to){
      this.to = to;
      return this;
    }

    /**
     * Setters may be called in any order or repeated; the last value set wins, and any field never
     * set stays null in the request.
     */
    public ClaudeCopilotSendRequest build(){
      return new ClaudeCopilotSendRequest(this);
    }
  }
}
