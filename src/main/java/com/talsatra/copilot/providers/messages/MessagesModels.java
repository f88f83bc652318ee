/*
 * Maps known model name fragments to their maximum token counts. fromString finds a model inside a
 * longer identifier, while isValidModel requires an exact name.
 */
package com.talsatra.copilot.providers.messages;

public enum MessagesModels {
  OPUS("opus", 200000),
  SONNET("sonnet", 200000),
  HAIKU("haiku", 200000),
  /**
   * Must stay before CLAUDE2, because fromString takes the first match and "claude-v2:1" also
   * contains "claude-v2", which would give 100000.
   */
  CLAUDE21("claude-v2:1", 200000),
  CLAUDE2("claude-v2", 100000),
  INSTANT("instant-v1", 100000);

  private final String modelName;
  private final int maxTokenCount;

  MessagesModels(String modelName, int maxTokenCount) {
    this.modelName = modelName;
    this.maxTokenCount = maxTokenCount;
  }

  public int getMaxTokenCount() {
    return maxTokenCount;
  }

  public static MessagesModels fromString(String inputModelName) {
    if (inputModelName == null) {
      return null;
    }

    String sanitizedInput = inputModelName.toLowerCase();
    for (MessagesModels model : MessagesModels.values()) {
      if (sanitizedInput.contains(model.modelName)) {
        return model;
      }
    }

    return null;
  }

  /**
   * Exact, case-insensitive comparison with the short names, so "Sonnet" passes but a full
   * identifier containing it fails, unlike with fromString.
   */
  public static boolean isValidModel(String modelName) {
    for (MessagesModels model : MessagesModels.values()) {
      if (model.modelName.equalsIgnoreCase(modelName)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String toString() {
    return this.modelName;
  }
}
