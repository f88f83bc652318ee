package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.talsatra.copilot.providers.shared.BedrockClientProxyConfigurator;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.jsonrpc.JSONArray;
import com.appiancorp.jsonrpc.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeClient;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelResponse;

/**
 * Sends a conversation to a Bedrock model through InvokeModel in one synchronous call and wraps
 * the first text block of the reply as an LLM ChatMessage.
 */
public class MessagesCopilotClient implements CopilotClient<MessagesChatParticipant> {
  private static final String DEBUG_MODE = "ae.private-ai.bridge-debug-mode";

  private static final Logger LOG = Logger.getLogger(MessagesCopilotClient.class);

  private final BedrockClientProxyConfigurator proxyConfigurator;
  private final FeatureToggleClient featureToggleClient;

  public MessagesCopilotClient(BedrockClientProxyConfigurator proxyConfigurator, FeatureToggleClient featureToggleClient) {
    this.proxyConfigurator = proxyConfigurator;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Sends a message using the Messages API.
   *
   * @param request a {@link MessagesSendRequest} representing a conversation and configuration data to send to Messages API
   */
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<MessagesChatParticipant> request) {
    // The cast requires callers to pass a MessagesSendRequest, or it throws ClassCastException.
    MessagesSendRequest messagesSendRequest = (MessagesSendRequest) request;
    String systemPrompt = getSystemPrompt(messagesSendRequest);

    JSONObject payload = buildPayload(messagesSendRequest, systemPrompt);

    CopilotUrn copilotUrn = messagesSendRequest.getCopilot().getCopilotUrn();
    BedrockRuntimeClient client;
    // When the debug toggle is on, the debug client is used regardless of the copilot's feature
    // URN. A new Bedrock client is built on every call and closed when the call ends.
    if (featureToggleClient.isFeatureEnabled(DEBUG_MODE)) {
      client = proxyConfigurator.configureDebugClient(BedrockRuntimeClient.builder()).build();
    } else {
      client = proxyConfigurator.configureProxy(BedrockRuntimeClient.builder(), copilotUrn.getFeatureUrn()).build();
    }

    if (LOG.isTraceEnabled()) {
      // The traced payload contains the full system prompt and all messages.
      LOG.trace("-------> MessagesCopilot request: model: " + request.getCopilot().getModel().getModel() + " payload: " + payload.toString());
    }

    String text = "";
    try {
      InvokeModelResponse response = client.invokeModel(clientRequest -> clientRequest
          .accept("application/json")
          .contentType("application/json")
          .body(SdkBytes.fromUtf8String(payload.toString()))
          .modelId(request.getCopilot().getModel().getModel()));

      ClaudeMessage message = parseResponse(response);

      text = extractText(message).orElseThrow(() -> new RuntimeException("Could not extract text from ClaudeMessage: " + message));
    } catch (Throwable t) {
      if (LOG.isTraceEnabled()) {
        LOG.trace("<------- MessagesCopilot response FAILURE: " + t.getMessage(), t);
      }

      throw t;
    } finally {
      client.close();
    }

    ChatMessage chatMessage = new ChatMessage.Builder()
        .to(messagesSendRequest.getTo())
        .from(ChatParticipant.LLM)
        .text(text)
        .build();

    return new CopilotSendResult.Builder()
        .chatMessage(chatMessage)
        .build();
  }

  /**
   * Builds the system prompt from the conversation context. The checked CopilotPromptException is
   * wrapped so callers need not declare it.
   */
  private static String getSystemPrompt(MessagesSendRequest request) {
    try {
      return request.getCopilot().getPromptFactory().generatePrompt(request.getConversation().getContext());
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String determineHighestSupportedModel() {
    // Not Implemented for Messages
    return "";
  }

  private ClaudeMessage parseResponse(InvokeModelResponse response) {
    // Response fields not declared in ClaudeMessage, ClaudeContent or ClaudeUsage are ignored.
    final ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    String responseText = response.body().asUtf8String();

    try {
      if (LOG.isTraceEnabled()) {
        LOG.trace("<------- MessagesCopilot response: " + responseText);
      }

      return objectMapper.readValue(responseText, ClaudeMessage.class);
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Failed to parse InvokeModelResponse", e);
    }
  }

  /**
   * Extracts the text of the first content entry from a {@link ClaudeMessage}
   *
   * @param message message from which to extract text
   * @return An {@link Optional} containing the text of the first content entry of the provided {@link ClaudeMessage}; empty if
   *          that text is null or could not be read.
   */
  private Optional<String> extractText(ClaudeMessage message) {
    // A null or empty content list throws inside the try and is logged, which yields an empty
    // Optional. The caller then turns that into a RuntimeException.
    try {
      return Optional.ofNullable(message.content.get(0).text);
    } catch (Exception e) {
      LOG.error("Exception thrown while extracting text from InvokeModelResponse: " + e.getMessage());
      return Optional.empty();
    }
  }

  private JSONObject buildPayload(MessagesSendRequest messagesSendRequest, String systemPrompt) {
    if (messagesSendRequest.getCopilot().getConfiguration().isEmpty()) {
      throw new RuntimeException("Configuration is required for this Copilot, but none was specified: " + messagesSendRequest.getCopilot().getCopilotUrn());
    }

    // The cast assumes the configuration was produced by MessagesConfigurationMapper.
    MessagesConfiguration configuration = (MessagesConfiguration) messagesSendRequest.getCopilot().getConfiguration().get();

    List<BaseChatMessage<MessagesChatParticipant>> messages = new ArrayList<>(messagesSendRequest.getConversation().getChatHistory());
    // Appends the question to a copy, so the conversation's own history is left as it was.
    messages.add(messagesSendRequest.getConversation().getQuestion());

    JSONArray apiMessages = ChatMessageSerializer.constructMessages(messages);

    String anthropicVersion = configuration.getAnthropicVersion().getVersion();
    int maxTokens = configuration.getMaxTokens();
    Optional<Float> top_p = configuration.getTopP();
    Optional<Integer> top_k = configuration.getTopK();
    Optional<List<String>> stopSequences = configuration.getStopSequences();

    // anthropic_version, max_tokens, messages and system are always sent. The other keys are added
    // only when configured.
    JSONObject payload = new JSONObject()
        .put("anthropic_version", anthropicVersion)
        .put("max_tokens", maxTokens)
        .put("messages", apiMessages)
        .put("system", systemPrompt);

    // Add in optional properties if present
    top_p.ifPresent(value -> payload.put("top_p", value));
    top_k.ifPresent(value -> payload.put("top_k", value));
    stopSequences.ifPresent(value -> payload.put("stop_sequences", new JSONArray(value)));

    return payload;
  }

  // Simple POJO representing the response from Messages
  private static final class ClaudeMessage {
    public String id;
    public String type;
    public String role;
    public List<ClaudeContent> content;
    public String model;
    public String stop_reason;
    public Object stop_sequence;
    public ClaudeUsage usage;
  }

  private static final class ClaudeContent {
    public String type;
    public String text;
  }

  private static final class ClaudeUsage {
    public int input_tokens;
    public int output_tokens;
  }
}
