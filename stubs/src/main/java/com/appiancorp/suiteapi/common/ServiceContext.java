// Stand-in for the host platform's service context: names the user that services act for.
package com.appiancorp.suiteapi.common;

public final class ServiceContext {

  private final String username;

  public ServiceContext(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }
}
