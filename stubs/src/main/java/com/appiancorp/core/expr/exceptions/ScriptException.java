// Stand-in for the host platform's checked script error: only the members this plug-in calls.
package com.appiancorp.core.expr.exceptions;

public class ScriptException extends Exception {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }
}
