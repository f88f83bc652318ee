/*
 * Picks the prompt factory to use for a given copilot's data.
 */
package com.talsatra.copilot.providers.prompt;

import com.talsatra.copilot.providers.CopilotDto;

public interface CopilotPromptFactoryProvider {
    CopilotPromptFactory get(CopilotDto dto);
}
