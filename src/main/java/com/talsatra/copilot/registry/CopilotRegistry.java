package com.talsatra.copilot.registry;

import com.talsatra.copilot.providers.CopilotDto;

/**
 * Contract for looking up Copilot properties by Copilot id.
 */
public interface CopilotRegistry {

  /**
   * Returns Copilot properties from id retrieved from the
   * registry.
   * @param copilotId The id of the Copilot to look up.
   * @return CopilotDto that was queried.
   */
  CopilotDto fromId(String copilotId);

}
