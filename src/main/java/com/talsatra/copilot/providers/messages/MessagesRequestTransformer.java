/*
 * Converts a generic send request into a Messages send request. Only the conversation is
 * rewritten, through the injected conversation transformer. The recipient and the copilot given by
 * the caller go unchanged into a MessagesSendRequest built with its Builder.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;

public class MessagesRequestTransformer implements
    CopilotRequestTransformer<MessagesChatParticipant, MessagesSendRequest> {

  private final ConversationTransformer<MessagesChatParticipant> conversationTransformer;

  public MessagesRequestTransformer(
      ConversationTransformer<MessagesChatParticipant> conversationTransformer) {
    this.conversationTransformer = conversationTransformer;
  }

  @Override
  public MessagesSendRequest transform(CopilotSendRequest sendRequest, Copilot copilot) {
    Conversation conversation = sendRequest.getConversation();
    ChatParticipant to = sendRequest.getTo();
    // The transformer's result is the only conversation placed in the new request; the generic
    // conversation is not passed on.
    IConversation<MessagesChatParticipant> transformedConversation = conversationTransformer.transformFromGeneric(
        conversation);
    return new MessagesSendRequest.Builder()
        .conversation(transformedConversation)
        .to(to)
        .copilot(copilot).build();
  }
}
