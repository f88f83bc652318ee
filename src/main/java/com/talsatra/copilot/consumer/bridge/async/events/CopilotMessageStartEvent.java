/*
 * Signals the start of the message named by a URN and hands itself to a subscriber through accept.
 * Equality and hash depend only on that URN, which may be null.
 */
package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.MessageUrn;

import java.util.Objects;

public class CopilotMessageStartEvent implements VisitableEvent { 
    private MessageUrn messageUrn;

    public CopilotMessageStartEvent(MessageUrn messageUrn) {
        this.messageUrn = messageUrn;
    }

    public MessageUrn getMessageUrn () { 
        return this.messageUrn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CopilotMessageStartEvent)) return false;
        CopilotMessageStartEvent that = (CopilotMessageStartEvent) o;
        return Objects.equals(this.messageUrn, that.messageUrn);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.messageUrn);
    }

    /**
     * Passing this picks the onNext overload declared for start events.
     */
    @Override
    public void accept(CopilotAsyncCompletionSubscriber subscriber) {
        subscriber.onNext(this);
    }
}
