/*
 * Chooses the prompt template source for a copilot. When the shared copilot-config toggle is on
 * and the config service has an entry for the id, the stored system prompt is returned as the
 * template source. Otherwise the call passes to the wrapped provider. Both this class and the
 * override registry look up the same stored config by copilot id.
 */
package com.talsatra.copilot.registry.tunable;

import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;
import com.talsatra.copilot.registry.tunable.service.CopilotConfigService;
import com.appiancorp.features.FeatureToggleClient;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Prompt template provider for supporting override of prompt from the copilot config service
 */
@SuppressFBWarnings("EI_EXPOSE_REP2")
public class ConfigOverridePromptTemplateProvider implements PromptTemplateProvider {

    private final CopilotConfigService copilotConfigService;
    private final FeatureToggleClient featureToggleClient;
    private final PromptTemplateProvider promptTemplateProvider;

    public ConfigOverridePromptTemplateProvider(CopilotConfigService copilotConfigService,
                                                FeatureToggleClient featureToggleClient,
                                                PromptTemplateProvider promptTemplateProvider) {
        this.copilotConfigService = copilotConfigService;
        this.featureToggleClient = featureToggleClient;
        this.promptTemplateProvider = promptTemplateProvider;
    }

    @Override
    public String getTemplateSourceCode(String copilotId) throws CopilotPromptException {
        // The toggle is checked on each call rather than once at construction.
        if (featureToggleClient.isFeatureEnabled(ConfigOverrideCopilotRegistry.COPILOT_CONFIG_FT)) {
            final var copilotConfigDto = copilotConfigService.getCopilotConfig(copilotId);
            if (copilotConfigDto != null) {
                return copilotConfigDto.systemPrompt();
            }
        }
        return getTemplateSourceCodeFromFreeMarkerProvider(copilotId);
    }

    /**
     * This is the fallback path used when the toggle is off or no stored config exists, and
     * exceptions from the wrapped provider pass through it.
     */
    String getTemplateSourceCodeFromFreeMarkerProvider(String copilotId) throws CopilotPromptException {
        return promptTemplateProvider.getTemplateSourceCode(copilotId);
    }
}
