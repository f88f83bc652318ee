// Stand-in for the host platform's admin-console configuration: values come from system properties named <configuration>.<key>.
package com.appiancorp.suite.cfg.adminconsole;

public class AdministeredConfiguration {
  private final String name;

  AdministeredConfiguration(String name) {
    this.name = name;
  }

  public Object getValue(String key) {
    return System.getProperty(name + "." + key);
  }

  public Property get(String key) {
    return new Property((String) getValue(key));
  }

  public record Property(String getTypedValue) {
  }
}
