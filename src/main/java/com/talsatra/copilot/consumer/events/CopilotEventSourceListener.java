/*
 * Mirrors a server-sent event stream into a streaming data store under one key: onOpen installs an
 * empty value, each event appends its first choice's delta text, and the stop reason, the end
 * marker or a close with data finishes the entry. Failures, and a close before any data, go
 * through scheduleRetry, which after a one-second delay hands this listener to the onStreamFailure
 * callback. complete() does its work once although several paths reach it, and when an onComplete
 * callback was given it passes the joined text as a ChatMessage.
 */
package com.talsatra.copilot.consumer.events;

import com.talsatra.copilot.consumer.CopilotConstants;
import com.talsatra.copilot.consumer.dataStore.CopilotDataStoreValueImpl;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.CopilotResponse;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotEventSourceListener extends EventSourceListener {
  private static final Logger LOG = Logger.getLogger(CopilotEventSourceListener.class);
  private static final int RETRY_DELAY_MS = 1000;
  /**
   * Retries allowed since the last appended chunk; onEvent resets the count to zero, so a stream
   * that keeps making progress can retry again.
   */
  private static final int MAX_RETRY_COUNT = 3;

  private final CopilotStreamingDataStore dataStore;
  private final String dataStoreKey;
  private final Consumer<CopilotEventSourceListener> onStreamFailure;
  private final Consumer<ChatMessage> onComplete;

  private final AtomicInteger currentRetryCount = new AtomicInteger();
  /** Set by the first complete(); the stop chunk, the end marker and the close each call it. */
  private final AtomicBoolean completed = new AtomicBoolean();

  public CopilotEventSourceListener(
      CopilotStreamingDataStore dataStore,
      String dataStoreKey,
      Consumer<CopilotEventSourceListener> onStreamFailure) {
    this(dataStore, dataStoreKey, onStreamFailure, null);
  }

  public CopilotEventSourceListener(
      CopilotStreamingDataStore dataStore,
      String dataStoreKey,
      Consumer<CopilotEventSourceListener> onStreamFailure,
      Consumer<ChatMessage> onComplete) {
    this.dataStore = dataStore;
    this.dataStoreKey = dataStoreKey;
    this.onStreamFailure = onStreamFailure;
    this.onComplete = onComplete;
  }

  @Override
  public void onOpen(@NotNull EventSource eventSource, @NotNull Response response) {
    LOG.debug("onOpen, dataStoreKey: " + dataStoreKey);
    // Replaces any earlier value under the key, so a reopened stream starts from empty data and
    // onClosed can tell whether this attempt sent anything.
    dataStore.put(dataStoreKey, new CopilotDataStoreValueImpl());
  }

  @Override
  public void onClosed(@NotNull EventSource eventSource) {
    LOG.debug("onClosed, dataStoreKey: " + dataStoreKey);
    // If no data was sent, the stream wasn't successful at all so we retry.
    if (dataStore.get(dataStoreKey).getStreamedData().isEmpty()) {
      LOG.error("GPT closed without sending any data. Retrying...");
      scheduleRetry();
    } else {
      complete();
    }
  }

  @SuppressFBWarnings("NP_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD")
  @Override
  public void onEvent(
      @NotNull EventSource eventSource, String id, String type, @NotNull String data) {
    if (CopilotConstants.STREAM_END_SIGNAL.equals(data)) {
      complete();
    } else {
      // Only the first choice is read; a chunk carrying the stop reason ends the stream without
      // its delta being appended.
      CopilotResponse response = new Gson().fromJson(data, CopilotResponse.class);
      if (CopilotConstants.STREAM_STOP.equals(response.choices.get(0).finish_reason)) {
        complete();
      } else {
        dataStore.append(dataStoreKey, response.choices.get(0).delta.content);
        currentRetryCount.set(0);
      }
    }
  }

  @Override
  public void onFailure(
      @NotNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
    // Every failure before completion is recorded and retried, also one that arrives with a 200
    // response when the connection drops mid-stream. After completion the data is whole.
    if (completed.get()) {
      return;
    }
    String errorMsg = response == null ? "Response was null" : "Response code: " + response.code();
    LOG.error("There was an error streaming from GPT. " + errorMsg + ". Retrying...", t);
    String errorMessage = errorMsg;
    // If response is null, peekBody throws and the catch keeps the status text; otherwise the
    // whole body is copied without consuming it and replaces that text.
    try {
      errorMessage = new String(response.peekBody(Long.MAX_VALUE).bytes(), StandardCharsets.UTF_8);
      LOG.debug(errorMessage);
    } catch (Exception e) {
      LOG.debug("Could not parse error message from GPT.", e);
    }
    dataStore.error(dataStoreKey, errorMessage);
    scheduleRetry();
  }

  @VisibleForTesting
  void scheduleRetry() {
    if (currentRetryCount.get() < MAX_RETRY_COUNT) {
      // A new Timer per retry; the task cancels it after running so its thread ends, and the count
      // rises only after the callback has been handed this listener.
      Timer retryTimer = new Timer();
      retryTimer.schedule(
          new TimerTask() {
            @Override
            public void run() {
              onStreamFailure.accept(CopilotEventSourceListener.this);
              currentRetryCount.incrementAndGet();
              retryTimer.cancel();
            }
          },
          RETRY_DELAY_MS);
    } else {
      // With no chunk in between, three failures schedule retries at counts 0, 1 and 2; the fourth
      // finds 3 and the entry is ended with an error.
      LOG.error("Streaming from Copilot failed 3 times, no longer retrying.");
      dataStore.completeWithError(dataStoreKey);
    }
  }

  private void complete() {
    if (!completed.compareAndSet(false, true)) {
      return;
    }
    dataStore.complete(dataStoreKey);

    if (onComplete != null) {
      // Nulls are skipped and the rest joined with no separator, so the chunks "Hel", null and
      // "lo" give "Hello".
      String text =
          this.dataStore.get(dataStoreKey).getStreamedData().stream()
              .filter(Objects::nonNull)
              .map(Object::toString)
              .collect(Collectors.joining());
      onComplete.accept(new ChatMessage.Builder().text(text).build());
    }
  }
}
