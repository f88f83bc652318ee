/*
 * Checks whether a message fits in the model's token window before it is sent. It returns a
 * user-facing text when the message does not fit, and an empty string when it does.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

import java.util.Map;

public class GptMessageValidator implements CopilotMessageValidator {
  @Override
  public String validateMessage(
    Copilot copilot,
    String message,
    Map<String, String> conversationContext,
    int tokenCount
  ) {
    CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();
    String systemPrompt;

    try {
      // A failure to generate the prompt is rethrown unchecked.
      systemPrompt = copilot.getPromptFactory().generatePrompt(conversationContext);
    } catch (CopilotPromptException e) {
      throw new RuntimeException(e);
    }

    int systemPromptTokenCount = tokenCounter.getTokenCount(systemPrompt);
    int messageToSendTokenCount = tokenCounter.getTokenCount(message);
    int modelMaxTokenCount = copilot.getModel().getMaxToken();
    // 200 tokens are kept free below the model maximum. With a 4096 maximum, safeMax is 3896, so a
    // 3000-token history plus a 900-token message totals 3900 and is refused.
    int threshold = 200;
    int safeMax = modelMaxTokenCount - threshold;

    // The system prompt is checked first, so an oversize prompt gets the report message even when
    // the message is also too long.
    if (systemPromptTokenCount >= safeMax) {
      return "Sorry, this report was too large to analyze. Remove fields or add filters, then try again.";
    } else if (messageToSendTokenCount >= safeMax
      || tokenCount + messageToSendTokenCount >= safeMax) {
      return "It seems our conversation has reached its limit for this session. If you have more questions about your report, start a new session.";
    }

    return "";
  }


}
