package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.providers.CopilotDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A fluent API for constructing immutable {@link CopilotRegistryConfiguration} objects in a readable way.
 */
public class CopilotRegistryConfigurationBuilder {
    private final List<CopilotDto> copilots;

    public CopilotRegistryConfigurationBuilder() {
        copilots = new ArrayList<>();
    }

    /** @return A new, empty {@link CopilotRegistryConfigurationBuilder}. */
    public static CopilotRegistryConfigurationBuilder create() {
        return new CopilotRegistryConfigurationBuilder();
    }

    /**
     * Configuration and temperature go through Optional.of, so a null for either throws
     * NullPointerException. promptTemplateKeys may be null.
     */
    public CopilotRegistryConfigurationBuilder addCopilot(String copilotUrn, String modelType, Map<String, Object> configuration, Float temperature, List<String> promptTemplateKeys) {
        CopilotDto copilot = new CopilotDto.Builder().copilotUrn(copilotUrn).modelType(modelType).configuration(Optional.of(configuration)).temperature(Optional.of(temperature)).promptTemplateKeys(Optional.ofNullable(promptTemplateKeys)).build();
        copilots.add(copilot);
        return this;
    }

    /** @return A new {@link CopilotRegistryConfiguration} with the provided settings. */
    public CopilotRegistryConfiguration build() {
        // The configuration copies the list, so later addCopilot calls do not change
        // configurations already built.
        return new ImmutableCopilotRegistryConfiguration(copilots);
    }
}
