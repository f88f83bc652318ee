/*
 * Conversation contract covering all messages, the history without the question, the question or
 * NoSuchElementException, and a string context with chained updates.
 */
package com.talsatra.copilot.providers.models;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public interface IConversation<T extends IChatParticipant> {
    List<BaseChatMessage<T>> getMessages();
    List<BaseChatMessage<T>> getChatHistory();
    BaseChatMessage<T> getQuestion() throws NoSuchElementException;
    Map<String, String> getContext();
    IConversation<T> updateContext(String key, String value);
}
