/*
 * Offers a legacy asynchronous completion API on top of a synchronous Claude client. Each request
 * runs on its own new thread and is tracked by a random UUID in a streaming data store. The caller
 * gets the UUID back at once. The thread first stores an empty, unfinished entry, then replaces it
 * with the whole completion once the Claude call returns, and finally hands the message to the
 * optional callback. The synchronous sendChatCompletionRequest is not supported and throws.
 */
package com.talsatra.copilot.providers.claude;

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

public class StreamingClaudeCopilotClient implements CopilotClient<ClaudeChatParticipant>,
  LegacyAsyncCopilotClient<ClaudeChatParticipant> {
  private static final Logger LOG = Logger.getLogger(StreamingClaudeCopilotClient.class);
  private final ClaudeCopilotClient claudeClient;
  private final CopilotStreamingDataStore dataStore;

  public StreamingClaudeCopilotClient(ClaudeCopilotClient claudeClient, CopilotStreamingDataStore dataStore) {
    this.claudeClient = claudeClient;
    this.dataStore = dataStore;
  }

  /**
   * Callers use legacySendAsyncChatCompletionRequest instead and read results from the data store
   * by UUID.
   */
  @Override
  @Deprecated
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<ClaudeChatParticipant> sendRequest) {
    throw new UnsupportedOperationException("Deprecated, CopilotSendResult no longer returns a streamingUuid.");
  }

  /**
   * Always reports claude-instant, the only entry in ClaudeModels.
   */
  @Override
  public String determineHighestSupportedModel(){
    return ClaudeModels.CLAUDE_INSTANT.toString();
  }

  @Override
  public String legacySendAsyncChatCompletionRequest(
    ICopilotSendRequest<ClaudeChatParticipant> request,
    Consumer<ChatMessage> callback) {

    // The UUID is the key under which the worker thread stores progress, so the caller can poll
    // the data store with it.
    String uuid = UUID.randomUUID().toString();
    Runnable task = new StreamingTask(uuid, request, callback);
    // A plain thread is started per request, with no pool; this method can return before the
    // thread stores its initial entry, so an immediate lookup by UUID may run ahead of it.
    new Thread(task).start();
    return uuid;
  }

  private class StreamingTask implements Runnable {
    String uuid;
    ICopilotSendRequest<ClaudeChatParticipant> sendRequest;
    Consumer<ChatMessage> onComplete;

    public StreamingTask(String uuid, ICopilotSendRequest<ClaudeChatParticipant> sendRequest,
      Consumer<ChatMessage> onComplete) {
      this.uuid = uuid;
      this.sendRequest = sendRequest;
      this.onComplete = onComplete;
    }

    @Override
    public void run() {
      // The initial entry has no text and its flags are false, so pollers see the request as in
      // progress until startStreaming replaces it.
      CopilotDataStoreValue dataStoreValue = new CopilotDataStoreValueImpl(List.of(), false,
        false, null);
      dataStore.put(uuid, dataStoreValue);

      try {
        startStreaming(uuid, sendRequest);
        // Holds the thread one second after the completion is stored. An interrupt here goes to
        // the catch below, which keeps that entry.
        Thread.sleep(1000);
      } catch (Exception e) {
        // On a failure before the completion is stored, the initial entry is marked errored and
        // stored again under the same UUID, and the callback is not invoked.
        if (!dataStore.get(uuid).getIsDone()) {
          dataStoreValue.completeWithError();
          dataStore.put(uuid, dataStoreValue);
        }
        LOG.error("The following error occurred when trying to send a Copilot Completion: " + e.getMessage());
      }
    }

    private void startStreaming(String uuid, ICopilotSendRequest<ClaudeChatParticipant> sendRequest) {
      // Blocks this worker thread for the whole Claude call; any exception propagates to run,
      // which marks the initial entry errored.
      CopilotSendResult sendResult = claudeClient.sendChatCompletionRequest(sendRequest);
      String completion = sendResult.getChatMessage().getText();
      // The complete text is stored as a single chunk under the same UUID, replacing the initial
      // entry before the callback runs.
      CopilotDataStoreValue dataStoreValue = new CopilotDataStoreValueImpl(List.of(completion), true, false, null);
      dataStore.put(uuid, dataStoreValue);

      // The callback is optional; if it throws, the completion is already stored, so run only logs
      // the error and leaves that entry in place.
      if (onComplete != null) {
        onComplete.accept(sendResult.getChatMessage());
      }
    }
  }
}
