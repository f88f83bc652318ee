/*
 * Renders a registry configuration as YAML-like text, used for the YAML source's debug log. It
 * writes a routes list with each copilot's URN, model type and temperature; configuration maps and
 * prompt template keys are not written.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.providers.CopilotDto;

import java.io.IOException;
import java.io.Writer;

public class SimpleCopilotRegistryConfigurationFormatter implements CopilotRegistryConfigurationFormatter {

    @Override
    public void write(CopilotRegistryConfiguration copilotRegistryConfig, Writer writer) throws IOException {
        writer.write("routes:");
        this.writeNewLine(writer);

        // For each copilot three CRLF-terminated lines are written, each after one tab. The last
        // two start with two spaces so that their keys line up under the list marker: tab "-
        // copilotUrn: <urn>", tab "  model: <type>", tab "  temperature: <value>".
        for (CopilotDto copilot : copilotRegistryConfig.getCopilots()) {
            this.writeIndent(writer, 1);
            writer.write("- copilotUrn: ");
            // Writer.write(String) throws NullPointerException for a null URN or model type, which
            // stops the rest of the output.
            writer.write(copilot.getCopilotUrn());
            this.writeNewLine(writer);
            this.writeIndent(writer, 1);
            writer.write("  model: ");
            writer.write(copilot.getModelType());
            this.writeNewLine(writer);
            this.writeIndent(writer, 1);
            writer.write("  temperature: ");
            writer.write(String.valueOf(copilot.getTemperature()));
            this.writeNewLine(writer);
        }

    }

    private void writeNewLine(Writer writer) throws IOException {
        writer.write("\r\n");
    }

    private void writeIndent(Writer writer, int count) throws IOException {
        // Writes count tab characters; a count of zero writes none.
        for(int i = 0; i < count; ++i) {
            // 9 is the tab character
            writer.write(9);
        }

    }
}
