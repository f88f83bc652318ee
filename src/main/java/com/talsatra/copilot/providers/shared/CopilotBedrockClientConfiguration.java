/*
 * Resolves which Bedrock region a copilot should use from the conf.chat-copilot bundle. A
 * non-blank configured value wins; otherwise the caller's fallback is used, and with no fallback
 * the fixed unsupported-region placeholder is returned. Two getters apply this rule, each to its
 * own key.
 */
package com.talsatra.copilot.providers.shared;

import com.appiancorp.common.config.AbstractConfiguration;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public final class CopilotBedrockClientConfiguration extends AbstractConfiguration {

  private static final String RESOURCE_BUNDLE_NAME = "conf.chat-copilot";

  private static final String UNSUPPORTED_REGION = "unsupported-region";
  private static final String DFI_BEDROCK_REGION = "dataFabricInsights.bedrock.chosen-region";
  private static final String DEFAULT_BEDROCK_REGION = "default.bedrock.chosen-region";

  public CopilotBedrockClientConfiguration() {
    super(RESOURCE_BUNDLE_NAME, true);
  }

  /**
   * Example: with the key set to "   " and an empty fallback, the result is "unsupported-region";
   * with the key unset and a fallback of "us-west-2", the result is "us-west-2".
   */
  public String getDefaultCopilotChosenRegion(Optional<String> fallbackRegion) {
    String fallback = fallbackRegion.isEmpty() ? getUnsupportedBedrockRegion() : fallbackRegion.get();
    return Optional.ofNullable(getString(DEFAULT_BEDROCK_REGION)).filter(StringUtils::isNotBlank).orElse(fallback);
  }

  public String getDataFabricInsightsCopilotChosenRegion(Optional<String> fallbackRegion) {
    String fallback = fallbackRegion.isEmpty() ? getUnsupportedBedrockRegion() : fallbackRegion.get();
    return Optional.ofNullable(getString(DFI_BEDROCK_REGION)).filter(StringUtils::isNotBlank).orElse(fallback);
  }

  private static String getUnsupportedBedrockRegion() {
    return UNSUPPORTED_REGION;
  }
}
