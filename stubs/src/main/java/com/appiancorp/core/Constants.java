// Stand-in for the host platform's engine constants: only the members this plug-in calls.
package com.appiancorp.core;

/** Booleans in the expression engine are integers: 1 is true, 0 is false. */
public final class Constants {
  public static final Integer BOOLEAN_TRUE = 1;
  public static final Integer BOOLEAN_FALSE = 0;

  private Constants() {
  }
}
