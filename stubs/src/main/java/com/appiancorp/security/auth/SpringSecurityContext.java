// Stand-in for the host platform's security context bean; there is no real security here.
package com.appiancorp.security.auth;

import java.util.function.Supplier;

public class SpringSecurityContext {

  /** Runs the action and returns its result (the host would run it as the administrator). */
  public <T> T runAsAdmin(Supplier<T> action) {
    return action.get();
  }
}
