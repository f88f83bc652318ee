// Stand-in for the host platform's configuration base: values come from system properties named <bundle>.<key>.
package com.appiancorp.common.config;

import com.atlassian.core.util.DateUtils;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractConfiguration {
  private final String resourceBundle;

  protected AbstractConfiguration(String resourceBundle, boolean flag) {
    this.resourceBundle = resourceBundle;
  }

  protected String getString(String key) {
    return System.getProperty(resourceBundle + "." + key);
  }

  protected List<String> getList(String key) {
    String value = getString(key);
    return value == null || value.isBlank() ? null : Arrays.stream(value.split(",")).map(String::trim).toList();
  }

  /** The setting is a number of the given unit; the result, or the default, is in milliseconds. */
  protected Long getDuration(String key, DateUtils.Duration unit, long defaultMs) {
    String value = getString(key);
    return value == null || value.isBlank() ? defaultMs : (long) (Double.parseDouble(value.trim()) * unit.getMilliseconds());
  }
}
