package com.talsatra.copilot.registry.tunable;

/**
 * Object for providing copilot config to override in copilot registry and prompt template provider
 */
public record CopilotConfigDto(String systemPrompt, float temperature, String copilotId, String modelName, int maxTokens) {}
