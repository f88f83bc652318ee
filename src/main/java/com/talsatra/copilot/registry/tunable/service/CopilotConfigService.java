package com.talsatra.copilot.registry.tunable.service;

import com.talsatra.copilot.registry.tunable.CopilotConfigDto;

/**
 * Service for supporting the tunable implementations of the prompt and registry
 */
public interface CopilotConfigService {
    void saveCopilotConfig(CopilotConfigDto copilotConfigDto);
    boolean deleteCopilotConfig(String copilotId);
    /**
     * Callers treat a null result as no override and fall back to their delegates.
     */
    CopilotConfigDto getCopilotConfig(String copilotId);
}
