/*
 * Sends a synchronous chat completion to the GPT endpoint set in the admin console and turns the
 * reply into a generic chat message. sendChatCompletionRequest maps messages to role/content maps,
 * adds model, temperature and stream=false, posts the JSON through a client from the proxied
 * factory, and on a 200 parses the first choice with Gson. determineHighestSupportedModel instead
 * posts a fixed test prompt and accepts the reply's model name only if GptModels recognizes it.
 * Non-200 replies and connection failures become ExpressionRuntimeExceptions carrying the
 * endpoint's body or a JSON error built from a template.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.CopilotResponse;
import com.talsatra.copilot.consumer.models.CopilotResponseMessage;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.appiancorp.core.expr.exceptions.ExpressionRuntimeException;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class GptCopilotClient extends
  AbstractCopilotClient {
  private static final Logger LOG = Logger.getLogger(GptCopilotClient.class);
  /**
   * Error body template with a message and a code placeholder; %n gives platform line breaks.
   * Formatting it with "Unsupported model" and 500 gives an error object whose message is
   * "Unsupported model" and whose code is "500".
   */
  private static final String JSON_RESPONSE_FORMAT_STRING = 
      "{%n"
    + "  \"error\": {%n"
    + "    \"message\": \"%s\",%n"
    + "    \"code\": \"%s\"%n"
    + "  }%n"
    + "}";
  /**
   * Minimal non-streaming request with temperature 0 and no model field; only the model name in
   * the reply is used.
   */
  private static final String GPT_TEST_MESSAGE_JSON =
    "{\"stream\":false,\"temperature\":0.0,\"messages\":[{\"role\":\"system\",\"content\":\"ACK\"}]}";

  private final ProxiedHttpClientFactory clientFactory;

  public GptCopilotClient(ProxiedHttpClientFactory clientFactory, MicrosoftAzureEncryptionService microsoftAzureEncryptionService) {
    super(microsoftAzureEncryptionService);
    this.clientFactory = clientFactory;
  }

  @Override
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<GptChatParticipant> request) {
    List<BaseChatMessage<GptChatParticipant>> chatMessages = request.getConversation().getMessages();
    // Each role comes from the sender's participant name, so GptType.USER gives "user"; the
    // recipient is not sent.
    List<Map<String, String>> listMessages = chatMessages.stream().map(message -> {
      Map<String, String> messageMap = new HashMap<>();
      messageMap.put("role", message.getFrom().getChatParticipantName());
      messageMap.put("content", message.getText());
      return messageMap;
    }).collect(Collectors.toList());

    // The endpoint always comes from the admin console, never from the request's copilot.
    String endpoint = getAzureEndpointFromAdminConsole();
    String jsonBody = buildJsonBody(request.getCopilot(), listMessages);

    try {
      // Both the client and the response are closed when the block is left, including when
      // throwEndpointError throws.
      try (CloseableHttpClient httpClient = clientFactory.get(endpoint);
           CloseableHttpResponse response = issuePost(endpoint, httpClient, jsonBody)) {
        // Only a 200 body is parsed; any other status throws the endpoint's error.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
          throwEndpointError(response);
        }
        // request.getTo() becomes the recipient of the reply; a null parsed message gives a null
        // result.
        return prepareChatCompletionResult(parseChatCompletionContent(response), request.getTo());
      }
    } catch (IOException | URISyntaxException e) {
      // Errors from building the URI or executing the post are logged and rethrown unchecked;
      // ExpressionRuntimeException from throwEndpointError is not caught here and passes through.
      LOG.error("There was an error connecting to the GPT endpoint.", e);
      throw new RuntimeException(e);
    }
  }

  private CloseableHttpResponse issuePost(String endpoint, CloseableHttpClient httpClient, String bodyJson) throws URISyntaxException, IOException {
    return issuePost(endpoint, httpClient, null, bodyJson);
  }

  // A null apiKey falls back to the key configured in the admin console.
  CloseableHttpResponse issuePost(String endpoint, CloseableHttpClient httpClient, String apiKey, String bodyJson) throws URISyntaxException, IOException {
    // URIBuilder parses the endpoint string, so a malformed one raises URISyntaxException before
    // anything is sent.
    URI uri = new URIBuilder(endpoint).build();
    HttpPost request = new HttpPost(uri);
    addHeaders(request::setHeader, apiKey);

    // With a null body the POST is sent without an entity.
    if (bodyJson != null) {
      request.setEntity(new StringEntity(bodyJson, ContentType.APPLICATION_JSON));
    }
    return httpClient.execute(request);
  }

  /**
   * Gson yields null for a null or empty body, and that null flows on to a null result; otherwise
   * the message of the first choice is taken.
   */
  private CopilotResponseMessage parseChatCompletionContent(CloseableHttpResponse response) throws IOException {
    CopilotResponse copilotResponse = parseChatCompletionResponse(response);
    if (copilotResponse == null) { return null; }

    return copilotResponse.choices.get(0).message;
  }

  private CopilotResponse parseChatCompletionResponse(CloseableHttpResponse response) throws IOException {
    // A new Gson is made on each call; the entity is read through getEntityString, so a read
    // failure also ends in null.
    return new Gson().fromJson(getEntityString(response), CopilotResponse.class);
  }

  private CopilotSendResult prepareChatCompletionResult(CopilotResponseMessage responseMessage, ChatParticipant to) {
    if (responseMessage == null) { return null; }

    ChatMessage chatMessage = new ChatMessage.Builder()
      .to(to)
      // GPT names the LLM "assistant" (GptType.LLM); the other roles share the generic names.
      .from(GptChatParticipant.GptType.LLM.getChatParticipantName().equalsIgnoreCase(responseMessage.role)
          ? ChatParticipant.LLM : ChatParticipant.fromString(responseMessage.role))
      .text(responseMessage.content)
      .build();

    return new CopilotSendResult.Builder().chatMessage(chatMessage).build();
  }

  @Override
  public String determineHighestSupportedModel() {
    return determineHighestSupportedModel(getAzureEndpointFromAdminConsole(), getAzureApiKeyFromAdminConsole());
  }

  public String determineHighestSupportedModel(String endpoint, String apiKey) {
    // Passing throwEndpointError means any non-200 reply throws with the endpoint's body before a
    // model name can come back.
    String responseModel = sendTestChatCompletionAndReturnModel(endpoint, apiKey, this::throwEndpointError);
    GptModels modelEnum = GptModels.fromString(responseModel);

    // A name GptModels.fromString does not recognize raises an "Unsupported model" error with code
    // 500 instead of being returned.
    if (modelEnum != null) {
      return responseModel;
    }

    throw getExpressionRuntimeExceptionWithIsolatedMessage(String.format(JSON_RESPONSE_FORMAT_STRING, "Unsupported model", HttpStatus.SC_INTERNAL_SERVER_ERROR));
  }

  /**
   * Returns null for a null response, a missing entity or a read failure, so callers can
   * substitute a body they build themselves.
   */
  private String getEntityString(CloseableHttpResponse response) {
    HttpEntity entity = (response == null) ? null : response.getEntity();
    try {
      if (entity == null) {
        return null;
      } else {
        return EntityUtils.toString(entity);
      }
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * failureHandler runs on a non-200 status while the response is still open; if it returns
   * normally, this method returns null.
   */
  private String sendTestChatCompletionAndReturnModel(String endpoint, String apiKey, Consumer<CloseableHttpResponse> failureHandler) {
    try {
      try (CloseableHttpClient httpClient = clientFactory.get(endpoint)) {
        try (CloseableHttpResponse response = issuePost(endpoint, httpClient, apiKey, GPT_TEST_MESSAGE_JSON)) {
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            CopilotResponse responseObject = parseChatCompletionResponse(response);

            return responseObject.model;
          }

          if (failureHandler != null) {
            failureHandler.accept(response);
          }
        }
        return null;
      }
    } catch(IOException | URISyntaxException e) {
      LOG.error("There was an error connecting to the GPT endpoint.", e);
      // Double quotes are removed from the exception text so it fits inside the quoted message
      // field of the template.
      throw getExpressionRuntimeExceptionWithIsolatedMessage(String.format(JSON_RESPONSE_FORMAT_STRING, e.toString().replace("\"", ""), HttpStatus.SC_INTERNAL_SERVER_ERROR));
    }
  }

  /**
   * Always throws. It prefers the endpoint's own body; when none can be read, it builds one from
   * the status, so a 429 with reason "Too Many Requests" gives that message with code 429.
   */
  private void throwEndpointError(CloseableHttpResponse response) {
    String responseResult = getEntityString(response);

    if (responseResult == null) {
      responseResult = String.format(JSON_RESPONSE_FORMAT_STRING, response.getStatusLine().getReasonPhrase(), response.getStatusLine().getStatusCode());
    }

    LOG.error(String.format("The GPT endpoint answered with an error: %s", responseResult));
    throw getExpressionRuntimeExceptionWithIsolatedMessage(responseResult);
  }

  /**
   * The message travels as the message of a plain Exception passed in as the cause.
   */
  private ExpressionRuntimeException getExpressionRuntimeExceptionWithIsolatedMessage(String message) {
    return new ExpressionRuntimeException(new Exception(message));
  }

  /**
   * Model is the copilot model's toString and temperature is the copilot's value; stream is fixed
   * to false because the reply is parsed as a single JSON object.
   */
  private String buildJsonBody(Copilot copilot, List<Map<String, String>> messages) {
    Map<String, Object> bodyMap = new HashMap<>();
    bodyMap.put("model", copilot.getModel().toString());
    bodyMap.put("messages", messages);
    bodyMap.put("temperature", copilot.getTemperature());
    bodyMap.put("stream", false);

    return new Gson().toJson(bodyMap);
  }
}
