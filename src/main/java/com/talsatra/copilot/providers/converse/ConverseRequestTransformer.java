/*
 * Turns a generic CopilotSendRequest into a ConverseSendRequest by converting only its
 * conversation through the injected ConversationTransformer; the recipient and the copilot are
 * passed through as they are.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;

/**
 * Captures logic required to convert a generic CopilotSendRequest object into a request that can be consumed by the
 * converse bedrock api.
 */
public class ConverseRequestTransformer implements CopilotRequestTransformer<ConverseChatParticipant, ConverseSendRequest> {
  private final ConversationTransformer<ConverseChatParticipant> conversationTransformer;

  public ConverseRequestTransformer(ConversationTransformer<ConverseChatParticipant> conversationTransformer) {
    this.conversationTransformer = conversationTransformer;
  }

  @Override
  public ConverseSendRequest transform(CopilotSendRequest sendRequest, Copilot copilot) {
    Conversation conversation = sendRequest.getConversation();
    ChatParticipant to = sendRequest.getTo();
    // Only the conversation changes participant type; to stays a generic ChatParticipant because
    // ConverseSendRequest stores it in that form. Message order, question and context follow
    // whatever transformFromGeneric produces.
    IConversation<ConverseChatParticipant> transformedConversation = conversationTransformer.transformFromGeneric(conversation);
    return new ConverseSendRequest.Builder()
        .conversation(transformedConversation)
        .to(to)
        .copilot(copilot)
        .build();
  }
}
