/*
 * Reads a copilot's prompt template as UTF-8 text from a file named after the copilot id under the
 * AE home, resolving the path again on each call; read failures become the prompt exception.
 */
package com.talsatra.copilot.providers.shared.prompt.freemarker;

import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;
import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.springframework.util.StreamUtils;

public class FreeMarkerPromptTemplateProvider implements PromptTemplateProvider {

    @Override
    public String getTemplateSourceCode(String copilotId) throws CopilotPromptException {
        Path templatePath = getTemplatePath(copilotId);
        // Try-with-resources closes the stream whether the read succeeds or fails.
        try (InputStream inputStream = new FileInputStream(templatePath.toFile())) {
            return StreamUtils.copyToString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new CopilotPromptException("Error reading template", e);
        }
    }

    Path getTemplatePath(String copilotId) {
        Path basePath = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAeHome().toPath();
        // For example, copilot id abc resolves to deployment/web.war/copilot/prompt/abc.ftl under
        // the AE home.
        return basePath.resolve("deployment/web.war/copilot/prompt/" + copilotId + ".ftl");
    }
}
