/*
 * Produces a MessagesChatParticipant from either participant form. Both overloads end in the
 * generic-participant constructor; a typed participant is first turned into its generic form.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;

public class MessagesChatParticipantTransformer implements ChatParticipantTransformer<MessagesChatParticipant> {

  @Override
  public MessagesChatParticipant transform(NonGenericChatParticipant<?> participant) {
    // Going through the generic form lets a participant typed for another provider become a
    // messages participant.
    ChatParticipant genericParticipant = participant.toGeneric();
    return new MessagesChatParticipant(genericParticipant);
  }

  @Override
  public MessagesChatParticipant transform(ChatParticipant participant) {
    return new MessagesChatParticipant(participant);
  }
}
