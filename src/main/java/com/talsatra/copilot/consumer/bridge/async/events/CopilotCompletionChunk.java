/*
 * Carries one piece of streamed completion text together with the URN of the message it belongs
 * to, as an immutable value made through the nested Builder. A subscriber receives it through
 * accept. Two chunks are equal only when both text and URN match, so the same text in different
 * messages stays distinct.
 */
package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.MessageUrn;

import java.util.Objects;

public final class CopilotCompletionChunk implements VisitableEvent {
    private final String completionChunk;
    private final MessageUrn messageUrn;

    public static Builder builder() { 
        return new Builder();
    }

    /**
     * Copies the builder's fields as they are with no checks, so a chunk built from an empty
     * Builder has null text and a null URN.
     */
    private CopilotCompletionChunk (Builder builder) { 
        this.completionChunk = builder.completionChunk;
        this.messageUrn = builder.messageUrn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CopilotCompletionChunk)) return false;
        CopilotCompletionChunk that = (CopilotCompletionChunk) o;
        return Objects.equals(completionChunk, that.completionChunk)
                && Objects.equals(messageUrn,  that.messageUrn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(completionChunk, messageUrn);
    }

    /**
     * Because this has the static type CopilotCompletionChunk, the compiler picks the subscriber's
     * onNext overload for chunks.
     */
    @Override
    public void accept(CopilotAsyncCompletionSubscriber subscriber) {
        subscriber.onNext(this);
    }

    public String getCompletionChunk() {
        return completionChunk;
    }

    public MessageUrn getMessageUrn() {
        return this.messageUrn;
    }

    public static final class Builder { 
        private String completionChunk;
        private MessageUrn messageUrn;

        public Builder completionChunk(String completionChunk) { 
            this.completionChunk = completionChunk;
            return this;
        }

        public Builder messageUrn(MessageUrn messageUrn) { 
            this.messageUrn = messageUrn;
            return this;
        }

        public CopilotCompletionChunk build() { 
            return new CopilotCompletionChunk(this);
        }
    }
}
