package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.MessageUrn;

import java.util.Objects;

/**
 * Marks the end of the message named by messageId. Equality and hash depend on that URN alone, and
 * a null URN is accepted.
 */
public class CopilotMessageStopEvent implements VisitableEvent { 
    private MessageUrn messageId;

    public CopilotMessageStopEvent(MessageUrn messageId) {
        this.messageId = messageId;
    }

    public MessageUrn getMessageId() { 
        return this.messageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CopilotMessageStopEvent)) return false;
        CopilotMessageStopEvent that = (CopilotMessageStopEvent) o;
        return Objects.equals(this.messageId, that.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.messageId);
    }

    @Override
    public void accept(CopilotAsyncCompletionSubscriber subscriber) {
        subscriber.onNext(this);
    }
}
