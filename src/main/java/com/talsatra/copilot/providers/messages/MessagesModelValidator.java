package com.talsatra.copilot.providers.messages;

import java.util.Set;

/**
 * Matches by substring and is case-sensitive. For example, an identifier containing
 * "claude-3-sonnet" is accepted, but "Sonnet" is not.
 */
public class MessagesModelValidator {
  private static final Set<String> MODELS_SUPPORTED_BY_MESSAGES = Set.of("sonnet", "haiku", "opus", "claude-v2", "claude-instant-v1");

  /**
   * Returns true if a provided model identifier is supported by Messages
   *
   * @param modelArn model identifier, or a string containing a model identifier
   * @return true if the model is supported by Messages
   */
  public boolean validateModel(String modelArn) {
    for (String model : MODELS_SUPPORTED_BY_MESSAGES) {
      if (modelArn.contains(model)) {
        return true;
      }
    }

    return false;
  }
}
