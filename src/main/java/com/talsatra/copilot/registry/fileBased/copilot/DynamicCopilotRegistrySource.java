package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.registry.fileBased.shared.watcher.Event;

/**
 * An extension of {@link CopilotRegistrySource} that implementations can use instead when the file may change while the
 * server is running (e.g., for the {@code CopilotRegistryYamlSource}).
 */
public interface DynamicCopilotRegistrySource extends CopilotRegistrySource, AutoCloseable {
    /**
     * Represents an event that is dispatched when a {@code CopilotRegistryConfiguration} is changed on disk. Subscribers
     * can use this to update a {@code FileBasedCopilotRegistry} to reflect the new values.
     */
    Event<CopilotRegistryConfigurationUpdatedEventArgs> registryConfigurationUpdated();

    /**
     * Starts watching for changes to the {@code CopilotRegistrySource} and dispatches
     * {@link #registryConfigurationUpdated()} when it changes.
     */
    void start();
}
