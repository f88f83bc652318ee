/*
 * Supplies the current Bedrock region and the supported-region list for process insights. The
 * region comes from the chat-copilot default key when it is non-blank, and otherwise from the AI
 * skill configuration's Bedrock region. The list comes from this class's own bundle.
 */
package com.talsatra.copilot.providers.shared;

import com.talsatra.copilot.consumer.configuration.RegionConfiguration;
import com.appiancorp.common.config.AbstractConfiguration;
import com.appiancorp.object.remote.aiskill.AiSkillConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessInsightsGenerationConfiguration extends AbstractConfiguration implements RegionConfiguration {
  private static final String RESOURCE_BUNDLE_NAME = "conf.processInsights";
  private static final Logger LOG = LoggerFactory.getLogger(ProcessInsightsGenerationConfiguration.class);

  private static final List<String> defaultSupportedRegions = ImmutableList.of("us-east-1", "us-west-2");

  public ProcessInsightsGenerationConfiguration() {
    super(RESOURCE_BUNDLE_NAME, false);
  }

  @Override
  public String getCurrentBedrockRegion() {
    final String aiSkillBedrockRegion = ConfigurationFactory.getConfiguration(AiSkillConfiguration.class).getBedrockRegion();
    // The AI skill region serves only as the fallback; Optional.of requires it to be non-null.
    final String resolvedRegion = ConfigurationFactory.getConfiguration(CopilotBedrockClientConfiguration.class).getDefaultCopilotChosenRegion(
        Optional.of(aiSkillBedrockRegion));
    // The guard avoids building the concatenated message when trace logging is off.
    if (LOG.isTraceEnabled()) {
      LOG.trace("ProcessInsightsGenerationConfiguration resolved region " + resolvedRegion);
    }
    return resolvedRegion;
  }

  @Override
  public List<String> getSupportedBedrockRegions() {
    // A missing list and an empty list both fall back to the two defaults; a non-empty list
    // replaces them entirely rather than adding to them.
    return Optional.ofNullable(getConfiguredRegions()).filter(configuredRegions -> !configuredRegions.isEmpty()).orElse(defaultSupportedRegions);
  }

  public List<String> getConfiguredRegions() {
    return getList("bedrock.supported-regions");
  }
}
