/*
 * Reads a CopilotRegistryConfiguration from YAML through a Jackson ObjectMapper backed by a YAML
 * factory. The constructor registers a module that maps the interface to
 * ImmutableCopilotRegistryConfiguration, so parse can request the interface type and receive that
 * implementation. The one mapper is reused by every parse call.
 */
package com.talsatra.copilot.registry.fileBased.copilot.parsing;

import com.talsatra.copilot.registry.fileBased.copilot.CopilotRegistryConfiguration;
import com.talsatra.copilot.registry.fileBased.copilot.ImmutableCopilotRegistryConfiguration;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a CopilotRegistryConfiguration from an input stream.
 * Currently only support YAML data.
 */
public class CopilotRegistryConfigurationParser {

  private final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

  public CopilotRegistryConfigurationParser() {
    // maps the CopilotRegistryConfiguration interface to its immutable implementation,
    // so Jackson can deserialize into the interface type.
    mapper.registerModule(new com.fasterxml.jackson.databind.Module() {
      @Override
      public String getModuleName() {
        return "CopilotRegistryConfiguration";
      }

      @Override
      public Version version() {
        // No version information is attached to this ad-hoc module.
        return Version.unknownVersion();
      }

      @Override
      public void setupModule(SetupContext context) {
        SimpleAbstractTypeResolver typeResolver = new SimpleAbstractTypeResolver();
        typeResolver.addMapping(CopilotRegistryConfiguration.class, ImmutableCopilotRegistryConfiguration.class);
        context.addAbstractTypeResolver(typeResolver);
      }
    });
  }

  public CopilotRegistryConfiguration parse(InputStream inputStream) throws IOException {
    // Malformed or empty input surfaces as a Jackson exception, which is an IOException; by
    // default Jackson closes the stream once it has read it.
    return mapper.readValue(inputStream, CopilotRegistryConfiguration.class);
  }
}
