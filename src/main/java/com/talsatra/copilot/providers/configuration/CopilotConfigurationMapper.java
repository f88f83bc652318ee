package com.talsatra.copilot.providers.configuration;

import java.util.Map;

/**
 * Responsible for mapping nested configuration to underlying copilot configuration pojos.
 * @param <T> type of copilot configuration.
 */
public interface CopilotConfigurationMapper<T> {

    /**
     * Handles mapping of the configuration to a configuration pojo. Any defaults within the configuration bean
     * may be set here.
     * @param configuration config to map to pojo.
     * @return concrete pojo.
     */
    T map(final Map<String, Object> configuration);

}
