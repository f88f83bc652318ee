/*
 * Adapts participants of either the generic or a non-generic model into ClaudeChatParticipant, for
 * use by ClaudeConversationTransformer.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;

public class ClaudeChatParticipantTransformer implements ChatParticipantTransformer<ClaudeChatParticipant> {

  @Override
  public ClaudeChatParticipant transform(NonGenericChatParticipant<?> participant) {
    // A non-generic participant of any provider is first turned generic, so both overloads end in
    // the same generic-to-Claude constructor.
    return new ClaudeChatParticipant(participant.toGeneric());
  }

  @Override
  public ClaudeChatParticipant transform(ChatParticipant participant) {
    return new ClaudeChatParticipant(participant);
  }
}
