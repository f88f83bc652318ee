// Stand-in for the host platform's wrong-argument-count error: only the members this plug-in calls.
package com.appiancorp.core.expr.exceptions;

import com.appiancorp.core.expr.portable.Value;

public class ParameterCountException extends ExpressionRuntimeException {
  private static final long serialVersionUID = 1L;

  public ParameterCountException(String message) {
    super(message);
  }

  /** Throws unless {@code args} is non-null and holds between {@code min} and {@code max} values. */
  public static void check(Value[] args, int min, int max) {
    String expected = min == max ? String.valueOf(min) : "between " + min + " and " + max;
    if (args == null) {
      throw new ParameterCountException("Expected " + expected + " argument(s) but got none (null)");
    }
    if (args.length < min || args.length > max) {
      throw new ParameterCountException(
          "Expected " + expected + " argument(s) but got " + args.length);
    }
  }
}
