/*
 * Consumes the completion event stream for one streaming uuid and records it in the data store. A
 * start event creates the entry. Chunks are appended only once that entry exists, a stop event
 * appends a newline, completion marks the entry done, and errors mark it done with an error. Any
 * event carrying a different streaming id cancels the subscription and is handled as an error.
 */
package com.talsatra.copilot.consumer.dataStore;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotCompletionChunk;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStartEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStopEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMetadataEvent;

import java.util.ArrayList;
import java.util.concurrent.Flow;

import org.apache.log4j.Logger;

public class DataStoreAsyncCompletionSubscriber extends CopilotAsyncCompletionSubscriber {
  private final Logger LOG = Logger.getLogger(DataStoreAsyncCompletionSubscriber.class);

  private static final String DIFFERENT_UUIDS_ERROR_MESSAGE =
          "Subscriber received unexepected streaming UUID.";
  private static final String NULL_STREAMING_UUID_ERROR_MESSAGE =
          "Subscriber streamingUuid cannot be null";

  private final CopilotStreamingDataStore dataStore;
  private final String streamingUuid;
  private Flow.Subscription subscription;

  /**
   * Package-private, so instances are obtained through the factory.
   */
  DataStoreAsyncCompletionSubscriber(CopilotStreamingDataStore dataStore, String streamingUuid) {
    this.dataStore = dataStore;
    this.streamingUuid = streamingUuid;
  }

  @Override
  public void onSubscribe(Flow.Subscription subscription) {
    this.subscription = subscription;
    // With no uuid there is nothing to key the store by, so the subscriber reports an error and
    // cancels before requesting anything.
    if (streamingUuid == null){
      this.onError(new IllegalStateException(NULL_STREAMING_UUID_ERROR_MESSAGE));
      subscription.cancel();
      return;
    }
    // Long.MAX_VALUE signals unbounded demand, so events are pushed without further request calls.
    subscription.request(Long.MAX_VALUE);
    LOG.debug("Successfully subscribed to the following subscription: " + subscription.toString());
  }

  @Override
  public void onNext(CopilotCompletionChunk item) {
    // A mismatched id stops the stream and marks this subscriber's own entry as failed.
    if (!item.getMessageUrn().getStreamingId().equals(streamingUuid)) {
      subscription.cancel();
      this.onError(new IllegalStateException(DIFFERENT_UUIDS_ERROR_MESSAGE));
      return;
    }
    // Chunks that arrive before a start event are logged and dropped rather than creating an
    // entry.
    if (dataStore.containsKey(streamingUuid)) {
      dataStore.append(streamingUuid, item.getCompletionChunk());
    } else {
      LOG.error("Error storing the following completion chunk: "
          + item.getCompletionChunk() + ", ID " + streamingUuid + " does not exist");
    }
  }

  @Override
  public void onNext(CopilotMetadataEvent metadataEvent) {
    if (!metadataEvent.getMessageUrn().getStreamingId().equals(streamingUuid)) {
      subscription.cancel();
      this.onError(new IllegalStateException(DIFFERENT_UUIDS_ERROR_MESSAGE));
      return;
    }
    LOG.debug("Received metadata event for message URN" + metadataEvent.getMessageUrn());
  }

  @Override
  public void onNext(CopilotMessageStartEvent messageStartEvent) {
    if (!messageStartEvent.getMessageUrn().getStreamingId().equals(streamingUuid)) {
      subscription.cancel();
      this.onError(new IllegalStateException(DIFFERENT_UUIDS_ERROR_MESSAGE));
      return;
    }
    LOG.debug("messageStartEvent received for message URN " + messageStartEvent.getMessageUrn());
    // Only creates the entry when it is missing, so a repeated start event keeps the content
    // already streamed.
    if (!dataStore.containsKey(streamingUuid)) {
      boolean doneStreaming = false;
      boolean hasError = false;
      CopilotDataStoreValue dataStoreValue = new CopilotDataStoreValueImpl(
          new ArrayList<String>(),
          doneStreaming,
          hasError,
          "");
      dataStore.put(streamingUuid, dataStoreValue);
    }
  }

  @Override
  public void onNext(CopilotMessageStopEvent messageStopEvent) {
    // append creates the entry if it is missing, so a stop event with no earlier start still
    // leaves a value holding "\n".
    dataStore.append(streamingUuid, "\n");
  }

  @Override
  public void onError(Throwable throwable) {
    // Appending an empty string creates the entry if it does not exist, which lets
    // completeWithError below, which acts only on present keys, always find one to mark.
    dataStore.append(streamingUuid, "");
    LOG.debug("An error occurred while reading message " + streamingUuid
        + ": " + throwable.getMessage());
    dataStore.completeWithError(streamingUuid);
  }

  @Override
  public void onComplete() {
    // Marks an existing entry done and clears its error; if no entry exists, nothing is stored.
    dataStore.complete(streamingUuid);
  }
}
