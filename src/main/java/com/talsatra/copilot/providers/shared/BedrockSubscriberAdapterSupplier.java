/*
 * Creates one BedrockSubscriberAdapter per call. The single injected chunk parser is shared by
 * every adapter it creates, while each adapter gets a new MessagesChunkAdapter bound to the given
 * copilot URN and streaming id.
 */
package com.talsatra.copilot.providers.shared;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.messages.MessagesChunkAdapter;
import com.talsatra.copilot.providers.messages.MessagesChunkParser;

import software.amazon.awssdk.services.bedrockruntime.model.ResponseStream;

public class BedrockSubscriberAdapterSupplier {
  private final MessagesChunkParser messagesChunkParser;

  public BedrockSubscriberAdapterSupplier(MessagesChunkParser messagesChunkParser) {
    this.messagesChunkParser = messagesChunkParser;
  }

  /**
   * The copilot subscriber is passed through unchanged and wrapped by the new adapter.
   */
  public BedrockSubscriberAdapter<ResponseStream> get(
      CopilotAsyncCompletionSubscriber copilotSubscriber,
      CopilotUrn copilotUrn,
      String streamingId) {
    return new BedrockSubscriberAdapter<>(copilotSubscriber, messagesChunkParser,
        new MessagesChunkAdapter(copilotUrn, streamingId));
  }
}
