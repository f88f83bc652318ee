/*
 * Converts conversations between three forms: another provider's messages, the generic
 * Conversation, and GptConversation. Each method walks the messages in order, copies the text,
 * converts recipient and sender, and passes the source's context map on. Message order is kept, so
 * the last element stays the latest message.
 */
package com.talsatra.copilot.providers.gpt;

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

public class GptConversationTransformer implements ConversationTransformer<GptChatParticipant> {
  /**
   * Used only for conversions into GPT form; the reverse direction uses each participant's own
   * toGeneric instead.
   */
  private final ChatParticipantTransformer<GptChatParticipant> participantTransformer;

  public GptConversationTransformer(ChatParticipantTransformer<GptChatParticipant> participantTransformer) {
    this.participantTransformer = participantTransformer;
  }

  /**
   * Accepts participants of any provider type; each one passes through its generic form into a GPT
   * role. An empty conversation gives an empty GptConversation with the same context.
   */
  @Override
  public IConversation<GptChatParticipant> transform(IConversation<NonGenericChatParticipant<?>> conversation) {
    List<BaseChatMessage<GptChatParticipant>> transformedMessages = new ArrayList<>();
    for (BaseChatMessage<NonGenericChatParticipant<?>> message : conversation.getMessages()) {
      BaseChatMessage.Builder<GptChatParticipant> messageBuilder = new BaseChatMessage.Builder<GptChatParticipant>()
        .text(message.getText());

      // Only text, recipient and sender are carried over; no other message field is set on the
      // builder.
      GptChatParticipant to = participantTransformer.transform(message.getTo());
      GptChatParticipant from = participantTransformer.transform(message.getFrom());

      BaseChatMessage<GptChatParticipant> transformedMessage = messageBuilder
        .to(to)
        .from(from)
        .build();

      transformedMessages.add(transformedMessage);
    }

    return new GptConversation(transformedMessages, conversation.getContext());
  }

  @Override
  public IConversation<GptChatParticipant> transformFromGeneric(Conversation conversation) {
    List<BaseChatMessage<GptChatParticipant>> transformedMessages = new ArrayList<>();
    for (ChatMessage message : conversation.getMessages()) {
      BaseChatMessage.Builder<GptChatParticipant> messageBuilder = new BaseChatMessage.Builder<GptChatParticipant>()
        .text(message.getText());

      GptChatParticipant to = participantTransformer.transform(message.getTo());
      GptChatParticipant from = participantTransformer.transform(message.getFrom());

      BaseChatMessage<GptChatParticipant> transformedMessage = messageBuilder
        .to(to)
        .from(from)
        .build();

      transformedMessages.add(transformedMessage);
    }

    return new GptConversation(transformedMessages, conversation.getContext());
  }

  @Override
  public Conversation transformToGeneric(IConversation<GptChatParticipant> conversation) {
    List<ChatMessage> transformedMessages = new ArrayList<>();
    for (BaseChatMessage<GptChatParticipant> message : conversation.getMessages()) {
      ChatMessage.Builder messageBuilder = new ChatMessage.Builder()
        .text(message.getText());

      ChatParticipant to = message.getTo().toGeneric();
      ChatParticipant from = message.getFrom().toGeneric();

      ChatMessage transformedMessage = messageBuilder
        .to(to)
        .from(from)
        .build();

      transformedMessages.add(transformedMessage);
    }


    return new GenericConversation(transformedMessages, conversation.getContext());
  }

}
