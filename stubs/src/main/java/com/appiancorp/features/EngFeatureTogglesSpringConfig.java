// Stand-in for the host platform's feature-toggle configuration: toggles answer their definitions' defaults unless set.
package com.appiancorp.features;

import com.appiancorp.features.internal.FeatureToggleDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EngFeatureTogglesSpringConfig {
  @Bean
  public Toggles featureToggleClient(ObjectProvider<FeatureToggleDefinition> definitions) {
    return new Toggles(definitions);
  }

  /** The toggles: a set value wins over the definition's default; an undefined toggle is off. */
  public static class Toggles implements FeatureToggleClient {
    private final ObjectProvider<FeatureToggleDefinition> definitions;
    private final Map<String, Boolean> setValues = new ConcurrentHashMap<>();

    Toggles(ObjectProvider<FeatureToggleDefinition> definitions) {
      this.definitions = definitions;
    }

    public void setFeatureEnabled(String key, boolean enabled) {
      setValues.put(key, enabled);
    }

    @Override
    public boolean isFeatureEnabled(String key) {
      Boolean set = setValues.get(key);
      return set != null ? set : definitions.stream().anyMatch(d -> d.getKey().equals(key) && d.getDefaultValue());
    }
  }
}
