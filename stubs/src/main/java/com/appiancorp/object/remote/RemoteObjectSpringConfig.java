// Stand-in for the host platform's remote-object configuration: the AI skill service and an unsigned local token.
package com.appiancorp.object.remote;

import com.appiancorp.object.remote.aiskill.AiSkill;

import java.util.Base64;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RemoteObjectSpringConfig {
  @Bean
  public RemoteRegistry remoteRegistry() {
    return key -> {
      if (!"aiSkill".equals(key)) {
        throw new IllegalArgumentException("No remote service " + key);
      }
      return new AiSkill();
    };
  }

  @Bean
  public RemoteJwtSupplier remoteJwtSupplier() {
    return (service, scopes, type) -> Base64.getUrlEncoder().withoutPadding()
        .encodeToString((type + ":" + String.join(",", scopes)).getBytes());
  }
}
