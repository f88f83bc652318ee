/*
 * Converts conversations into and out of the Converse participant type message by message, using
 * the participant transformer given at construction for every inbound sender and recipient.
 * transformFromGeneric and transform build a ConverseConversation from a generic or a
 * NonGenericChatParticipant conversation, converting messages, chat history and question
 * separately and passing the context map along as returned. transformToGeneric goes the other way
 * through each participant's toGeneric. Message text is carried over unchanged in every direction.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.consumer.models.GenericConversation;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for transforming conversations between instances of the ConverseConversation class and other conversation objects.
 */
public class ConverseConversationTransformer implements ConversationTransformer<ConverseChatParticipant> {

  /**
   * Used by both inbound message helpers; converting back to the generic model does not go through
   * it.
   */
  private final ChatParticipantTransformer<ConverseChatParticipant> chatParticipantTransformer;

  public ConverseConversationTransformer(ChatParticipantTransformer<ConverseChatParticipant> chatParticipantTransformer) {
    this.chatParticipantTransformer = chatParticipantTransformer;
  }

  @Override
  public IConversation<ConverseChatParticipant> transformFromGeneric(Conversation conversation) {
    List<BaseChatMessage<ConverseChatParticipant>> transformedMessages = new ArrayList<>();
    // Each message is converted on its own, so the output list keeps the input order and length,
    // and an empty input list yields an empty list.
    for (ChatMessage message : conversation.getMessages()) {
      transformedMessages.add(messageFromGeneric(message));
    }

    List<BaseChatMessage<ConverseChatParticipant>> transformedChatHistory = new ArrayList<>();
    for (ChatMessage message : conversation.getChatHistory()) {
      transformedChatHistory.add(messageFromGeneric(message));
    }

    // No copy of the context map is made here, so context later written through the result's
    // updateContext lands in the map the source conversation returned.
    return new ConverseConversation(transformedMessages, conversation.getContext(),
        messageFromGeneric(conversation.getQuestion()), transformedChatHistory);
  }

  public Conversation transformToGeneric(IConversation<ConverseChatParticipant> conversation) {
    List<ChatMessage> transformedMessages = new ArrayList<>();


    // The output list is the chat history in order, followed by the question as its last entry;
    // the conversation's getMessages list is not read. For example, two history messages give a
    // three-message list.
    for (BaseChatMessage<ConverseChatParticipant> message : conversation.getChatHistory()) {
      transformedMessages.add(messageToGeneric(message));
    }

    transformedMessages.add(messageToGeneric(conversation.getQuestion()));

    return new GenericConversation(transformedMessages, conversation.getContext());
  }

  public IConversation<ConverseChatParticipant> transform(IConversation<NonGenericChatParticipant<?>> conversation) {
    List<BaseChatMessage<ConverseChatParticipant>> transformedMessages = new ArrayList<>();
    // Same steps as transformFromGeneric, except each participant passes through the
    // NonGenericChatParticipant overload of the participant transformer.
    for (BaseChatMessage<NonGenericChatParticipant<?>> message : conversation.getMessages()) {
      transformedMessages.add(messageFromNonGeneric(message));
    }

    List<BaseChatMessage<ConverseChatParticipant>> transformedChatHistory = new ArrayList<>();
    for (BaseChatMessage<NonGenericChatParticipant<?>> message : conversation.getChatHistory()) {
      transformedChatHistory.add(messageFromNonGeneric(message));
    }

    return new ConverseConversation(transformedMessages, conversation.getContext(),
        messageFromNonGeneric(conversation.getQuestion()), transformedChatHistory);
  }

  private BaseChatMessage<ConverseChatParticipant> messageFromNonGeneric(BaseChatMessage<NonGenericChatParticipant<?>> message) {
    BaseChatMessage.Builder<ConverseChatParticipant> messageBuilder = new BaseChatMessage.Builder<>();
    messageBuilder.text(message.getText());
    messageBuilder.to(chatParticipantTransformer.transform(message.getTo()));
    messageBuilder.from(chatParticipantTransformer.transform(message.getFrom()));
    return messageBuilder.build();
  }

  private BaseChatMessage<ConverseChatParticipant> messageFromGeneric(ChatMessage message) {
    BaseChatMessage.Builder<ConverseChatParticipant> messageBuilder = new BaseChatMessage.Builder<>();
    messageBuilder.text(message.getText());
    messageBuilder.to(chatParticipantTransformer.transform(message.getTo()));
    messageBuilder.from(chatParticipantTransformer.transform(message.getFrom()));
    return messageBuilder.build();
  }

  /**
   * Only text, to and from are copied; each participant is mapped back with its own toGeneric
   * rather than through the participant transformer.
   */
  private ChatMessage messageToGeneric(BaseChatMessage<ConverseChatParticipant> message) {
    ChatMessage.Builder messageBuilder = new ChatMessage.Builder();
    messageBuilder.text(message.getText());
    messageBuilder.to(message.getTo().toGeneric());
    messageBuilder.from(message.getFrom().toGeneric());
    return messageBuilder.build();
  }
}
