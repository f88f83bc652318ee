/*
 * Serves legacy async completion requests by running them on the calling thread and recording the
 * outcome in a streaming data store under a freshly generated UUID, which is returned once the
 * work is done. A placeholder entry is stored before the wrapped Messages client is called. It is
 * then replaced by a single-chunk entry holding the completion text, after which the optional
 * callback receives that text. Failures are caught inside the task rather than thrown to the
 * caller.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.dataStore.CopilotDataStoreValue;
import com.talsatra.copilot.consumer.dataStore.CopilotDataStoreValueImpl;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.clients.LegacyAsyncCopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/** Copilot client serving legacy async completion requests by storing results in a streaming data store. */
public class StreamingMessagesCopilotClient
    implements CopilotClient<MessagesChatParticipant>, LegacyAsyncCopilotClient<MessagesChatParticipant> {

  private static final Logger LOG =
      Logger.getLogger(StreamingMessagesCopilotClient.class);

  private MessagesCopilotClient messagesCopilotClient;

  private CopilotStreamingDataStore dataStore;

  public StreamingMessagesCopilotClient(
      MessagesCopilotClient messagesCopilotClient,
      CopilotStreamingDataStore dataStore) {
    this.messagesCopilotClient = messagesCopilotClient;
    this.dataStore = dataStore;
  }

  /**
   * Always throws, so callers need legacySendAsyncChatCompletionRequest, which returns the UUID
   * the result is stored under.
   */
  @Deprecated
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<MessagesChatParticipant> sendRequest) {
    throw new UnsupportedOperationException(
        "Deprecated, CopilotSendResult no longer returns a streamingUuid.");
  }

  @Override
  public String determineHighestSupportedModel() {
    return "";
  }

  /**
   * task.run() executes directly rather than on another thread. The method therefore returns only
   * after the request, both data-store writes, onComplete and the one-second sleep have run, and
   * it returns the UUID even when the request fails.
   */
  public String legacySendAsyncChatCompletionRequest(
      ICopilotSendRequest<MessagesChatParticipant> request,
      Consumer<ChatMessage> onComplete) {
    String streamingUuid = UUID.randomUUID().toString();
    StreamingTask task = new StreamingTask(streamingUuid, request, onComplete);
    task.run();
    return streamingUuid;
  }

  private class StreamingTask implements Runnable {
    String uuid;
    ICopilotSendRequest<MessagesChatParticipant> sendRequest;
    Consumer<ChatMessage> onComplete;

    public StreamingTask(String uuid,
        ICopilotSendRequest<MessagesChatParticipant> sendRequest,
        Consumer<ChatMessage> onComplete) {
      this.uuid = uuid;
      this.sendRequest = sendRequest;
      this.onComplete = onComplete;
    }

    @Override
    public void run() {
      // Stored before the request so the UUID already has an entry while the call runs, and so
      // that the error path's dataStore.get finds one.
      CopilotDataStoreValue dataStoreValue = new CopilotDataStoreValueImpl(List.of(), false, false, null);
      dataStore.put(uuid, dataStoreValue);

      try {
        startStreaming(uuid, sendRequest);
        // Reached only after startStreaming returns normally, so a failed request skips this
        // pause.
        Thread.sleep(1000);
      } catch (Exception e) {
        // Any exception from the request, from onComplete or from the sleep lands here. Unless a
        // completion is already stored, it replaces the entry with the initial empty one marked
        // as errored. Only the message is logged.
        if (!dataStore.get(uuid).getIsDone()) {
          dataStoreValue.completeWithError();
          dataStore.put(uuid, dataStoreValue);
        }
        LOG.error("The following error occurred when trying to send a Copilot Completion: " + e.getMessage());
      }
    }

    private void startStreaming(String uuid,
        ICopilotSendRequest<MessagesChatParticipant> sendRequest) {
      CopilotSendResult sendResult = messagesCopilotClient.sendChatCompletionRequest(sendRequest);
      String completion = sendResult.getChatMessage().getText();
      CopilotDataStoreValue dataStoreValue = new CopilotDataStoreValueImpl(List.of(completion), true, false, null);
      // Replaces the placeholder under the same UUID before onComplete runs, so the store already
      // holds the result when the callback fires.
      dataStore.put(uuid, dataStoreValue);
      if (onComplete != null) {
        onComplete.accept(new ChatMessage.Builder().text(completion).build());
      }
    }
  }

}
