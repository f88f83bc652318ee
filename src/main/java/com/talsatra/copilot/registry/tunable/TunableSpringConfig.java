package com.talsatra.copilot.registry.tunable;

import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.tunable.service.CopilotConfigService;
import com.talsatra.copilot.registry.tunable.service.CopilotConfigServiceImpl;
import com.appiancorp.common.config.TalsatraLegacyServicesSpringConfig;
import com.appiancorp.common.config.LegacyServiceProvider;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.features.internal.FeatureToggleDefinition;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * Pulls in the legacy services config so a LegacyServiceProvider is available to
 * copilotConfigService below.
 */
@Import({TalsatraLegacyServicesSpringConfig.class})
public class TunableSpringConfig {

  @Bean
  public FeatureToggleDefinition insightsCopilotConfigFeatureToggle() {
    // Off by default. The key must match COPILOT_CONFIG_FT in CopilotConfigServiceImpl: while off,
    // config reads return null and saves and deletes throw.
    return new FeatureToggleDefinition(ConfigOverrideCopilotRegistry.COPILOT_CONFIG_FT, false);
  }

  @Bean
  CopilotConfigService copilotConfigService(LegacyServiceProvider legacyServiceProvider, FeatureToggleClient featureToggleClient) {
    // Passes a method reference, so the content service is fetched on each call rather than once
    // when the bean is created.
    return new CopilotConfigServiceImpl(legacyServiceProvider::getExtendedContentService, featureToggleClient);
  }

  /**
   * Wraps the primary active CopilotRegistry implementation and overrides properties of the feature based on the dynamic
   * configuration.
   *
   * @param primaryCopilotRegistry Wrapped primary CopilotRegistry implementation
   * @return CopilotRegistry based on property overrides.
   */
  @Bean
  @Qualifier("configOverrideCopilotRegistry")
  CopilotRegistry configOverrideCopilotRegistry(@Qualifier("primaryCopilotRegistry") CopilotRegistry primaryCopilotRegistry,
      CopilotConfigService copilotConfigService, FeatureToggleClient featureToggleClient) {
    return new ConfigOverrideCopilotRegistry(primaryCopilotRegistry, copilotConfigService, featureToggleClient);
  }

  /**
   * Wraps the primary active PromptTemplateProvider implementation and overrides properties of the feature based on the dynamic
   * configuration.
   *
   * @param promptTemplateProvider Wrapped primary PromptTemplateProvider implementation
   * @return PromptTemplateProvider based on property overrides.
   */
  @Bean
  @Qualifier("configOverridePromptTemplateProvider")
  ConfigOverridePromptTemplateProvider configOverridePromptTemplateProvider(
      CopilotConfigService copilotConfigService, FeatureToggleClient featureToggleClient,
      @Qualifier("primaryPromptTemplateProvider") PromptTemplateProvider promptTemplateProvider) {
    return new ConfigOverridePromptTemplateProvider(copilotConfigService, featureToggleClient, promptTemplateProvider);
  }
}
