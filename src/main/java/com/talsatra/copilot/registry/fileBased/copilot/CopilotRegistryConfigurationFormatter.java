package com.talsatra.copilot.registry.fileBased.copilot;

import java.io.IOException;
import java.io.Writer;

/** Includes methods for serializing a {@code CopilotRegistryConfiguration}. */
public interface CopilotRegistryConfigurationFormatter {
    /**
     * Writes a {@code CopilotRegistryConfiguration} to {@code writer}.
     *
     * @param copilotRegistryConfiguration must not be null
     * @param writer        must not be null
     */
    void write(CopilotRegistryConfiguration copilotRegistryConfiguration, Writer writer) throws IOException;
}
