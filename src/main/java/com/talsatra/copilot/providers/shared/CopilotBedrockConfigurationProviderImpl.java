/*
 * Turns the chat-copilot default region into an AWS SDK Region through Region.of, passing no
 * fallback, so an unset or blank key yields the unsupported-region placeholder.
 */
package com.talsatra.copilot.providers.shared;

import java.util.Optional;

import software.amazon.awssdk.regions.Region;

public class CopilotBedrockConfigurationProviderImpl implements CopilotBedrockConfigurationProvider {

  private final CopilotBedrockClientConfiguration clientConfiguration;

  public CopilotBedrockConfigurationProviderImpl(CopilotBedrockClientConfiguration clientConfiguration) {
    this.clientConfiguration = clientConfiguration;
  }

  @Override
  public Region getDefaultCopilotChosenRegion() {
    return Region.of(clientConfiguration.getDefaultCopilotChosenRegion(Optional.empty()));
  }
}
