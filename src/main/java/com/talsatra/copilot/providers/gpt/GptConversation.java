/*
 * GPT conversation whose only addition is finding the latest message sent by the user.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.DefaultConversation;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GptConversation extends DefaultConversation<GptChatParticipant> {

  public GptConversation(List<BaseChatMessage<GptChatParticipant>> messages, Map<String, String> context) {
    super(messages, context);
  }

  @Override
  protected BaseChatMessage<GptChatParticipant> getLastMessageByUser() {
    // Matches on the name "user", and reduce keeps the last match. With user, assistant, user, the
    // second user message is returned; with no user message the result is null.
    return messages.stream()
      .filter(message -> Objects.equals(message.getFrom().getChatParticipantName(), new GptChatParticipant(GptChatParticipant.GptType.USER).getChatParticipantName()))
      .reduce((previous, current) -> current)
      .orElse(null);
  }
}
