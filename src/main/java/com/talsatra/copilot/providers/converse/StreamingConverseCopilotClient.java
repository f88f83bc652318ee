/*
 * Fills the streaming and legacy async client slots for the Converse provider; all three of its
 * methods throw UnsupportedOperationException with one shared message.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.clients.LegacyAsyncCopilotClient;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;

import java.util.function.Consumer;

/**
 * Streaming Converse clients are currently not supported. However, we provide a declaration as such to satisfy
 * the interface requirements imposed by the factory.
 */
public class StreamingConverseCopilotClient implements CopilotClient<ConverseChatParticipant>, LegacyAsyncCopilotClient<ConverseChatParticipant> {
  /**
   * Shared by all three methods, so changing it changes the text each of them reports.
   */
  private static final String unsupportedErrorMessage = "Legacy asynchronous requests are not supported for the bedrock-converse provider.";

  @Override
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<ConverseChatParticipant> sendRequest) {
    throw new UnsupportedOperationException(unsupportedErrorMessage);
  }

  @Override
  public String determineHighestSupportedModel() {
    throw new UnsupportedOperationException(unsupportedErrorMessage);
  }

  @Override
  public String legacySendAsyncChatCompletionRequest(
      ICopilotSendRequest<ConverseChatParticipant> sendRequest, Consumer<ChatMessage> onComplete) {
    // Throws before using its arguments, so onComplete is never invoked and no string is returned.
    throw new UnsupportedOperationException(unsupportedErrorMessage);

  }
}
