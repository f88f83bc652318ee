/*
 * Holds the bean names for the config-override copilot registry and prompt template provider, and
 * is never instantiated.
 */
package com.talsatra.copilot.registry.tunable;

public final class TunableConstants {
    public static final String CONFIG_OVERRIDE_COPILOT_REGISTRY_BEAN = "configOverrideCopilotRegistry";
    public static final String CONFIG_OVERRIDE_PROMPT_TEMPLATE_PROVIDER_BEAN = "configOverridePromptTemplateProvider";

    private TunableConstants() {
    }
}
