package com.talsatra.copilot.consumer.capability;

import software.amazon.awssdk.regions.Region;

/**
 * This interface enables mapping between a given LLM Endpoint and a set of capabilities provided by
 * {@link ModelCapabilities}.
 *
 */
public interface ModelCapabilitySupport {
  /**
   * This interface defines the logic determining an LLM Endpoint has the proper capabilities for an operation
   * where it is being utilized.
   *
   * @param modelType the model type, such as CLAUDE_TWO
   * @param bedrockRegion the bedrock region such as us-west-2
   * @param expectedCapabilities a {@link ModelCapabilities} object representing the group of
   *     capabilities needed for a given inference request
   * @return a flag indicating whether the model can be used for a given request.
   */
  boolean isSupported(
      BedrockModelType modelType, Region bedrockRegion, ModelCapabilities expectedCapabilities);
}
