/*
 * Carries a newly loaded registry configuration to handlers of the configuration-updated event;
 * the YAML source builds one after each successful reload, holding the same configuration it has
 * just cached.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

public class CopilotRegistryConfigurationUpdatedEventArgs {
    private final CopilotRegistryConfiguration copilotRegistryConfiguration;

    public CopilotRegistryConfigurationUpdatedEventArgs(CopilotRegistryConfiguration copilotRegistryConfiguration) {
        this.copilotRegistryConfiguration = copilotRegistryConfiguration;
    }

    public CopilotRegistryConfiguration getCopilotRegistryConfiguration() {
        return copilotRegistryConfiguration;
    }
}
