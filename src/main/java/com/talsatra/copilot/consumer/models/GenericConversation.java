package com.talsatra.copilot.consumer.models;

import java.util.List;
import java.util.Map;

/** Represents a conversation that contains a list of messages and a context. */
public class GenericConversation extends DefaultConversation {

  public GenericConversation(final List<ChatMessage> messages, final Map<String, String> context) {
    super(messages, context);
  }

  @Override
  protected ChatMessage getLastMessageByUser() {
    // Keeps the last USER message in list order. It is null when there is none, which getQuestion
    // turns into NoSuchElementException.
    return messages.stream()
        .filter(message -> message.getFrom() == ChatParticipant.USER)
        .reduce((previous, current) -> current)
        .orElse(null);
  }
}
