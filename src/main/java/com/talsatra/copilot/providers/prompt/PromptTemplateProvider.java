package com.talsatra.copilot.providers.prompt;

import com.talsatra.copilot.providers.error.CopilotPromptException;

public interface PromptTemplateProvider {
    /**
     * Looks up the template source for a copilot id; failure is signalled by CopilotPromptException.
     */
    String getTemplateSourceCode(String copilotId) throws CopilotPromptException;
}
