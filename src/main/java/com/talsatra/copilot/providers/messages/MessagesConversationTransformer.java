/*
 * Converts conversations into and out of the Messages participant type by rebuilding each message
 * with its text copied and its to and from participants mapped. The two inbound directions, from a
 * generic Conversation and from a conversation over NonGenericChatParticipant, map the messages
 * list, the chat history and the question separately and reuse the source's context. The outbound
 * direction flattens history and question into one list. Inbound participant mapping goes through
 * the transformer given at construction, while outbound mapping uses each
 * MessagesChatParticipant's own toGeneric.
 */
package com.talsatra.copilot.providers.messages;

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

public class MessagesConversationTransformer implements ConversationTransformer<MessagesChatParticipant> {
  private final ChatParticipantTransformer<MessagesChatParticipant> chatParticipantTransformer;

  public MessagesConversationTransformer(ChatParticipantTransformer<MessagesChatParticipant> chatParticipantTransformer) {
    this.chatParticipantTransformer = chatParticipantTransformer;
  }

  @Override
  public IConversation<MessagesChatParticipant> transformFromGeneric(Conversation conversation) {
    // Messages and chat history are mapped in separate passes into new lists that keep each list's
    // order; the source lists are not modified.
    List<BaseChatMessage<MessagesChatParticipant>> transformedMessages = new ArrayList<>();
    for (ChatMessage message : conversation.getMessages()) {
      transformedMessages.add(messageFromGeneric(message));
    }

    List<BaseChatMessage<MessagesChatParticipant>> transformedChatHistory = new ArrayList<>();
    for (ChatMessage message : conversation.getChatHistory()) {
      transformedChatHistory.add(messageFromGeneric(message));
    }

    return new MessagesConversation(
        transformedMessages,
        conversation.getContext(),
        messageFromGeneric(conversation.getQuestion()),
        transformedChatHistory
    );
  }

  /**
   * Only history and question reach the result; the messages list is not read. For history [h1,
   * h2] and question q, the generic list is [h1, h2, q].
   */
  public Conversation transformToGeneric(IConversation<MessagesChatParticipant> conversation) {
    List<ChatMessage> transformedMessages = new ArrayList<>();
    for (BaseChatMessage<MessagesChatParticipant> message : conversation.getChatHistory()) {
      transformedMessages.add(messageToGeneric(message));
    }
    // The question is appended last, after the history, and must be non-null because its text and
    // participants are read.
    transformedMessages.add(messageToGeneric(conversation.getQuestion()));

    return new GenericConversation(transformedMessages, conversation.getContext());
  }

  public IConversation<MessagesChatParticipant> transform(IConversation<NonGenericChatParticipant<?>> conversation) {
    List<BaseChatMessage<MessagesChatParticipant>> transformedMessages = new ArrayList<>();
    for (BaseChatMessage<NonGenericChatParticipant<?>> message : conversation.getMessages()) {
      transformedMessages.add(messageFromNonGeneric(message));
    }

    List<BaseChatMessage<MessagesChatParticipant>> transformedChatHistory = new ArrayList<>();
    for (BaseChatMessage<NonGenericChatParticipant<?>> message : conversation.getChatHistory()) {
      transformedChatHistory.add(messageFromNonGeneric(message));
    }

    return new MessagesConversation(
        transformedMessages,
        conversation.getContext(),
        messageFromNonGeneric(conversation.getQuestion()),
        transformedChatHistory
    );
  }

  /**
   * Copies only the text and the two mapped participants into a fresh message; the source message
   * is left unchanged.
   */
  private BaseChatMessage<MessagesChatParticipant> messageFromNonGeneric(BaseChatMessage<NonGenericChatParticipant<?>> message) {
    BaseChatMessage.Builder<MessagesChatParticipant> messageBuilder = new BaseChatMessage.Builder<MessagesChatParticipant>().text(message.getText());

    messageBuilder.to(chatParticipantTransformer.transform(message.getTo()));
    messageBuilder.from(chatParticipantTransformer.transform(message.getFrom()));

    return messageBuilder.build();
  }

  private BaseChatMessage<MessagesChatParticipant> messageFromGeneric(ChatMessage message) {
    BaseChatMessage.Builder<MessagesChatParticipant> messageBuilder = new BaseChatMessage.Builder<MessagesChatParticipant>().text(message.getText());

    messageBuilder.to(chatParticipantTransformer.transform(message.getTo()));
    messageBuilder.from(chatParticipantTransformer.transform(message.getFrom()));

    return messageBuilder.build();
  }

  /**
   * Participant conversion goes through toGeneric on each participant rather than the injected
   * transformer, so to and from must both be non-null.
   */
  private ChatMessage messageToGeneric(BaseChatMessage<MessagesChatParticipant> message) {
    ChatMessage.Builder messageBuilder = new ChatMessage.Builder().text(message.getText());

    messageBuilder.to(message.getTo().toGeneric());
    messageBuilder.from(message.getFrom().toGeneric());

    return messageBuilder.build();
  }
}
