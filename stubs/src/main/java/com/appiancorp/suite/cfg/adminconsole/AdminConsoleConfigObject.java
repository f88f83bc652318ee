// Stand-in for the host platform's admin-console settings: values come from system properties named <configuration>.<key>.
package com.appiancorp.suite.cfg.adminconsole;

public final class AdminConsoleConfigObject {
  private AdminConsoleConfigObject() {
  }

  public static AdministeredConfiguration getConfiguration(String name) {
    return new AdministeredConfiguration(name);
  }
}
