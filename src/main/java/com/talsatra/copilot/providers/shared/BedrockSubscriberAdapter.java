/*
 * Bridges a Reactive Streams subscriber fed by the Bedrock async stream to a copilot completion
 * subscriber that uses java.util.concurrent.Flow. Each item is taken as a payload part, decoded as
 * UTF-8, parsed into a chunk and adapted into a list of events, which are forwarded in order.
 * Completion and errors pass straight through. Demand and cancellation from the copilot side are
 * relayed to the upstream subscription, which is also kept for cancelling on a parse failure.
 */
package com.talsatra.copilot.providers.shared;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.events.VisitableEvent;
import com.talsatra.copilot.providers.messages.MessagesChunk;
import com.talsatra.copilot.providers.messages.MessagesChunkAdapter;
import com.talsatra.copilot.providers.messages.MessagesChunkParser;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.concurrent.Flow;

import org.apache.log4j.Logger;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import software.amazon.awssdk.services.bedrockruntime.model.PayloadPart;

public class BedrockSubscriberAdapter<T> implements Subscriber<T> {

  private static final Logger LOG = Logger.getLogger(BedrockSubscriberAdapter.class);

  private final CopilotAsyncCompletionSubscriber copilotSubscriber;

  private final MessagesChunkParser messagesChunkParser;

  private final MessagesChunkAdapter messagesChunkAdapter;

  private Subscription subscription;

  public BedrockSubscriberAdapter(
      CopilotAsyncCompletionSubscriber copilotSubscriber,
      MessagesChunkParser messagesChunkParser,
      MessagesChunkAdapter messagesChunkAdapter
  ) {
    this.copilotSubscriber = copilotSubscriber;
    this.messagesChunkParser = messagesChunkParser;
    this.messagesChunkAdapter = messagesChunkAdapter;
  }

  @Override
  public void onSubscribe(Subscription subscription) {
    this.subscription = subscription;
    copilotSubscriber.onSubscribe(new Flow.Subscription() {
      @Override
      public void request(long n) {
        subscription.request(n);
      }

      @Override
      public void cancel() {
        subscription.cancel();
      }
    });
  }

  @Override
  public void onNext(T item) {
    // A non-PayloadPart item throws ClassCastException out of onNext, since only JSON parsing
    // errors are caught below.
    PayloadPart payloadPart = (PayloadPart) item;
    String payloadStr = payloadPart.bytes().asUtf8String();

    try {
      MessagesChunk messagesChunk = messagesChunkParser.parseChunk(payloadStr);
      // Events from one chunk are all forwarded, in list order, before the next item is handled.
      List<VisitableEvent> eventList = messagesChunkAdapter.adaptChunk(messagesChunk);
      for (VisitableEvent event : eventList) {
        copilotSubscriber.onNext(event);
      }
    } catch (JsonProcessingException e) {
      // The upstream is cancelled, so nothing follows the error.
      subscription.cancel();
      // Wrapped in a RuntimeException and routed through onError, so the copilot subscriber
      // receives it as it would any other stream failure.
      onError(new RuntimeException(e));
    }
  }


  @Override
  public void onError(Throwable throwable) {
    copilotSubscriber.onError(throwable);
  }

  @Override
  public void onComplete() {
    copilotSubscriber.onComplete();
  }
}
