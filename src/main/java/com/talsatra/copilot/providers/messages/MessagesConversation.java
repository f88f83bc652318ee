/*
 * Holds one Messages-side conversation: the message list, chat history, question and a string
 * context map. All four are stored exactly as passed in and returned unchanged by the getters.
 * updateContext is the only mutator and works on the stored map in place.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class MessagesConversation implements IConversation<MessagesChatParticipant> {
  private final List<BaseChatMessage<MessagesChatParticipant>> messages;
  private final Map<String, String> context;
  private final BaseChatMessage<MessagesChatParticipant> question;
  private final List<BaseChatMessage<MessagesChatParticipant>> chatHistory;

  public MessagesConversation(List<BaseChatMessage<MessagesChatParticipant>> messages, Map<String, String> context,
                              BaseChatMessage<MessagesChatParticipant> question, List<BaseChatMessage<MessagesChatParticipant>> chatHistory) {
    this.messages = messages;
    this.context = context;
    this.question = question;
    this.chatHistory = chatHistory;
  }

  @Override
  public List<BaseChatMessage<MessagesChatParticipant>> getMessages() {
    return this.messages;
  }

  @Override
  public List<BaseChatMessage<MessagesChatParticipant>> getChatHistory() {
    return this.chatHistory;
  }

  /**
   * Only returns the stored question, which may be null; nothing here throws
   * NoSuchElementException.
   */
  @Override
  public BaseChatMessage<MessagesChatParticipant> getQuestion() throws NoSuchElementException {
    return this.question;
  }

  @Override
  public Map<String, String> getContext() {
    return this.context;
  }

  @Override
  public IConversation<MessagesChatParticipant> updateContext(String key, String value) {
    // Writes into the same map object given to the constructor and returns this, so the change is
    // seen by any other holder of that map; a map that rejects put throws here.
    context.put(key, value);
    return this;
  }
}
