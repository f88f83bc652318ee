package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.MessageUrn;

import java.util.Objects;

/**
 * Marks the end of the message named by the URN. Equality and hash depend on that URN alone, and
 * a null URN is accepted.
 */
public class CopilotMessageStopEvent implements VisitableEvent { 
    private MessageUrn messageUrn;

    public CopilotMessageStopEvent(MessageUrn messageUrn) {
        this.messageUrn = messageUrn;
    }

    public MessageUrn getMessageUrn() { 
        return this.messageUrn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CopilotMessageStopEvent)) return false;
        CopilotMessageStopEvent that = (CopilotMessageStopEvent) o;
        return Objects.equals(this.messageUrn, that.messageUrn);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.messageUrn);
    }

    @Override
    public void accept(CopilotAsyncCompletionSubscriber subscriber) {
        subscriber.onNext(this);
    }
}
