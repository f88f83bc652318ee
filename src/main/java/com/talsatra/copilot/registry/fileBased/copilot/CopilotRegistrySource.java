/*
 * Yields the registry configuration that a file-based registry takes its copilots from.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

public interface CopilotRegistrySource {
    CopilotRegistryConfiguration get() throws IllegalStateException;
}
