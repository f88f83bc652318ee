package com.talsatra.copilot.providers;

import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;

/**
 * Factory responsible for constructing a {@link Copilot} given a copilot data dto.
 */
public interface CopilotFactory {

    /**
     * Builds a Copilot model given a {@link CopilotDto}.
     * @param copilotDto App specific configurations.
     * @param isKnowledgeCopilot If true, then the copilot being built is intended to be copilot suitable to leverage for RAG based knowledge.
     * @return {@link Copilot} instance.
     * @deprecated Use {@link #build(CopilotDto, boolean, CopilotPromptFactoryProvider)}.
     */
    @Deprecated
    Copilot build(final CopilotDto copilotDto, final boolean isKnowledgeCopilot);

    /**
     * Builds a Copilot model given a {@link CopilotDto}.
     * @param copilotDto App specific configurations.
     * @param isKnowledgeCopilot If true, then the copilot being built is intended to be copilot suitable to leverage for RAG based knowledge.
     * @param promptFactoryProvider Provider which can be used to build a set of prompt factories.
     * @return {@link Copilot} instance.
     */
    Copilot build(final CopilotDto copilotDto, final boolean isKnowledgeCopilot, CopilotPromptFactoryProvider promptFactoryProvider);

}
