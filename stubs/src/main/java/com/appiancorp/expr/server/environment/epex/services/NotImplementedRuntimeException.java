// Stand-in for the host platform's not-implemented error: only the members this plug-in calls.
package com.appiancorp.expr.server.environment.epex.services;

public class NotImplementedRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public NotImplementedRuntimeException() {
    super("Not implemented");
  }
}
