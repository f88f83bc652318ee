package com.talsatra.copilot.consumer.configuration;

import java.util.List;

/**
 * Interface that defines common functions needed to determine which region we are in and which
 * bedrock regions are supported.
 */
public interface RegionConfiguration {
    /**
     * Regions are exchanged as plain strings, not SDK Region values.
     */
    String getCurrentBedrockRegion();

    List<String> getSupportedBedrockRegions();

    List<String> getConfiguredRegions();
}
