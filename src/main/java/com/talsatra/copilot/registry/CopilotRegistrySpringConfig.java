/*
 * Wires the copilot registry into Spring as a YAML file source, a file-based registry over it, and
 * an in-memory capability registry. Spring passes the source bean into copilotRegistry, whose
 * constructor starts the source's file watching and then reads the file.
 */
package com.talsatra.copilot.registry;

import com.talsatra.copilot.registry.capability.CapabilityRegistry;
import com.talsatra.copilot.registry.fileBased.copilot.CopilotRegistrySource;
import com.talsatra.copilot.registry.fileBased.copilot.CopilotRegistryYamlSource;
import com.talsatra.copilot.registry.fileBased.copilot.FileBasedCopilotRegistry;
import com.talsatra.copilot.registry.fileBased.shared.SecureFile;
import com.talsatra.copilot.registry.inMemory.capability.InMemoryModelCapabilityRegistry;
import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class CopilotRegistrySpringConfig {

    /**
     * Only the path is built here; nothing is read until start or get.
     */
    @Bean
    public CopilotRegistrySource copilotRegistrySource() {

        // The registry file lives under the AE home directory, which is resolved once when the
        // bean is created.
        Path basePath = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAeHome().toPath();
        // For example, this resolves to
        // <aeHome>/deployment/web.war/copilot/copilot-registry-source.yml.
        SecureFile registryFile = new SecureFile(basePath.resolve("deployment/web.war/copilot/copilot-registry-source.yml"));
        return new CopilotRegistryYamlSource(registryFile);
    }

    @Bean
    @Primary
    @Qualifier("primaryCopilotRegistry")
    public CopilotRegistry copilotRegistry(CopilotRegistrySource copilotRegistrySource) {
        // The registry constructor calls start, which throws on a second call, so no other code
        // may start this source.
        return new FileBasedCopilotRegistry(copilotRegistrySource);
    }

    @Bean
    @Primary
    public CapabilityRegistry capabilityRegistry() {
        // Primary, so injection by type picks this bean when several CapabilityRegistry beans
        // exist.
        return new InMemoryModelCapabilityRegistry();
    }
}
