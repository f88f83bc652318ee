/*
 * Looks up one copilot description by its copilot id, empty when none matches.
 */
package com.talsatra.copilot.registry;

import com.talsatra.copilot.providers.CopilotDto;

import java.util.Optional;

public interface CopilotDtoSelector {
    Optional<CopilotDto> select(String copilotId);
}
