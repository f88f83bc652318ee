/*
 * Answers whether a model type offers a requested set of capabilities in an AWS region. It looks
 * up the registry's capabilities for that model and region and checks them against the request.
 */
package com.talsatra.copilot.consumer.capability;

import com.talsatra.copilot.registry.capability.CapabilityRegistry;

import java.util.Set;

import software.amazon.awssdk.regions.Region;

public class ModelCapabilitySupportImpl implements ModelCapabilitySupport {

  private final CapabilityRegistry capabilityRegistry;

  public ModelCapabilitySupportImpl(final CapabilityRegistry capabilityRegistry) {
    this.capabilityRegistry = capabilityRegistry;
  }

  @Override
  public boolean isSupported(
      BedrockModelType bedrockModelType, Region awsRegion, ModelCapabilities capabilities) {
    Region targetRegion = awsRegion;
    // Lookups for the two US_GOV regions use the US_EAST_1 entry instead. For example,
    // US_GOV_WEST_1 is checked against what the registry lists for US_EAST_1.
    Set<Region> govRegions = Set.of(Region.US_GOV_EAST_1, Region.US_GOV_WEST_1);
    if (govRegions.contains(awsRegion)) {
      targetRegion = Region.US_EAST_1;
    }
    ModelCapabilities supportedCapabilities =
        capabilityRegistry.getCapabilities(bedrockModelType, targetRegion);
    // A model with no registry entry for the target region counts as unsupported.
    if (supportedCapabilities == null) {
      return false;
    }
    return supportedCapabilities.hasCapabilities(capabilities);
  }
}
