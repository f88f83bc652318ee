/*
 * Builds FreeMarker prompt factories for copilots. The constructor creates one restricted template
 * configuration, and every factory this provider returns shares it. get derives the template key
 * list and the copilot id from the dto, then hands both, together with the template provider, to a
 * new factory. That factory fetches the template text for each prompt and fills any listed key
 * missing from the inputs with an empty string.
 */
package com.talsatra.copilot.providers.shared.prompt.freemarker;

import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactory;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;
import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;
import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;
import com.google.common.annotations.VisibleForTesting;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreeMarkerCopilotPromptFactoryProvider implements CopilotPromptFactoryProvider {
    /**
     * Resolved against the AE home directory; the template provider reads prompt files from the
     * prompt folder under this same directory.
     */
    private static final String RESOURCE_PATH = "deployment/web.war/copilot";

    private final PromptTemplateProvider promptTemplateProvider;
    private final Configuration templateConfiguration;

    public FreeMarkerCopilotPromptFactoryProvider(PromptTemplateProvider promptTemplateProvider) throws IOException {
        this.promptTemplateProvider = promptTemplateProvider;
        // Built once here, so if the template directory cannot be used, construction throws.
        this.templateConfiguration = initTemplateConfiguration();
    }

    /**
     * Configure the template settings for templates that may not be trusted: a fixed
     * incompatible-improvements version 2.3.31, a Yes/No boolean format, no class resolution
     * for the new built-in and API built-ins disabled. Templates are loaded from the copilot
     * directory under the AE home.
     *
     * @return the configured freemarker Configuration
     * @throws IOException if the template directory cannot be used
     */
    @VisibleForTesting
    static Configuration initTemplateConfiguration() throws IOException {
        Configuration templateConfiguration = new Configuration(Configuration.VERSION_2_3_31);
        templateConfiguration.setBooleanFormat("Yes,No");
        templateConfiguration.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
        templateConfiguration.setAPIBuiltinEnabled(false);
        Path basePath = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAeHome().toPath();
        Path copilotTemplateDir = basePath.resolve(RESOURCE_PATH);
        templateConfiguration.setDirectoryForTemplateLoading(copilotTemplateDir.toFile());
        return templateConfiguration;
    }

    @Override
    public CopilotPromptFactory get(CopilotDto dto) {
        // The copilot id parsed from the URN selects which template file the factory reads.
        CopilotUrn copilotUrn = CopilotUrn.fromString(dto.getCopilotUrn());
        String copilotId = copilotUrn.getCopilotId();
        List<String> keys;
        if (dto.getPromptTemplateKeys().isPresent()) {
            // Copied so that adding the defaults leaves the dto's list untouched. The given keys
            // keep their order and missing defaults go last: for example, [CONTEXT] becomes
            // [CONTEXT, HISTORY, QUESTION] and [QUESTION] becomes [QUESTION, HISTORY].
            keys = new ArrayList<>(dto.getPromptTemplateKeys().get());
            if (!keys.contains("HISTORY")) {
                keys.add("HISTORY");
            }
            if (!keys.contains("QUESTION")) {
                keys.add("QUESTION");
            }
        } else {
            // Without configured keys only the two defaults are filled, and this list is
            // fixed-size.
            keys = Arrays.asList("HISTORY", "QUESTION");
        }

        return new FreeMarkerPromptFactory(templateConfiguration, keys, promptTemplateProvider, copilotId);
    }
}
