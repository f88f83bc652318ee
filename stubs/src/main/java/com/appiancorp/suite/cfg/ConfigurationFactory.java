// Stand-in for the host platform's configuration factory: one instance per configuration class.
package com.appiancorp.suite.cfg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
  private static final Map<Class<?>, Object> CONFIGURATIONS = new ConcurrentHashMap<>();

  private ConfigurationFactory() {
  }

  public static <T> T getConfiguration(Class<T> type) {
    return type.cast(CONFIGURATIONS.computeIfAbsent(type, ConfigurationFactory::create));
  }

  private static Object create(Class<?> type) {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create configuration " + type.getName(), e);
    }
  }
}
