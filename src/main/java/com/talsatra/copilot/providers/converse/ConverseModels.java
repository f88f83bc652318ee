package com.talsatra.copilot.providers.converse;

/**
 * Defines the different model types that are supported by the ConverseClient. Includes the maximum number of tokens
 * allowed by that model.
 */
public enum ConverseModels {
  /**
   * Declaration order matters for fromString: the first name contained in the input wins. An input
   * holding "claude-v2:1" maps to CLAUDE21 (200000) only because it is listed before CLAUDE2.
   */
  OPUS("opus", 200000),
  SONNET("sonnet", 200000),
  HAIKU("haiku", 200000),
  CLAUDE21("claude-v2:1", 200000),
  CLAUDE2("claude-v2", 100000),
  INSTANT("instant-v1",100000),
  ;

  /** Overall version of the model. */
  private final String modelName;
  /** Max number of tokens supported for this model type. */
  private final int maxTokenCount;

  ConverseModels(String modelName, int maxTokenCount) {
    this.modelName = modelName;
    this.maxTokenCount = maxTokenCount;
  }

  public int getMaxTokenCount() {
    return maxTokenCount;
  }

  /**
   * Returns the appropriate enum type given the input modelName.
   */
  public static ConverseModels fromString(String inputModelName) {
    if (inputModelName == null) {
      return null;
    }

    // Lowercasing makes the match case-insensitive, since every modelName here is already
    // lowercase.
    String sanitizedInput = inputModelName.toLowerCase(); // sanitize our input to be lowercase
    for (ConverseModels model : ConverseModels.values()) {
      if (sanitizedInput.contains(model.modelName)) {
        return model;
      }
    }
    return null;
  }

  /**
   * Checks if the given string represents a valid model
   */
  public static boolean isValidModel(String modelName) {
    // Unlike fromString, this needs an exact case-insensitive match. An identifier that merely
    // contains "sonnet" returns false here.
    for (ConverseModels model : ConverseModels.values()) {
      if (model.modelName.equalsIgnoreCase(modelName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return modelName;
  }
}
