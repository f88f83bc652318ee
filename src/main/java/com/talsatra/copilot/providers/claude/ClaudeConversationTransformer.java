/*
 * Converts conversations between the non-generic provider model, the generic consumer model and
 * the Claude-typed model. Every message is rebuilt with its text copied and its from/to
 * participants mapped through the injected participant transformer; list order is kept. The
 * context map is passed through without copying, so later updateContext calls on a
 * ClaudeConversation built here write into the map the source conversation returned. Going back to
 * generic form keeps only the message list and the context.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.consumer.models.GenericConversation;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;

import java.util.ArrayList;
import java.util.List;

public class ClaudeConversationTransformer implements ConversationTransformer<ClaudeChatParticipant> {

  /**
   * Decides how each participant becomes a ClaudeChatParticipant. It is shared by both inbound
   * paths, so any change to the participant mapping affects both directions.
   */
  private final ChatParticipantTransformer<ClaudeChatParticipant> participantTransformer;

  public ClaudeConversationTransformer(ChatParticipantTransformer<ClaudeChatParticipant> participantTransformer) {
    this.participantTransformer = participantTransformer;
  }

  /**
   * History, question and messages are converted separately, so a message present in both history
   * and messages becomes two distinct rebuilt objects. Whatever getQuestion throws on the source
   * propagates unchanged.
   */
  public IConversation<ClaudeChatParticipant> transform(IConversation<NonGenericChatParticipant<?>> conversation) {
    return new ClaudeConversation(
        transformMessagesFromNonGeneric(conversation.getChatHistory()),
        transformMessageFromNonGeneric(conversation.getQuestion()),
        transformMessagesFromNonGeneric(conversation.getMessages()),
        conversation.getContext());
  }

  @Override
  public IConversation<ClaudeChatParticipant> transformFromGeneric(Conversation conversation) {
    return new ClaudeConversation(
        transformMessagesFromGeneric(conversation.getChatHistory()),
        transformMessageFromGeneric(conversation.getQuestion()),
        transformMessagesFromGeneric(conversation.getMessages()),
        conversation.getContext());
  }

  /**
   * Only messages and context reach the GenericConversation. The from/to participants use
   * toGeneric, the reverse of the transformer's generic-to-Claude mapping.
   */
  public Conversation transformToGeneric(IConversation<ClaudeChatParticipant> conversation) {
    List<ChatMessage> transformedMessages = new ArrayList<>();

    for (BaseChatMessage<ClaudeChatParticipant> message: conversation.getMessages()) {
      ChatMessage.Builder messageBuilder = new ChatMessage.Builder()
          .text(message.getText());
      ChatParticipant to = message.getTo().toGeneric();
      ChatParticipant from = message.getFrom().toGeneric();
      ChatMessage transformedMessage = messageBuilder.to(to).from(from).build();
      transformedMessages.add(transformedMessage);
    }

    return new GenericConversation(transformedMessages, conversation.getContext());
  }

  /**
   * Output has the same size and order as the input. A null list throws NullPointerException in
   * the loop.
   */
  private List<BaseChatMessage<ClaudeChatParticipant>> transformMessagesFromNonGeneric(List<BaseChatMessage<NonGenericChatParticipant<?>>> messages) {
    List<BaseChatMessage<ClaudeChatParticipant>> transformedMessages = new ArrayList<>();

    for (BaseChatMessage<NonGenericChatParticipant<?>> message: messages) {
      BaseChatMessage<ClaudeChatParticipant> transformedMessage = transformMessageFromNonGeneric(message);
      transformedMessages.add(transformedMessage);
    }

    return transformedMessages;
  }

  /**
   * Only text, to and from are copied into the new message; nothing else on the source message is
   * carried over.
   */
  private BaseChatMessage<ClaudeChatParticipant> transformMessageFromNonGeneric(BaseChatMessage<NonGenericChatParticipant<?>> message) {
    BaseChatMessage.Builder<ClaudeChatParticipant> messageBuilder = new BaseChatMessage.Builder<ClaudeChatParticipant>()
        .text(message.getText());
    ClaudeChatParticipant to = participantTransformer.transform(message.getTo());
    ClaudeChatParticipant from = participantTransformer.transform(message.getFrom());
    return messageBuilder.to(to).from(from).build();
  }

  /**
   * Mirrors transformMessagesFromNonGeneric for generic ChatMessage input, with the same ordering
   * and null behaviour.
   */
  private List<BaseChatMessage<ClaudeChatParticipant>> transformMessagesFromGeneric(List<ChatMessage> messages) {
    List<BaseChatMessage<ClaudeChatParticipant>> transformedMessages = new ArrayList<>();

    for (ChatMessage message: messages) {
      BaseChatMessage<ClaudeChatParticipant> transformedMessage = transformMessageFromGeneric(message);
      transformedMessages.add(transformedMessage);
    }

    return transformedMessages;
  }

  private BaseChatMessage<ClaudeChatParticipant> transformMessageFromGeneric(ChatMessage message) {
    BaseChatMessage.Builder<ClaudeChatParticipant> messageBuilder = new BaseChatMessage.Builder<ClaudeChatParticipant>()
        .text(message.getText());
    // The generic overload of the participant transformer is chosen here, so no toGeneric step is
    // needed.
    ClaudeChatParticipant to = participantTransformer.transform(message.getTo());
    ClaudeChatParticipant from = participantTransformer.transform(message.getFrom());
    return messageBuilder.to(to).from(from).build();
  }


}
