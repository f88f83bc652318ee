/*
 * Creates the Spring beans that route copilot chat requests and manage the copilot document
 * folder. Two CopilotRequestBridgeImpl beans are defined. They share one CopilotFactory, one
 * ModelCapabilitySupport and one AiAuditor, and differ only in the CopilotRegistry and
 * CopilotPromptFactoryProvider they read from. The default pair is used by the @Primary bridge,
 * and the pair qualified "configOverride" is used by the second bridge. The folder beans feed a
 * cleanup task, which gets admin-scoped content access through a supplier.
 */
package com.talsatra.copilot;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.consumer.bridge.CopilotRegionProvider;
import com.talsatra.copilot.consumer.bridge.CopilotRegionProviderImpl;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridgeImpl;
import com.talsatra.copilot.consumer.bridge.CopilotUuidToAuditConfigMapper;
import com.talsatra.copilot.consumer.capability.ModelCapabilitySupport;
import com.talsatra.copilot.consumer.capability.ModelCapabilitySupportImpl;
import com.talsatra.copilot.folder.CopilotDocumentFolderConfiguration;
import com.talsatra.copilot.folder.CopilotFolder;
import com.talsatra.copilot.folder.CopilotFolderCleanupTask;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;
import com.talsatra.copilot.providers.shared.CopilotBedrockConfigurationProvider;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.capability.CapabilityRegistry;
import com.appiancorp.common.config.LegacyServiceProvider;
import com.appiancorp.security.auth.SpringSecurityContextHelper;
import com.appiancorp.services.ServiceContextFactory;
import com.appiancorp.suiteapi.common.ServiceLocator;
import com.appiancorp.suiteapi.content.ContentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class CopilotCoreSpringConfig {
    @Autowired
    CapabilityRegistry capabilityRegistry;

    @Autowired
    CopilotRegistry copilotRegistry;

    @Autowired
    CopilotFactory copilotFactory;

    @Autowired
    CopilotPromptFactoryProvider copilotPromptFactoryProvider;

    /**
     * The region provider keeps the Bedrock configuration provider and asks it for the default
     * chosen region on every call, so nothing is cached here.
     */
    @Bean
    CopilotRegionProvider copilotRegionProvider(CopilotBedrockConfigurationProvider configurationProvider) {
        return new CopilotRegionProviderImpl(configurationProvider);
    }

    @Bean
    @Primary
    ModelCapabilitySupport modelCapabilitySupport(CapabilityRegistry capabilityRegistry) {
        return new ModelCapabilitySupportImpl(capabilityRegistry);
    }

    /**
     * A single AiAuditor instance is created here and injected into both request bridges, so their
     * audit records go through the same object.
     */
    @Bean
    AiAuditor aiAuditor() {
        return new AiAuditor();
    }

    @Bean
    CopilotUuidToAuditConfigMapper copilotUuidToAuditConfigMapper() {
        return new CopilotUuidToAuditConfigMapper();
    }

    @Bean
    @Primary
    @Qualifier("primaryCopilotRequestBridge")
    CopilotRequestBridge copilotRequestBridge(
            CopilotRegistry copilotRegistry,
            CopilotFactory copilotFactory,
            CopilotPromptFactoryProvider copilotPromptFactoryProvider,
            ModelCapabilitySupport modelCapabilitySupport,
            AiAuditor aiAuditor
    ) {
        return new CopilotRequestBridgeImpl(
                copilotRegistry,
                copilotFactory,
                copilotPromptFactoryProvider,
                modelCapabilitySupport,
                aiAuditor
        );
    }

    /**
     * This bridge looks up copilot definitions and prompts in the beans qualified
     * "configOverrideCopilotRegistry" and "configOverrideCopilotPromptFactoryProvider". The
     * context cannot create it unless beans with those qualifiers exist. Model building,
     * capability checks and auditing are shared with the primary bridge.
     */
    @Bean
    @Qualifier("configOverrideCopilotRequestBridge")
    CopilotRequestBridge configOverrideCopilotRequestBridge(
            @Qualifier("configOverrideCopilotRegistry") CopilotRegistry configOverrideCopilotRegistry,
            CopilotFactory copilotFactory,
            @Qualifier("configOverrideCopilotPromptFactoryProvider") CopilotPromptFactoryProvider configOverrideCopilotPromptFactoryProvider,
            ModelCapabilitySupport modelCapabilitySupport,
            AiAuditor aiAuditor
    ) {
        return new CopilotRequestBridgeImpl(
                configOverrideCopilotRegistry,
                copilotFactory,
                configOverrideCopilotPromptFactoryProvider,
                modelCapabilitySupport,
                aiAuditor
        );
    }

    @Bean
    public CopilotFolder copilotFolder() {
        // The ContentService is looked up once, when the bean is created, using the administrator
        // service context. CopilotFolder then keeps that one instance.
        ContentService contentService = ServiceLocator.getContentService(ServiceContextFactory.getAdministratorServiceContext());
        return new CopilotFolder(contentService);
    }

    @Bean
    public CopilotDocumentFolderConfiguration copilotDocumentFolderConfiguration() {
        return new CopilotDocumentFolderConfiguration();
    }

    /**
     * The bean is named copilotDocumentCleanupTask, not after its type, and anything that injects
     * it by name must use that name.
     */
    @Bean
    public CopilotFolderCleanupTask copilotDocumentCleanupTask(
        LegacyServiceProvider legacyServiceProvider,
        CopilotFolder copilotFolder,
        CopilotDocumentFolderConfiguration copilotDocumentFolderConfiguration
    ) {
        // The extended content service is passed as a supplier instead of a resolved instance.
        // Each get call does the lookup inside runAsAdmin, so it happens at the time of use, under
        // the admin security context.
        return new CopilotFolderCleanupTask(
            () -> SpringSecurityContextHelper.runAsAdmin(legacyServiceProvider::getExtendedContentService),
            copilotFolder,
            copilotDocumentFolderConfiguration
        );
    }
}
