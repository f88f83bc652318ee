/*
 * Answers a Claude-typed conversation synchronously by turning it into one text prompt and calling
 * the language-model rest client with the fixed CLAUDE_INSTANT id. It first writes HISTORY and
 * QUESTION strings into the conversation's context, then has the copilot's prompt factory render
 * that context. It sends the prompt with the copilot's temperature and wraps the model output as a
 * message from the LLM to the request's target. An error response becomes a fixed apology message,
 * while prompt and URI failures become RuntimeExceptions.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.appiancorp.calllanguagemodel.api.CallLanguageModelRestClient;
import com.appiancorp.calllanguagemodel.models.LanguageModelId;
import com.appiancorp.calllanguagemodel.models.LanguageModelRequest;
import com.appiancorp.calllanguagemodel.models.LanguageModelResponse;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ClaudeCopilotClient implements CopilotClient<ClaudeChatParticipant> {
  private static final Logger LOG = Logger.getLogger(ClaudeCopilotClient.class);

  private final CallLanguageModelRestClient languageModelRestClient;

  public ClaudeCopilotClient(CallLanguageModelRestClient languageModelRestClient) {
    this.languageModelRestClient = languageModelRestClient;
  }

  /**
   * Claude completion model implementation that sends a request to the completion api and
   * returns the response as a CopilotSendResult
   *
   * @param sendRequest request containing target chat participant, copilot and conversation
   * @return a CopilotSendResult
   */
  public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<ClaudeChatParticipant> sendRequest) {
    // Created once with sender and recipient set; each exit path adds only its own text, either
    // the apology or the model output.
    ChatMessage.Builder chatMessageBuilder = new ChatMessage.Builder().from(ChatParticipant.LLM).to(sendRequest.getTo());
    Copilot copilot = sendRequest.getCopilot();
    IConversation<ClaudeChatParticipant> conversation = sendRequest.getConversation();

    // Both updates must run before generatePrompt, which receives only the context map. Skipping
    // either leaves that key stale or absent in what the factory sees.
    conversation = updateHistory(conversation);
    conversation = updateQuestion(conversation);

    String prompt = "";
    try {
      prompt = copilot.getPromptFactory().generatePrompt(conversation.getContext());
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }
    float temperature = copilot.getTemperature();

    LanguageModelRequest req = new LanguageModelRequest(prompt, 1000, temperature);

    try {
      LanguageModelResponse resp = languageModelRestClient.callLanguageModel(LanguageModelId.CLAUDE_INSTANT, req);

      // An error response is not thrown. The raw output is logged, and the caller gets a normal
      // result whose text is the fixed apology.
      if (resp.hasError()) {
        LOG.warn("Response contained an error: " + resp.getModelOutput());
        String errorMessage = "I had some trouble answering your question. Try again later, or contact your administrator if the problem persists.";
        ChatMessage errorChatMessage = chatMessageBuilder.text(errorMessage).build();
        return new CopilotSendResult.Builder().chatMessage(errorChatMessage).build();
      }

      ChatMessage chatMessage = chatMessageBuilder.text(resp.getModelOutput()).build();
      return new CopilotSendResult.Builder().chatMessage(chatMessage).build();

    } catch (URISyntaxException e) {
      // The URISyntaxException is not attached as the cause, so only this message reaches callers.
      throw new RuntimeException("Exception calling LLM.");
    }
  }

  @Override
  public String determineHighestSupportedModel() {
    // Returns a constant without any remote call, so the answer never depends on what the service
    // actually offers.
    return ClaudeModels.CLAUDE_INSTANT.toString();
  }

  private IConversation<ClaudeChatParticipant> updateHistory(IConversation<ClaudeChatParticipant> conversation) {
    List<BaseChatMessage<ClaudeChatParticipant>> chatHistory = conversation.getChatHistory();
    String historyString = "";

    for (BaseChatMessage<ClaudeChatParticipant> message: chatHistory) {
      String role = message.getFrom().getChatParticipantName();
      String content = message.getText();
      if (Objects.nonNull(role) && Objects.nonNull(content)) {
        // Messages with a null label or text are skipped. For example, "Human" saying "hi" then
        // "Assistant" saying "hello" yields "Human: \n\nhi\n\nAssistant: \n\nhello\n\n".
        historyString = historyString.concat(role).concat(": ").concat("\n\n").concat(content).concat("\n\n");
      }
    }
    return conversation.updateContext("HISTORY", historyString);
  }

  private IConversation<ClaudeChatParticipant> updateQuestion(IConversation<ClaudeChatParticipant> conversation) {
    BaseChatMessage<ClaudeChatParticipant> question = conversation.getQuestion();
    // Unlike history, there is no null check here. A missing question throws
    // NoSuchElementException from getQuestion, and null text makes concat throw
    // NullPointerException. For example, "Human" asking "why" gives "Human: \n\nwhy".
    String questionString = question.getFrom().getChatParticipantName().concat(": \n\n").concat(question.getText());
    return conversation.updateContext("QUESTION", questionString);
  }
}
