// Stand-in for the host platform's script context: only the members this plug-in calls.
package com.appiancorp.core.expr;

/** Opaque to the plug-in; it only passes it through. */
public final class TalsatraScriptContext {
  public TalsatraScriptContext() {
  }
}
