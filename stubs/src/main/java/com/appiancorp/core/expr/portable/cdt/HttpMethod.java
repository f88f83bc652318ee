// Stand-in for the host platform's HTTP method enum: only the members this plug-in calls.
package com.appiancorp.core.expr.portable.cdt;

public enum HttpMethod {
  GET,
  POST;

  /** The method name as sent on the wire, e.g. {@code "POST"}. */
  public String value() {
    return name();
  }
}
