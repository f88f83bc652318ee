/*
 * Converts a generic CopilotSendRequest into a ClaudeCopilotSendRequest. The generic conversation
 * goes through the conversation transformer and the target participant through the participant
 * transformer. Both results are then combined with the given Copilot by the request builder.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;

public class ClaudeRequestTransformer implements
  CopilotRequestTransformer<ClaudeChatParticipant, ClaudeCopilotSendRequest> {

  private final ConversationTransformer<ClaudeChatParticipant> conversationTransformer;
  private final ChatParticipantTransformer<ClaudeChatParticipant> participantTransformer;

  public ClaudeRequestTransformer(
    ConversationTransformer<ClaudeChatParticipant> conversationTransformer,
    ChatParticipantTransformer<ClaudeChatParticipant> participantTransformer) {
    this.conversationTransformer = conversationTransformer;
    this.participantTransformer = participantTransformer;
  }

  /**
   * Only the conversation and the target are read from the incoming request; the Copilot in the
   * result is the argument passed here, not anything taken from sendRequest.
   */
  @Override
  public ClaudeCopilotSendRequest transform(
    CopilotSendRequest sendRequest, Copilot copilot) {

    Conversation conversation = sendRequest.getConversation();
    ChatParticipant to = sendRequest.getTo();
    IConversation<ClaudeChatParticipant> transformedConversation = conversationTransformer.transformFromGeneric(
      conversation);
    // The target is converted separately from the participants inside the conversation, using the
    // same transformer instance given at construction.
    ClaudeChatParticipant transformedTo = participantTransformer.transform(to);
    return new ClaudeCopilotSendRequest.Builder().conversation(transformedConversation)
      .to(transformedTo)
      .copilot(copilot)
      .build();
  }
}
