package com.talsatra.copilot.consumer.bridge;

import software.amazon.awssdk.regions.Region;

/**
 * Provides the default region for Bedrock requests.
 */
public interface CopilotRegionProvider {

    /**
     * Returns the default {@link Region} to be used when calling Bedrock.
     *
     * @return Default region for Bedrock requests.
     */
    Region getDefaultBedrockRegion();
}
