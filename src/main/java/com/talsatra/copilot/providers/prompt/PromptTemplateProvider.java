package com.talsatra.copilot.providers.prompt;

import com.talsatra.copilot.providers.error.CopilotPromptException;

public interface PromptTemplateProvider {
    /**
     * Looks up template source by name; failure is signalled by CopilotPromptException.
     */
    String getTemplateSourceCode(String templateName) throws CopilotPromptException;
}
