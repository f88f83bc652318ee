package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

import java.util.Map;

/**
 * Checks a message against the model's context window. An empty string means the message may
 * proceed; any other value is the text to show the user instead.
 */
public class MessagesMessageValidator implements CopilotMessageValidator {
  public String validateMessage(Copilot copilot, String message, Map<String, String> conversationContext, int tokenCount) {

    CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();
    String systemPrompt = null;
    try {
      systemPrompt = copilot.getPromptFactory().generatePrompt(conversationContext);
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }
    int systemPromptTokenCount = tokenCounter.getTokenCount(systemPrompt);
    int messageToSendTokenCount = tokenCounter.getTokenCount(message);
    int modelMaxTokenCount = copilot.getModel().getMaxToken();

    // Just some magic buffer to ensure generation is possible even with very 'large' requests sent on the brink of a full context window
    int threshold = 200;

    // Subtract message threshold from model max tokens to leave room for completion
    int safeMax = modelMaxTokenCount - threshold;
    if (systemPromptTokenCount >= safeMax) { // First case: Systemprompt itself is too big
      return "Sorry, this report was too large to analyze. Remove fields or add filters, then try again.";
    } else if (messageToSendTokenCount >= safeMax || tokenCount + messageToSendTokenCount >= safeMax) { // Second case: The message is too big, or the message + conversation history is too big
      return "It seems our conversation has reached its limit for this session. If you have more questions about your report, start a new session.";
    } else {
      return ""; // if all clear, the empty string will keep going in the pipeline
    }
  }
}
