package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;

/**
 * Lets each event hand itself to the subscriber's onNext overload that matches its type.
 */
public interface VisitableEvent { 
    void accept(CopilotAsyncCompletionSubscriber subscriber);
}
