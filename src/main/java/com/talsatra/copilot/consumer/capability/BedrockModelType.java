package com.talsatra.copilot.consumer.capability;

/**
 * An enum representing the types of Bedrock models. Exhaustive but not complete. If you wish to
 * use a model not yet represented here, please add it to this enum.
 */
public enum BedrockModelType {
  CLAUDE_ONE_INSTANT("anthropic.claude-instant-v1"),
  CLAUDE_TWO("anthropic.claude-v2"),
  CLAUDE_TWO_ONE("anthropic.claude-v2:1"),
  CLAUDE_THREE_SONNET("anthropic.claude-3-sonnet-20240229-v1:0"),
  CLAUDE_THREE_FIVE_SONNET("anthropic.claude-3-5-sonnet-20240620-v1:0"),
  CLAUDE_THREE_HAIKU("anthropic.claude-3-haiku-20240307-v1:0"),
  CLAUDE_THREE_OPUS("anthropic.claude-3-opus-20240229-v1:0");

    /**
     * IDs must stay distinct across constants, since fromModelId returns the first match.
     */
    private final String modelId;

    BedrockModelType(final String modelId) {
      this.modelId = modelId;
    }

    public String getModelId() {
        return this.modelId;
    }

    /**
     * Retrieves the corresponding BedrockModelType enum constant based on the provided model ID.
     *
     * @param modelId The model ID to match with the corresponding
     *     BedrockModelType.
     * @return The BedrockModelType enum constant that has the matching model ID.
     * @throws IllegalArgumentException if no match is found.
     */
    public static BedrockModelType fromModelId(final String modelId) {
      // Exact, case-sensitive match on the whole ID, so "anthropic.claude-v2:1" gives
      // CLAUDE_TWO_ONE, never CLAUDE_TWO. A null or unknown ID reaches the exception.
      for (BedrockModelType type : BedrockModelType.values()) {
        if (type.getModelId().equals(modelId)) {
          return type;
        }
      }
      throw new IllegalArgumentException("No enum constant for modelId: " + modelId);
    }
}
