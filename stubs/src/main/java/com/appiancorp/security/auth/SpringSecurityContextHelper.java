// Stand-in for the host platform's static security helpers; there is no real security here.
package com.appiancorp.security.auth;

import java.util.function.Supplier;

public final class SpringSecurityContextHelper {

  private SpringSecurityContextHelper() {
  }

  /** Runs the action and returns its result (the host would run it as the administrator). */
  public static <T> T runAsAdmin(Supplier<T> action) {
    return action.get();
  }

  /** Runs the action (the host would run it as the administrator). */
  public static void runAsAdmin(Runnable action) {
    action.run();
  }
}
