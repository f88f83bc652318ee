// Stand-in for the host platform's expression-engine value: only the members this plug-in calls.
package com.appiancorp.core.expr.portable;

import java.util.StringJoiner;

/** A typed value. Create one with {@link Type#valueOf(Object)} or {@link Type#nullValue()}. */
public final class Value {
  private final Type type;
  private final Object value;

  Value(Type type, Object value) {
    this.type = type;
    this.value = value;
  }

  /** The value with any wrapper removed; this stand-in has no wrappers. */
  public Value getRuntimeValue() {
    return this;
  }

  public Type getType() {
    return type;
  }

  /** The Java payload (see {@link Type#valueOf(Object)}), or null. */
  public Object getValue() {
    return value;
  }

  public boolean isNull() {
    return value == null;
  }

  /** The payload as an int: numbers as they are, booleans as 1 or 0, null as 0. */
  public int intValue() {
    if (value == null) {
      return 0;
    }
    if (value instanceof Number n) {
      return n.intValue();
    }
    if (value instanceof Boolean b) {
      return b ? 1 : 0;
    }
    throw new IllegalStateException("A " + type + " value has no integer form: " + this);
  }

  /**
   * The readable rendering: the text itself for text, digits for numbers, true/false for booleans,
   * {a, b} for lists, and the payload's own rendering for records and dictionaries. Null gives "".
   */
  @Override
  public String toString() {
    if (type == Type.BOOLEAN && value instanceof Number n) {
      return n.intValue() != 0 ? "true" : "false";
    }
    return render(value);
  }

  private static String render(Object payload) {
    if (payload == null) {
      return "";
    }
    if (payload instanceof Object[] items) {
      StringJoiner joiner = new StringJoiner(", ", "{", "}");
      for (Object item : items) {
        joiner.add(render(item));
      }
      return joiner.toString();
    }
    return payload.toString();
  }
}
