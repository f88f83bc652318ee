// Stand-in for the host platform's expression runtime error: only the members this plug-in calls.
package com.appiancorp.core.expr.exceptions;

public class ExpressionRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ExpressionRuntimeException(String message) {
    super(message);
  }

  public ExpressionRuntimeException(Throwable cause) {
    super(cause);
  }
}
