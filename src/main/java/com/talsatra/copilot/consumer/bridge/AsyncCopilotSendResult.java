package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.consumer.models.AsyncChatMessage;

/**
 * Finstruct encapsulating the result of a request to asynchronously send a message to an LLM for completion.
 */
public class AsyncCopilotSendResult {

    private final AsyncChatMessage chatMessage;

    /**
     * Copies whatever the builder holds; if no message was set, the chat message stays null and
     * getChatMessage returns null.
     */
    public AsyncCopilotSendResult(Builder builder) {
        this.chatMessage = builder.chatMessage;
    }

    public AsyncChatMessage getChatMessage() {
        return chatMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private AsyncChatMessage chatMessage;

        public Builder chatMessage(AsyncChatMessage chatMessage) {
            this.chatMessage = chatMessage;
            return this;
        }

        public AsyncCopilotSendResult build() {
            return new AsyncCopilotSendResult(this);
        }
    }
}
