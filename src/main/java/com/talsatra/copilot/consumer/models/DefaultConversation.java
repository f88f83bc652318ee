/*
 * Keeps a conversation's message list and a mutable context map, and leaves subclasses to decide
 * which message is the user's latest. getQuestion and getChatHistory both depend on that choice,
 * while the last-message helpers read the list directly.
 */
package com.talsatra.copilot.consumer.models;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

public abstract class DefaultConversation implements Conversation {
  protected final List<ChatMessage> messages;
  protected final Map<String, String> context;

  public DefaultConversation(final List<ChatMessage> messages, final Map<String, String> context) {
    this.messages = messages;
    this.context = context;
  }

  @Override
  public List<ChatMessage> getMessages() {
    return this.messages;
  }

  @Override
  public List<ChatMessage> getChatHistory() {
    ChatMessage lastMessageByUser = getLastMessageByUser();
    // Filtering compares references, so only that exact instance is dropped. An equal copy
    // elsewhere stays, and when there is no user message nothing is removed.
    return messages.stream().filter(msg -> msg != lastMessageByUser).collect(Collectors.toList());
  }

  // Subclasses are expected to override this; the base version always throws
  protected ChatMessage getLastMessageByUser() {
    throw new UnsupportedOperationException("This method should be overridden by subclasses.");
  }

  @Override
  public ChatMessage getQuestion() throws NoSuchElementException {
    ChatMessage lastMessageByUser = getLastMessageByUser();
    if (lastMessageByUser == null) {
      throw new NoSuchElementException("There is no user question present in the conversation.");
    }
    return lastMessageByUser;
  }

  @Override
  public Map<String, String> getContext() {
    return this.context;
  }

  @Override
  public Conversation updateContext(final String key, final String value) {
    // Writes into the same map passed to the constructor, so callers holding that map see the
    // change.
    this.context.put(key, value);
    return this;
  }

  @Override
  public ChatMessage getLastMessage() {
    if (messages == null || messages.isEmpty()) {
      // An empty or null list gives the shared placeholder message instead of failing.
      return ChatMessage.NULL_CHAT_MESSAGE;
    }

    return messages.get(messages.size() - 1);
  }

  @Override
  public boolean isLastMessageToUser() {
    return !messages.isEmpty() && ChatParticipant.USER.equals(getLastMessage().getTo());
  }

  @Override
  public boolean isLastMessageFromUser() {
    return !messages.isEmpty() && ChatParticipant.USER.equals(getLastMessage().getFrom());
  }
}
