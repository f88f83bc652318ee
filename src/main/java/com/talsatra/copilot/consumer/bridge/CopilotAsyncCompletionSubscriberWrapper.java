package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotCompletionChunk;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStartEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStopEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMetadataEvent;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;

import java.util.concurrent.Flow;
import java.util.function.Consumer;

/**
 * Wraps a CopilotAsyncCompletionSubscriber and appends the transmitted data to an internal StringBuilder,
 * allowing us to construct a {@link ChatMessage} at the end so we can call a onComplete callback without
 * the consumer having to worry about it.
 * We also provide this ChatMessage as a getter.
 * If the onComplete is null, no callback is invoked on completion; messages are still passed through to the delegate subscriber.
 */
public class CopilotAsyncCompletionSubscriberWrapper extends CopilotAsyncCompletionSubscriber {

    private final CopilotAsyncCompletionSubscriber subscriber;
    private final StringBuilder response = new StringBuilder();
    private ChatParticipant from;
    private Consumer<ChatMessage> onComplete;

    public CopilotAsyncCompletionSubscriberWrapper(CopilotAsyncCompletionSubscriber subscriber, Consumer<ChatMessage> onComplete) {
        this.subscriber = subscriber;
        this.onComplete = onComplete;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        subscriber.onSubscribe(subscription);
    }

    @Override
    public void onNext(CopilotCompletionChunk item) {
        // Forwards to the delegate first, then appends the chunk. Chunks are joined in arrival
        // order to form the final text.
        subscriber.onNext(item);
        response.append(item.getCompletionChunk());
    }

    @Override
    public void onNext(CopilotMetadataEvent metadataEvent) {
        subscriber.onNext(metadataEvent);
        // The last metadata event wins, and one without a sender resets it to null.
        from = metadataEvent.getFrom().orElse(null);
    }

    @Override
    public void onNext(CopilotMessageStartEvent messageStartEvent) {
        subscriber.onNext(messageStartEvent);
    }

    @Override
    public void onNext(CopilotMessageStopEvent messageStopEvent) {
        subscriber.onNext(messageStopEvent);
    }

    @Override
    public void onError(Throwable throwable) {
        // Only forwards the error. The completion callback never runs for a failed stream, so no
        // message is produced.
        subscriber.onError(throwable);
    }

    @Override
    public void onComplete() {
        // The delegate completes before the callback runs. An exception from the callback surfaces
        // only after the delegate has already completed.
        subscriber.onComplete();
        if (onComplete != null) {
            onComplete.accept(getStreamedResponse());
        }
    }

    /**
     * Builds a new message from the text gathered so far, so a mid-stream call gives partial text.
     * The sender is null if no metadata event arrived.
     */
    public ChatMessage getStreamedResponse() {
        return new ChatMessage.Builder().from(from).text(response.toString()).build();
    }

}
