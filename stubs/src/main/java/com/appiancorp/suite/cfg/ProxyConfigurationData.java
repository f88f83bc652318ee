// Stand-in for the host platform's proxy settings.
package com.appiancorp.suite.cfg;

public interface ProxyConfigurationData {
  boolean isEnabled();

  String getHost();

  int getPort();

  String getExcludedHosts();

  boolean isAuthRequired();

  String getUsername();

  String getPassword();
}
