/*
 * URL templates for looking up one model, on OpenAI by model id, or on Azure by host, model id and
 * API version.
 */
package com.talsatra.copilot.providers.gpt;

final class CopilotClientConstants {
  static final String OPEN_AI_MODEL_API_ENDPOINT_FORMAT = "https://api.openai.com/v1/models/%s";

  static final String AZURE_MODEL_API_ENDPOINT_FORMAT = "https://%s/openai/models/%s?api-version=%s";

  private CopilotClientConstants() {
    // Private constructor to prevent instantiation
  }
}
