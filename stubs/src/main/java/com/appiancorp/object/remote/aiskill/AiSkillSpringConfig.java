// Stand-in for the host platform's AI skill configuration: services are supported while the AI skill URL is set.
package com.appiancorp.object.remote.aiskill;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AiSkillSpringConfig {
  @Bean
  public AiSkillServicesSupportChecker aiSkillServicesSupportChecker() {
    return () -> new AiSkill().getSystemToSystemUrl() != null;
  }
}
