/*
 * Checks whether a message fits within the model's token limit, returning a user-facing refusal
 * text when it does not and an empty string when it fits.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

import java.util.Map;

public class ConverseMessageValidator implements CopilotMessageValidator {
  @Override
  public String validateMessage(Copilot copilot, String message, Map<String, String> context, int tokenCount) {
    CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();
    String systemPrompt = null;
    // A prompt generation failure is rethrown unchecked, so callers get a RuntimeException instead
    // of a refusal text.
    try {
      systemPrompt = copilot.getPromptFactory().generatePrompt(context);
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }
    int systemPromptTokenCount = tokenCounter.getTokenCount(systemPrompt);
    int messageToSendTokenCount = tokenCounter.getTokenCount(message);
    int modelMaxTokenCount = copilot.getModel().getMaxToken();
    int threshold = 200;

    int safeMax = modelMaxTokenCount-threshold;
    // The limit keeps 200 tokens in reserve, so a 200000 maximum gives safeMax 199800. The system
    // prompt is checked first, then the message alone, then the message added to tokenCount. For
    // example, a tokenCount of 199000 plus a 900-token message gives 199900, which returns the
    // second text.
    if (systemPromptTokenCount >= safeMax) {
      return "Sorry, this report was too large to analyze. Remove fields or add filters, then try again.";
    } else if (messageToSendTokenCount >= safeMax || tokenCount + messageToSendTokenCount >= safeMax) {
      return "It seems our conversation has reached its limit for this session. If you have more questions about your report, start a new session.";
    }
    return "";
  }
}
