/*
 * Turns named input strings into a prompt string, signalling failure with CopilotPromptException.
 */
package com.talsatra.copilot.providers.prompt;

import com.talsatra.copilot.providers.error.CopilotPromptException;

import java.util.Map;

public interface CopilotPromptFactory {
    String generatePrompt(Map<String, String> inputs) throws CopilotPromptException;
}
