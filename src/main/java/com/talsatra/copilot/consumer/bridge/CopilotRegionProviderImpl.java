package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.providers.shared.CopilotBedrockConfigurationProvider;

import software.amazon.awssdk.regions.Region;

/**
 * Implementation of a {@link CopilotRegionProvider} that reads region configuration from a CopilotBedrockConfigurationProvider
 */
public class CopilotRegionProviderImpl implements CopilotRegionProvider {

    private final CopilotBedrockConfigurationProvider configurationProvider;

    /**
     * Constructor
     * @param configurationProvider a configuration provider that provides the region
     */
    public CopilotRegionProviderImpl(CopilotBedrockConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Region getDefaultBedrockRegion() {
        return configurationProvider.getDefaultCopilotChosenRegion();
    }
}
