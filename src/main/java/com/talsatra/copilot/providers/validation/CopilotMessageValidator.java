package com.talsatra.copilot.providers.validation;

import com.talsatra.copilot.providers.Copilot;

import java.util.Map;

/**
 * tokenCount is a primitive int, so it is never null. The validation outcome is returned as a String.
 */
public interface CopilotMessageValidator {
    /**
     * Validates the given query against copilot-specific rules.
     * @param copilot Configured data for Copilot
     * @param query The user query to validate
     * @param context The context in which the query is made
     * @param tokenCount Number of tokens already used, added to the tokens of the query
     */
    String validateMessage(Copilot copilot, String query, Map<String, String> context, int tokenCount);
}
