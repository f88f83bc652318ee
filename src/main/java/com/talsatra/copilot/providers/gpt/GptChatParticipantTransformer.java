/*
 * Converts either a provider-specific or a generic participant into a GptChatParticipant.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.models.NonGenericChatParticipant;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;

public class GptChatParticipantTransformer implements ChatParticipantTransformer<GptChatParticipant> {

  @Override
  public GptChatParticipant transform(NonGenericChatParticipant<?> participant) {
    // Participants of other providers are first turned generic, so every conversion between
    // providers passes through the generic form.
    return new GptChatParticipant(participant.toGeneric());
  }

  @Override
  public GptChatParticipant transform(ChatParticipant participant) {
    return new GptChatParticipant(participant);
  }
}
