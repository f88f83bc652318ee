package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.models.AsyncChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.talsatra.copilot.providers.shared.BedrockClientProxyConfigurator;
import com.talsatra.copilot.providers.shared.BedrockSubscriberAdapterSupplier;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.jsonrpc.JSONArray;
import com.appiancorp.jsonrpc.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.reactivestreams.Subscriber;

import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeAsyncClient;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelWithResponseStreamRequest;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelWithResponseStreamResponseHandler;
import software.amazon.awssdk.services.bedrockruntime.model.ResponseStream;

/**
 * Enables sending prompt requests to Anthropic via Amazon Bedrock's AWS SDK, using the
 * Anthropic messages payload structure.
 */
public class AsyncMessagesCopilotClient implements AsyncCopilotClient<MessagesChatParticipant> {
  private static final String DEBUG_MODE = "ae.private-ai.bridge-debug-mode";
  private final BedrockClientProxyConfigurator proxyConfigurator;
  private final FeatureToggleClient featureToggleClient;
  private final BedrockSubscriberAdapterSupplier bedrockSubscriberAdapterSupplier;

  public AsyncMessagesCopilotClient(
      BedrockClientProxyConfigurator proxyConfigurator,
      FeatureToggleClient featureToggleClient,
      BedrockSubscriberAdapterSupplier bedrockSubscriberAdapterSupplier) {
    this.proxyConfigurator = proxyConfigurator;
    this.featureToggleClient = featureToggleClient;
    this.bedrockSubscriberAdapterSupplier = bedrockSubscriberAdapterSupplier;
  }

  /**
   * @return an {@link AsyncCopilotSendResult} with an {@link AsyncChatMessage} containing the
   * pending streamed response
   */
  @Override
  public AsyncCopilotSendResult sendChatCompletionRequest(
      ICopilotSendRequest<MessagesChatParticipant> request,
      CopilotAsyncCompletionSubscriber copilotSubscriber,
      String streamingId) {
    // Only MessagesSendRequest is accepted; any other request type fails here with a
    // ClassCastException.
    MessagesSendRequest messagesSendRequest = (MessagesSendRequest) request;
    String systemPrompt = getSystemPrompt(messagesSendRequest);
    JSONObject payload = buildPayload(messagesSendRequest, systemPrompt);
    CopilotUrn copilotUrn = messagesSendRequest.getCopilot().getCopilotUrn();
    BedrockRuntimeAsyncClient client;
    // With the debug toggle on, the debug client is used in place of the proxy configured for the
    // copilot's feature URN. A new client is built for every request and closed when it ends.
    if (featureToggleClient.isFeatureEnabled(DEBUG_MODE)) {
      client = proxyConfigurator.configureDebugClient(BedrockRuntimeAsyncClient.builder()).build();
    } else {
      client = proxyConfigurator
          .configureProxy(BedrockRuntimeAsyncClient.builder(), copilotUrn.getFeatureUrn()).build();
    }
    // The supplier always returns this one subscriber, so stream events and the failure forwarded
    // below reach the same instance.
    Subscriber<ResponseStream> subscriber = bedrockSubscriberAdapterSupplier.get(copilotSubscriber, copilotUrn, streamingId);
    Supplier<Subscriber<ResponseStream>> subscriberSupplier = () -> subscriber;
    InvokeModelWithResponseStreamResponseHandler handler = InvokeModelWithResponseStreamResponseHandler.builder().subscriber(subscriberSupplier).build();
    // The payload is sent as UTF-8 JSON, and the model ID comes from the copilot's model.
    InvokeModelWithResponseStreamRequest streamRequest = InvokeModelWithResponseStreamRequest.builder().accept("application/json")
        .contentType("application/json").body(SdkBytes.fromUtf8String(payload.toString())).modelId(request.getCopilot().getModel().getModel()).build();
    // This returns at once; the future completes only when the streamed response ends or fails.
    CompletableFuture<Void> response = client.invokeModelWithResponseStream(streamRequest, handler);
    // Failures that complete the future, such as a request rejected before streaming starts, are
    // passed to the subscriber's onError. A successful completion adds nothing here.
    response.whenComplete(
        (result, throwable) -> {
          if (throwable != null) {
            subscriber.onError(throwable);
          }
        });
    // Either way the client is then closed, on another thread: the future may complete on one of
    // the client's own event loop threads, which cannot wait for their own shutdown.
    response.whenCompleteAsync((result, throwable) -> client.close());
    // The message text is the pending future, so callers get the reply before any of it has
    // arrived.
    AsyncChatMessage chatMessage = new AsyncChatMessage.Builder()
        .to(messagesSendRequest.getTo())
        .from(ChatParticipant.LLM)
        .text(response)
        .build();
    return AsyncCopilotSendResult.builder().chatMessage(chatMessage).build();
  }

  /**
   * The checked prompt exception is wrapped unchecked, so a prompt failure aborts the send before
   * any client is built.
   */
  private static String getSystemPrompt(MessagesSendRequest request) {
    try {
      return request.getCopilot().getPromptFactory().generatePrompt(request.getConversation().getContext());
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates the body of the request to be sent to Bedrock.
   *
   * @param messagesSendRequest the original request received by the client
   * @return a {@link JSONObject} formatted body for the AI
   */
  private JSONObject buildPayload(MessagesSendRequest messagesSendRequest, String systemPrompt) {
    // A copilot without configuration is rejected, and the error names its URN. A present
    // configuration must be a MessagesConfiguration or the cast fails.
    if (!(messagesSendRequest.getCopilot().getConfiguration().isPresent())) {
      throw new RuntimeException(
          "Configuration is required for this Copilot, but none was specified: " + messagesSendRequest.getCopilot().getCopilotUrn());
    }
    MessagesConfiguration configuration = (MessagesConfiguration) messagesSendRequest.getCopilot().getConfiguration().get();
    // The question is added to a copy of the history, which is left as it was. Serialization
    // keeps list order, which leaves the question last.
    List<BaseChatMessage<MessagesChatParticipant>> messages =
        new ArrayList<>(messagesSendRequest.getConversation().getChatHistory());
    // add the current question after the chat history
    messages.add(messagesSendRequest.getConversation().getQuestion());
    JSONArray apiMessages = ChatMessageSerializer.constructMessages(messages);

    String anthropicVersion = configuration.getAnthropicVersion().getVersion();
    int maxTokens = configuration.getMaxTokens();
    Optional<Float> top_p = configuration.getTopP();
    Optional<Integer> top_k = configuration.getTopK();
    Optional<List<String>> stopSequences = configuration.getStopSequences();

    // These four keys are always sent.
    JSONObject payload =
        new JSONObject()
            .put("anthropic_version", anthropicVersion)
            .put("max_tokens", maxTokens)
            .put("messages", apiMessages)
            .put("system", systemPrompt);

    // Optional settings are added only when configured, so absent ones are left out of the body
    // rather than sent as null.
    top_p.ifPresent(value -> payload.put("top_p", value));
    top_k.ifPresent(value -> payload.put("top_k", value));
    stopSequences.ifPresent(value -> payload.put("stop_sequences", new JSONArray(value)));
    return payload;
  }
}
