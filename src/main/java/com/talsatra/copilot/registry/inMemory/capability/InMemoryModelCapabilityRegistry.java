package com.talsatra.copilot.registry.inMemory.capability;

import com.talsatra.copilot.consumer.capability.BedrockModelType;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;
import com.talsatra.copilot.registry.capability.CapabilityRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.amazon.awssdk.regions.Region;

/**
 * Capability registry holding a fixed set of model capabilities per AWS region in memory.
 */
public class InMemoryModelCapabilityRegistry implements CapabilityRegistry {
  /**
   * Context window sizes passed to maxInputContextWindow. Each name gives the value, e.g.
   * EIGHTEEN_K is 18,000.
   */
  private static final int EIGHTEEN_K = 18_000;
  private static final int TWENTY_EIGHT_K = 28_000;
  private static final int FORTY_EIGHT_K = 48_000;
  private static final int ONE_HUNDRED_K = 100_000;
  private static final int TWO_HUNDRED_K = 200_000;

  /**
   * Model to region to capabilities. Filled only in the constructor and only read afterwards, so
   * plain HashMaps serve without locking.
   */
  private final Map<BedrockModelType, Map<Region, ModelCapabilities>> modelCapabilitiesMap = new HashMap<>();

  public InMemoryModelCapabilityRegistry() {
    registerAllModels();
  }

  @Override
  public ModelCapabilities getCapabilities(BedrockModelType modelType, Region awsRegion) {
    Map<Region, ModelCapabilities> regionCapabilities = modelCapabilitiesMap.get(modelType);
    return regionCapabilities == null ? null : regionCapabilities.get(awsRegion);
  }

  private void registerCapabilities(BedrockModelType modelType, Region awsRegion, ModelCapabilities capabilities) {
    // A second entry for the same model and region replaces the first.
    modelCapabilitiesMap.computeIfAbsent(modelType, k -> new HashMap<>()).put(awsRegion, capabilities);
  }

  /**
   * Regions missing from the list stay unregistered and resolve to null.
   */
  private void registerModelCapabilities(BedrockModelType bedrockModelType, List<RegionCapability> regionCapabilities) {
    for (RegionCapability regionCapability : regionCapabilities) {
      ModelCapabilities capabilities = ModelCapabilities.builder()
        .maxInputContextWindow(regionCapability.getContextWindowSize())
        .isGated(regionCapability.isGated())
        .build();
      registerCapabilities(bedrockModelType, regionCapability.getAwsRegion(), capabilities);
    }
  }

  /**
   * Map.of throws IllegalArgumentException on a duplicate model key, so each model appears once.
   * Map.of also takes at most ten literal pairs; beyond that, Map.ofEntries is needed.
   */
  private void registerAllModels() {
    // Context window size and gating per model and region.
    Map<BedrockModelType, List<RegionCapability>> modelsCapabilities = Map.of(
        BedrockModelType.CLAUDE_ONE_INSTANT, List.of(
            new RegionCapability(Region.US_EAST_1, ONE_HUNDRED_K), // 100 K, not gated
            new RegionCapability(Region.US_WEST_2, ONE_HUNDRED_K), // 100 k, not gated
            new RegionCapability(Region.AP_SOUTHEAST_1, EIGHTEEN_K, true), // 18 k, gated
            new RegionCapability(Region.AP_NORTHEAST_1, EIGHTEEN_K), // 18 k, not gated
            new RegionCapability(Region.EU_CENTRAL_1, ONE_HUNDRED_K), // 100 k, not gated
            new RegionCapability(Region.EU_WEST_1, ONE_HUNDRED_K, true) // 100 k, gated
        ),
        BedrockModelType.CLAUDE_TWO, List.of(
            new RegionCapability(Region.US_EAST_1, ONE_HUNDRED_K), // 100 K, not gated
            new RegionCapability(Region.US_WEST_2, ONE_HUNDRED_K), // 100 k, not gated
            new RegionCapability(Region.AP_SOUTHEAST_1, EIGHTEEN_K, true), // 18 k, gated
            new RegionCapability(Region.EU_CENTRAL_1, EIGHTEEN_K) // 18 k, not gated
        ),
        BedrockModelType.CLAUDE_TWO_ONE, List.of(
            new RegionCapability(Region.US_EAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.US_WEST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_NORTHEAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.EU_CENTRAL_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.EU_WEST_1, TWO_HUNDRED_K, true) // 200 K, gated
        ),
        BedrockModelType.CLAUDE_THREE_SONNET, List.of(
            new RegionCapability(Region.US_EAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.US_WEST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_SOUTH_1, TWENTY_EIGHT_K), // 28 K, not gated
            new RegionCapability(Region.AP_SOUTHEAST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.CA_CENTRAL_1, TWENTY_EIGHT_K), // 28 K, not gated
            new RegionCapability(Region.EU_CENTRAL_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.EU_WEST_1, TWENTY_EIGHT_K, true), // 28 K, gated
            new RegionCapability(Region.EU_WEST_2, TWENTY_EIGHT_K), // 28 K, not gated
            new RegionCapability(Region.EU_WEST_3, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.SA_EAST_1, TWENTY_EIGHT_K) //  28 K, not gated
        ),
        BedrockModelType.CLAUDE_THREE_FIVE_SONNET, List.of(
            new RegionCapability(Region.US_EAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.US_WEST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_SOUTHEAST_1, TWO_HUNDRED_K, true), // 200 K, gated
            new RegionCapability(Region.AP_NORTHEAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.EU_CENTRAL_1, TWO_HUNDRED_K) // 200 K, not gated
        ),
        BedrockModelType.CLAUDE_THREE_HAIKU, List.of(
            new RegionCapability(Region.US_EAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.US_WEST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_SOUTH_1, FORTY_EIGHT_K), // 48 K, not gated
            new RegionCapability(Region.AP_SOUTHEAST_1, TWO_HUNDRED_K, true), // 200 K, gated
            new RegionCapability(Region.AP_SOUTHEAST_2, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_NORTHEAST_1, TWO_HUNDRED_K), // 200 K, not gated
            new RegionCapability(Region.AP_NORTHEAST_2, TWO_HUNDRED_K), // 200k, not gated
            new RegionCapability(Region.CA_CENTRAL_1, FORTY_EIGHT_K), // 48k, not gated
            new RegionCapability(Region.EU_CENTRAL_1, TWO_HUNDRED_K), // 200k, not gated
            new RegionCapability(Region.EU_WEST_1, FORTY_EIGHT_K, true), // 48k, gated
            new RegionCapability(Region.EU_WEST_2, FORTY_EIGHT_K), // 48k, not gated
            new RegionCapability(Region.EU_WEST_3, TWO_HUNDRED_K), // 200k, not gated
            new RegionCapability(Region.SA_EAST_1, FORTY_EIGHT_K) // 48k, not gated
        ),
        BedrockModelType.CLAUDE_THREE_OPUS, List.of(
            new RegionCapability(Region.US_WEST_2, TWO_HUNDRED_K) // 200 K, not gated
        )
    );

    // now the data is defined, we can register it.
    modelsCapabilities.forEach(this::registerModelCapabilities);
  }

  /**
   * This class is used to represent the capabilities of a model in a specific AWS region.
   */
  private static class RegionCapability {
    private final Region awsRegion;
    private final int contextWindowSize;
    private final boolean isGated;

    /**
     * The two-argument constructor defaults isGated to false.
     */
    public RegionCapability(Region awsRegion, int contextWindowSize, boolean isGated) {
      this.awsRegion = awsRegion;
      this.contextWindowSize = contextWindowSize;
      this.isGated = isGated;
    }

    public RegionCapability(Region awsRegion, int contextWindowSize) {
      this(awsRegion, contextWindowSize, false);
    }

    public Region getAwsRegion() {
      return awsRegion;
    }

    public int getContextWindowSize() {
      return contextWindowSize;
    }

    public boolean isGated() {
      return isGated;
    }
  }
}
