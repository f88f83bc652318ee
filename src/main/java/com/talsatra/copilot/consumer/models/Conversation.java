package com.talsatra.copilot.consumer.models;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The question is the latest message from USER, which need not be the final message; the
 * last-message methods look only at the final entry. History is every message except that
 * question. updateContext returns the conversation so calls can be chained.
 */
public interface Conversation {

  /**
   * Gets the messages in the conversation.
   *
   * @return at least one {@link ChatMessage} to be consumed by the {@link
   *     com.talsatra.copilot.consumer.CopilotFeatureConsumer}
   */
  List<ChatMessage> getMessages();

  /**
   * Gets the chat history (everything added before the latest user message) in the conversation.
   *
   * @return messages received prior to the {@link #getQuestion()} {@link ChatMessage}
   */
  List<ChatMessage> getChatHistory();

  /**
   * Gets the question type message from the conversation
   *
   * @return {@link ChatMessage}
   * @throws NoSuchElementException if there is no user question in the conversation
   */
  ChatMessage getQuestion() throws NoSuchElementException;

  /**
   * Gets the context.
   *
   * @return a {@link Map} of arguments for the copilot feature consumer
   */
  Map<String, String> getContext();

  /**
   * A callback to let the feature consumer ability to modify the conversation context
   *
   * @param key the argument key to modify
   * @param value the new argument value
   * @return the conversation whose context map has been updated
   */
  Conversation updateContext(String key, String value);

  /**
   * Get the last element of the list of chat messages
   *
   * @return the last element
   */
  ChatMessage getLastMessage();

  /** Whether the latest message is addressed to chat participant USER or not */
  boolean isLastMessageToUser();

  /** Whether the latest message is from chat participant USER or not */
  boolean isLastMessageFromUser();
}
