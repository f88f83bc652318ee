/*
 * Prompt factory that returns the text of one fixed template file, read from disk on each call, so
 * edits to the file apply to the next prompt.
 */
package com.talsatra.copilot.providers.shared.prompt;

import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class SimplePromptFactory implements CopilotPromptFactory {
    private final Path templateFilepath;

    public SimplePromptFactory(Path templateFilepath) {
        this.templateFilepath = templateFilepath;
    }


    @Override
    public String generatePrompt(Map<String, String> inputs) throws CopilotPromptException {
        try {
            return Files.readString(templateFilepath);
        } catch (IOException e) {
            // Read failures, such as a missing file, surface as the prompt exception.
            throw new CopilotPromptException(e);
        }
    }
}
