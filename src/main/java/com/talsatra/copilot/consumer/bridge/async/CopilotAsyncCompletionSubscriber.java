package com.talsatra.copilot.consumer.bridge.async;

import com.talsatra.copilot.consumer.bridge.async.events.CopilotCompletionChunk;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStartEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStopEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMetadataEvent;
import com.talsatra.copilot.consumer.bridge.async.events.VisitableEvent;

import java.util.concurrent.Flow;

/**
 * Listener used for responding to asynchronous copilot requests. Consumers implement the onNext overloads,
 * onError and onComplete as they wish.
 *
 * For use with {@link com.talsatra.copilot.consumer.bridge.CopilotRequestBridge#sendAsyncCopilotCompletionRequest}
 */
public abstract class CopilotAsyncCompletionSubscriber {

    /**
     * Shaped like Flow.Subscriber but is not one; separate onNext overloads take the place of a
     * single typed item.
     */
    public abstract void onSubscribe(Flow.Subscription subscription);

    public abstract void onNext(CopilotCompletionChunk chunk);

    public abstract void onNext(CopilotMetadataEvent metadata);

    public abstract void onNext(CopilotMessageStartEvent messageStart);

    public abstract void onNext(CopilotMessageStopEvent messageStop);

    public abstract void onError(Throwable error);

    public abstract void onComplete();

    // Dispatches the event to the matching onNext overload.
    @SuppressWarnings("java:S2638")
    public final void onNext(VisitableEvent event) {
        // The event's accept calls back the overload for its own type, so callers holding only a
        // VisitableEvent need no instanceof checks.
        event.accept(this);
    }

}
