/*
 * Serves copilot lookups by id from a snapshot taken from a registry source. At construction a
 * dynamic source gets this registry's update handler and is started, and then the current
 * configuration is read with get. Each update event replaces the snapshot with the new
 * configuration's copilots. Every lookup builds a selector over whichever snapshot is current at
 * call time.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.registry.CopilotDtoSelector;
import com.talsatra.copilot.registry.CopilotDtoSelectorImpl;
import com.talsatra.copilot.registry.CopilotRegistry;

public class FileBasedCopilotRegistry implements CopilotRegistry {
    private final CopilotRegistrySource source;
    /**
     * volatile so that a snapshot swapped in on the thread of an update event is seen by threads
     * calling fromId; the reference is replaced whole and never mutated.
     */
    private volatile Iterable<CopilotDto> currentCopilots;

    public FileBasedCopilotRegistry(CopilotRegistrySource source) {
        this.source = source;
        if (this.source instanceof DynamicCopilotRegistrySource) {
            DynamicCopilotRegistrySource dynamicSource = (DynamicCopilotRegistrySource)this.source;
            dynamicSource.registryConfigurationUpdated().addHandler(this::onConfigSourceUpdate);
            dynamicSource.start();
        }

        // Runs after start; with CopilotRegistryYamlSource, if a reload has already happened, get
        // returns that newer cached configuration.
        this.updateCopilots(this.source.get());
    }

    private void onConfigSourceUpdate(CopilotRegistryConfigurationUpdatedEventArgs args) {
        this.updateCopilots(args.getCopilotRegistryConfiguration());
    }

    private void updateCopilots(CopilotRegistryConfiguration config) {
        this.currentCopilots = config.getCopilots();
    }

    public CopilotDto fromId(String copilotId) {
        // The field is read once here, so a swap during the search does not change which snapshot
        // is scanned.
        CopilotDtoSelector selector = new CopilotDtoSelectorImpl(currentCopilots);
        // Throws NoSuchElementException when no copilot has the given id.
        return selector.select(copilotId).get();
    }
}
