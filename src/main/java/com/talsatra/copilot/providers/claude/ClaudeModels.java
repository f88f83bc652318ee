/*
 * Lists the supported Claude models with the name used to look them up and their maximum token
 * count. fromString and isValidModel match names case-insensitively, and toString returns the
 * lookup name.
 */
package com.talsatra.copilot.providers.claude;

public enum ClaudeModels {

  CLAUDE_INSTANT("claude-instant", 100000);

  private final String modelName;
  private final int maxTokenCount;

  ClaudeModels(String modelName, int maxTokenCount) {
    this.modelName = modelName;
    this.maxTokenCount = maxTokenCount;
  }

  public int getMaxTokenCount() {
    return this.maxTokenCount;
  }

  public static ClaudeModels fromString(String modelName) {
    for (ClaudeModels model : ClaudeModels.values()) {
      if (model.modelName.equalsIgnoreCase(modelName)) {
        return model;
      }
    }
    // An unknown or null name falls through the loop and gets null rather than an exception.
    return null;
  }

  public static boolean isValidModel(String modelName) {
    for (ClaudeModels model : ClaudeModels.values()) {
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
