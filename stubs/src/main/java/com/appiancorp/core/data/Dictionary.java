// Stand-in for the host platform's dictionary payload: only the members this plug-in calls.
package com.appiancorp.core.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/** The payload of a Type.DICTIONARY value: keys in insertion order, each with a Variant. */
public class Dictionary extends LinkedHashMap<String, Variant> {
  private static final long serialVersionUID = 1L;

  public Dictionary() {
  }

  /** Renders as {key: value, ...}. */
  @Override
  public String toString() {
    StringJoiner joiner = new StringJoiner(", ", "{", "}");
    for (Map.Entry<String, Variant> entry : entrySet()) {
      Variant variant = entry.getValue();
      joiner.add(entry.getKey() + ": " + (variant == null ? "" : variant.toString()));
    }
    return joiner.toString();
  }
}
