package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;

/**
 * Class responsible for transforming chat participants between instances of the NonGenericChatParticipant and Conversation interfaces
 */
public class ConverseChatParticipantTransformer implements ChatParticipantTransformer<ConverseChatParticipant> {
  /**
   * Transforms a NonGenericChatParticipant instance into a ConverseChatParticipant.
   */
  @Override
  public ConverseChatParticipant transform(NonGenericChatParticipant<?> participant) {
    // Participants of any provider type are first converted to the generic form. They then resolve
    // the same way as the overload below, so both paths give matching results.
    return new ConverseChatParticipant(participant.toGeneric());
  }

  /**
   * Transforms a ChatParticipant instance into a ConverseChatParticipant.
   */
  @Override
  public ConverseChatParticipant transform(ChatParticipant participant) {
    return new ConverseChatParticipant(participant);
  }
}
