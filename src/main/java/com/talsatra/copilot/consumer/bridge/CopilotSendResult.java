/*
 * Holds the chat message returned by a completed copilot request, set through the nested Builder.
 */
package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.consumer.models.ChatMessage;

/**
 * Finstruct encapsulating the result of a request to send a message to an LLM for completion.
 */
public class CopilotSendResult {
    private final ChatMessage chatMessage;

    /**
     * Builds from an empty builder, so getChatMessage() returns null.
     */
    public CopilotSendResult() {
        this(new CopilotSendResult.Builder());
    }

    /**
     * Copies the builder's message when constructed, so later builder changes don't affect this
     * result.
     */
    public CopilotSendResult(CopilotSendResult.Builder builder) {
        this.chatMessage = builder.chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public static class Builder {

        private ChatMessage chatMessage;

        public Builder() {

        }

        public Builder chatMessage(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
            return this;
        }

        public CopilotSendResult build() {
            return new CopilotSendResult(this);
        }
    }
}
