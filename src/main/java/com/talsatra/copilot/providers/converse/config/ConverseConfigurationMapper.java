/*
 * Rejects every custom configuration map for this provider: map ignores its input and always
 * throws UnsupportedOperationException instead of producing a ConverseConfiguration.
 */
package com.talsatra.copilot.providers.converse.config;

import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;

import java.util.Map;

public class ConverseConfigurationMapper
    implements CopilotConfigurationMapper<ConverseConfiguration> {

  @Override
  public ConverseConfiguration map(Map<String, Object> configuration) {
    throw new UnsupportedOperationException("Custom configurations not supported with bedrock-converse provider.");
  }
}
