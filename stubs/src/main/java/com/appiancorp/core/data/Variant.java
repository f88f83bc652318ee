// Stand-in for the host platform's dictionary entry value: only the members this plug-in calls.
package com.appiancorp.core.data;

import com.appiancorp.core.expr.portable.Value;
import java.util.Objects;

/** Wraps the Value stored under a dictionary key. */
public final class Variant {
  private final Value value;

  public Variant(Value value) {
    this.value = Objects.requireNonNull(value, "value");
  }

  public Value getValue() {
    return value;
  }

  /** The wrapped value's rendering, e.g. the text itself for a text value. */
  @Override
  public String toString() {
    return value.toString();
  }
}
