/*
 * Chooses which copilot to use by walking candidate ids in priority order and returning the first
 * whose model has capabilities registered for the default Bedrock region. For each id, the copilot
 * registry supplies the model type and the Bedrock configuration supplies the region. The
 * capability registry then decides whether that model is supported there. Candidates whose lookup
 * throws are logged and skipped, and the result is null when none qualify.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.consumer.capability.BedrockModelType;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotIdPicker;
import com.talsatra.copilot.providers.shared.CopilotBedrockClientConfiguration;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.capability.CapabilityRegistry;

import java.util.Iterator;
import java.util.Optional;

import org.apache.log4j.Logger;

import software.amazon.awssdk.regions.Region;

public  class CopilotIdPickerImpl implements CopilotIdPicker {

  private static final Logger LOG = Logger.getLogger(CopilotIdPickerImpl.class);
  private CopilotRegistry copilotRegistry;
  private CapabilityRegistry regionModelCapabilityRegistry;
  private CopilotBedrockClientConfiguration copilotBedrockClientConfiguration;

  public CopilotIdPickerImpl(
    CopilotRegistry copilotRegistry,
    CapabilityRegistry regionModelCapabilityRegistry,
    CopilotBedrockClientConfiguration copilotBedrockClientConfiguration) {

    this.copilotRegistry = copilotRegistry;
    this.regionModelCapabilityRegistry = regionModelCapabilityRegistry;
    this.copilotBedrockClientConfiguration = copilotBedrockClientConfiguration;
  }

  /**
   * Returns the first supported copilotId when iterating through the prioritized copilot ids.
   * Returns null if no copilots are supported.
   *
   * @param prioritizedCopilotIds: the copilot ids in order of priority
   * @return the chosen copilot id, or null
   */
  @Override
  public String pickSupportedCopilotId(Iterable<String> prioritizedCopilotIds) {

    // A null iterable returns null at once; an empty one returns null because the loop body never
    // runs.
    if (prioritizedCopilotIds == null) {
      return null;
    }

    String chosenCopilotId = null;
    Iterator<String> copilotIds = prioritizedCopilotIds.iterator();
    // Set once any candidate is found unsupported, so the info log marks that the chosen id was
    // not the first one tried; a candidate skipped by an exception does not set it.
    boolean isFallback = false;

    // The loop stops at the first supported id, so lower-priority ids are never looked up.
    while (copilotIds.hasNext() && chosenCopilotId == null) {
      String copilotId = copilotIds.next();
      try {
        CopilotDto copilotDto = copilotRegistry.fromId(copilotId);
        BedrockModelType currentModel = BedrockModelType.fromModelId(
            copilotDto.getModelType());

          // The region is read again for each candidate, with no explicit preference passed.
          Region currentRegion = Region.of(this.copilotBedrockClientConfiguration.getDefaultCopilotChosenRegion(Optional.empty()));
          ModelCapabilities supportedCapabilities = regionModelCapabilityRegistry.getCapabilities(
            currentModel, currentRegion);

          // choose the first supported copilot, starting from the highest priority
          if (supportedCapabilities != null) {
            chosenCopilotId = copilotId;
          } else {
            isFallback = true;
          }
      } catch (Exception e) {
        LOG.warn(
          "Exception while checking compatibility for " + copilotId + ". Skipping to next candidate.", e);
      }
    }

    if (isFallback) {
      LOG.info("Fallback copilot id chosen: " + chosenCopilotId);
    }

    return chosenCopilotId;
  }
}
