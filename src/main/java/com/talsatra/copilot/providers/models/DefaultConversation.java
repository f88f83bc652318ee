/*
 * Base conversation that holds a message list and a string context map, and splits the messages
 * into the current question and the rest. getQuestion and getChatHistory both depend on
 * getLastMessageByUser, which throws here, so a subclass must override it before either works. The
 * list and map are kept as the references passed in, so changes through them are shared.
 */
package com.talsatra.copilot.providers.models;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

public abstract class DefaultConversation<T extends IChatParticipant> implements IConversation<T> {
    protected final List<BaseChatMessage<T>> messages;
    protected final Map<String, String> context;

    public DefaultConversation(List<BaseChatMessage<T>> messages,
                               Map<String, String> context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public List<BaseChatMessage<T>> getMessages() {
        return messages;
    }

    @Override
    public List<BaseChatMessage<T>> getChatHistory() {
        BaseChatMessage<T> lastMessageByUser = getLastMessageByUser();
        // Filters by identity, not equals, so only that exact instance is dropped and an equal
        // copy stays. If the user message is null, only null list entries are removed.
        return messages.stream()
                .filter(msg -> msg != lastMessageByUser)
                .collect(Collectors.toList());
    }

    protected BaseChatMessage<T> getLastMessageByUser() {
        throw new UnsupportedOperationException("This method should be overridden by subclasses.");
    }

    @Override
    public BaseChatMessage<T> getQuestion() throws NoSuchElementException {
        BaseChatMessage<T> lastMessageByUser = getLastMessageByUser();
        if (lastMessageByUser == null) {
            throw new NoSuchElementException("There is no user question present in the conversation.");
        }
        return lastMessageByUser;
    }

    @Override
    public Map<String, String> getContext() {
        return context;
    }
    
    @Override
    public IConversation<T> updateContext(String key, String value) {
        // Writes into the map passed to the constructor, so it throws if that map is unmodifiable.
        // It returns this for chaining.
        context.put(key, value);
        return this;
    }
}
