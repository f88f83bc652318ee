/*
 * Renders a copilot prompt. On every call it fetches the template source for the copilot id from
 * the provider and compiles it against the shared restricted configuration. It then processes the
 * template with a data model built from the inputs plus a default for each listed key. Provider
 * errors pass through unchanged, while compile and render failures are wrapped in the prompt
 * exception.
 */
package com.talsatra.copilot.providers.shared.prompt.freemarker;

import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactory;
import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressFBWarnings(value = "TEMPLATE_INJECTION_FREEMARKER", justification = "this is exactly what we do in AiSkill already.")
public class FreeMarkerPromptFactory implements CopilotPromptFactory {
    private final Configuration templateConfiguration;
    private final List<String> keys;
    private final PromptTemplateProvider promptTemplateProvider;
    private final String copilotId;

    public FreeMarkerPromptFactory(Configuration templateConfiguration, List<String> keys, PromptTemplateProvider promptTemplateProvider, String copilotId) {
        this.templateConfiguration = templateConfiguration;
        this.keys = keys;
        this.promptTemplateProvider = promptTemplateProvider;
        this.copilotId = copilotId;
    }

    @Override
    public String generatePrompt(Map<String, String> inputs) throws CopilotPromptException {
        // Fetched per call, so a changed template file is picked up by the next prompt without
        // rebuilding the factory.
        String templateSourceCode = promptTemplateProvider.getTemplateSourceCode(copilotId);

        try {
            // The fixed name only labels the template; its body is the fetched string, not a file
            // looked up in the configured directory.
            Template template = new Template("requestTemplate", templateSourceCode, templateConfiguration);
            StringWriter writer = new StringWriter();
            // If the template references a variable that is neither in the inputs nor among the
            // listed keys, processing throws a TemplateException, which is wrapped below.
            template.process(getDataModel(inputs), writer);
            return writer.toString();
        } catch (TemplateException | IOException e) {
            throw new CopilotPromptException(e);
        }
    }

    private Map<String, Object> getDataModel(Map<String, String> inputs) {
        // Copied so the caller's input map is left unchanged.
        Map<String, Object> model = new HashMap<>(inputs);

        for (String key : keys) {
            // Input values win over the default. A key absent from the inputs becomes
            // an empty string, e.g. inputs holding only QUESTION get HISTORY = "".
            model.putIfAbsent(key, "");
        }
        return model;
    }
}
