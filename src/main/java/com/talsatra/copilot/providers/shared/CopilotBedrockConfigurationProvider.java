package com.talsatra.copilot.providers.shared;

import software.amazon.awssdk.regions.Region;

/**
 * Region is the AWS SDK type, not a plain region string.
 */
public interface CopilotBedrockConfigurationProvider {
    /**
     * Returns the default AWS region chosen for Copilot.
     */
    Region getDefaultCopilotChosenRegion();
}
