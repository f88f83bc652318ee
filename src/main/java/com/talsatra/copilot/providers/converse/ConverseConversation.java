/*
 * Holds one Converse-typed conversation as four parts set at construction: the message list, the
 * chat history, the current question and a string context map. The getters hand back the stored
 * objects themselves, and updateContext is the only method that changes state.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class is responsible for all the logic associated with a conversation for the Converse API
 */
public class ConverseConversation implements IConversation<ConverseChatParticipant> {
  /**
   * Stored as passed in, with no copy or null check, so a caller that later changes the list also
   * changes this conversation.
   */
  private final List<BaseChatMessage<ConverseChatParticipant>> messages;
  private final Map<String,String> context;
  private final BaseChatMessage<ConverseChatParticipant> question;
  private final List<BaseChatMessage<ConverseChatParticipant>> chatHistory;

  public ConverseConversation(List<BaseChatMessage<ConverseChatParticipant>> messages, Map<String,String> context,
      BaseChatMessage<ConverseChatParticipant> question, List<BaseChatMessage<ConverseChatParticipant>> chatHistory) {
    this.messages = messages;
    this.context = context;
    this.question = question;
    this.chatHistory = chatHistory;
  }

  @Override
  public List<BaseChatMessage<ConverseChatParticipant>> getMessages() {
    return this.messages;
  }

  @Override
  public List<BaseChatMessage<ConverseChatParticipant>> getChatHistory() {
    return this.chatHistory;
  }

  @Override
  public BaseChatMessage<ConverseChatParticipant> getQuestion() throws NoSuchElementException {
    return this.question;
  }

  @Override
  public Map<String,String> getContext() {
    return this.context;
  }

  @Override
  public IConversation<ConverseChatParticipant> updateContext(String key, String value) {
    // Writes into the map received at construction, so that map must be mutable, and an existing
    // key is overwritten; returning this lets calls be chained.
    context.put(key, value);
    return this;
  }
}
