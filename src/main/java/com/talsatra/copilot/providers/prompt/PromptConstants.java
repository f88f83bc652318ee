/*
 * Constants naming the prompt template provider and prompt factory provider beans. The private
 * constructor keeps the class from being instantiated.
 */
package com.talsatra.copilot.providers.prompt;

@SuppressWarnings({"PMD.LinguisticNaming"})
public final class PromptConstants {
    public static final String PRIMARY_PROMPT_TEMPLATE_PROVIDER_BEAN = "primaryPromptTemplateProvider";
    public static final String PRIMARY_PROMPT_FACTORY_PROVIDER_BEAN = "primaryCopilotPromptFactoryProvider";
    public static final String CONFIG_OVERRIDE_COPILOT_PROMPT_FACTORY_PROVIDER_BEAN = "configOverrideCopilotPromptFactoryProvider";

    private PromptConstants() {

    }
}
