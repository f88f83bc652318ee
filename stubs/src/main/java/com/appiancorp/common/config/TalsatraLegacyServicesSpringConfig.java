// Stand-in for the host platform's Spring configuration of legacy services.
package com.appiancorp.common.config;

import com.appiancorp.suiteapi.content.InMemoryContentService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TalsatraLegacyServicesSpringConfig {

  /** Serves the same shared in-memory content service as ServiceLocator. */
  @Bean
  public LegacyServiceProvider legacyServiceProvider() {
    return InMemoryContentService::getInstance;
  }
}
