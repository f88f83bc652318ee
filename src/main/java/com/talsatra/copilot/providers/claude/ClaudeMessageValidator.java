package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;

import java.util.Map;

public class ClaudeMessageValidator implements CopilotMessageValidator {

  /**
   * Validates that a Copilot message does not take up more tokens than what is allowed by the
   * model's max token size.
   *
   * @param copilot    Details used by Copilot to generate the context
   * @param message    the message to include as part of the request payload
   * @param context    the context to include as part of the request payload
   * @param tokenCount the number of tokens already used, added to the tokens of the message
   * @return a string containing an error message or empty if there was no error
   */
  @Override
  public String validateMessage(Copilot copilot, String message,
    Map<String, String> context,
    int tokenCount) {
    CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();
    String contextPrompt = null;
    try {
      contextPrompt = copilot.getPromptFactory()
        .generatePrompt(context);
    } catch (CopilotPromptException e) {
      // A prompt failure is wrapped unchecked, so the caller gets an exception rather than an
      // error string.
      throw new RuntimeException(e);
    }
    int numContextTokens = tokenCounter.getTokenCount(contextPrompt);
    int numInputMessageTokens = tokenCounter.getTokenCount(message);

    int maxToken = copilot.getModel().getMaxToken();
    // Reserves 200 tokens below the model limit. For example, claude-instant's 100000 gives
    // safeMaxTokens of 99800.
    int threshold = 200;
    int safeMaxTokens = maxToken - threshold;

    // The context is checked first. An oversized report yields the report message even when the
    // input message is also too large.
    if (numContextTokens >= safeMaxTokens) {
      return "Sorry, this report was too large to analyze. Remove fields or add filters, then try again.";
    } else if (numInputMessageTokens >= safeMaxTokens ||
      tokenCount + numInputMessageTokens >= safeMaxTokens) {
      return "It seems our conversation has reached its limit for this session. If you have more questions about your report, start a new session.";
    }
    // An empty string means the message passed; callers test for emptiness, not null.
    return "";
  }
}
