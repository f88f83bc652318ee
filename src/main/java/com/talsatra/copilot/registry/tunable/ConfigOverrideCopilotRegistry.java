/*
 * Wraps another copilot registry and, when the copilot-config feature toggle is on and the config
 * service holds an entry for the requested id, rebuilds the primary registry's copilot with the
 * stored model name, temperature and max tokens. The URN and prompt template keys still come from
 * the primary lookup, so the primary registry is consulted on every call, even when an override
 * applies.
 */
package com.talsatra.copilot.registry.tunable;

import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.messages.MessagesConfigurationMapper;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.tunable.service.CopilotConfigService;
import com.appiancorp.features.FeatureToggleClient;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Copilot registry for supporting override of copilot configuration from the copilot config service
 */
@SuppressFBWarnings("EI_EXPOSE_REP2")
public class ConfigOverrideCopilotRegistry implements CopilotRegistry {

    /**
     * The prompt template provider reads this same toggle key, so prompt and model overrides are
     * switched on and off together.
     */
    public static final String COPILOT_CONFIG_FT = "ae.insights-copilot.copilot-config";
    private final CopilotRegistry primaryCopilotRegistry;
    private final CopilotConfigService copilotConfigService;
    private final FeatureToggleClient featureToggleClient;

    public ConfigOverrideCopilotRegistry(
            CopilotRegistry primaryCopilotRegistry, CopilotConfigService copilotConfigService,
            FeatureToggleClient featureToggleClient
    ) {
        this.primaryCopilotRegistry = primaryCopilotRegistry;
        this.copilotConfigService = copilotConfigService;
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    public CopilotDto fromId(String copilotId) {
        // The primary lookup runs before the toggle check, and its result is returned unchanged
        // whenever no override applies.
        CopilotDto copilotDto = primaryCopilotRegistry.fromId(copilotId);
        if (featureToggleClient.isFeatureEnabled(COPILOT_CONFIG_FT)) {
            // A null result means no stored override; otherwise copilotDto is dereferenced below,
            // so the primary registry must return a copilot for any id that has one.
            final var copilotConfigOverride = copilotConfigService.getCopilotConfig(copilotId);
            if (copilotConfigOverride != null) {
                // a copy, so the override never changes the primary registry's copilot
                final var configuration = copilotDto.getConfiguration().<Map<String, Object>>map(HashMap::new);
                // put the override's max tokens into the copied configuration, if there is one
                configuration.ifPresent(stringObjectMap -> stringObjectMap.put(MessagesConfigurationMapper.MAX_TOKENS, copilotConfigOverride.maxTokens()));
                // The provider is fixed to "bedrock-messages" whatever the primary copilot used;
                // if the primary copilot has no configuration, the rebuilt one has none either and
                // the override's max tokens are dropped.
                return new CopilotDto.Builder().copilotUrn(copilotDto.getCopilotUrn()).modelType(copilotConfigOverride.modelName())
                        .configuration(configuration).temperature(Optional.of(copilotConfigOverride.temperature()))
                        .promptTemplateKeys(copilotDto.getPromptTemplateKeys()).provider("bedrock-messages").build();
            } else {
                return copilotDto;
            }
        }
        return copilotDto;
    }
}
