/*
 * Supplies the copilot descriptions that a registry serves lookups from.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.providers.CopilotDto;

public interface CopilotRegistryConfiguration {
    Iterable<CopilotDto> getCopilots();
}
