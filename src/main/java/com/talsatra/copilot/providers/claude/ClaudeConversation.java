/*
 * Holds a Claude-typed conversation as history, current question, full message list and a string
 * context map. Callers share the lists and map passed to the constructor, because the constructor
 * stores the references and the getters return them as they are. ClaudeCopilotClient relies on the
 * mutable context to stage prompt values before rendering.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ClaudeConversation implements IConversation<ClaudeChatParticipant> {
  List<BaseChatMessage<ClaudeChatParticipant>> messages;
  List<BaseChatMessage<ClaudeChatParticipant>> chatHistory;
  BaseChatMessage<ClaudeChatParticipant> question;
  Map<String, String> context;

  public ClaudeConversation(
      List<BaseChatMessage<ClaudeChatParticipant>> chatHistory,
      BaseChatMessage<ClaudeChatParticipant> question,
      List<BaseChatMessage<ClaudeChatParticipant>> messages,
      Map<String, String> context
  ) {
    this.messages = messages;
    this.chatHistory = chatHistory;
    this.question = question;
    this.context = context;
  }

  @Override
  public List<BaseChatMessage<ClaudeChatParticipant>> getMessages() {
    return messages;
  }

  @Override
  public List<BaseChatMessage<ClaudeChatParticipant>> getChatHistory() {
    return chatHistory;
  }

  @Override
  public BaseChatMessage<ClaudeChatParticipant> getQuestion() throws NoSuchElementException {
    // A null question is reported as NoSuchElementException here rather than surfacing later as a
    // NullPointerException in callers.
    if (question == null) {
      throw new NoSuchElementException("Error getting question: No messages sent by user");
    }
    return question;
  }

  @Override
  public Map<String, String> getContext() {
    return context;
  }

  @Override
  public IConversation<ClaudeChatParticipant> updateContext(String key, String value) {
    // Writes into the map supplied at construction and returns this, so the change is visible to
    // anyone else holding that map. An unmodifiable or null map makes this call throw.
    context.put(key, value);
    return this;
  }
}
