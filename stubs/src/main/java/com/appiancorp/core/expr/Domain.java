// Stand-in for the host platform's function domain: only the members this plug-in calls.
package com.appiancorp.core.expr;

public enum Domain {
  SYS
}
