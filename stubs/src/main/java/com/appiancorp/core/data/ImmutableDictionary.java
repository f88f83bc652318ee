// Stand-in for the host platform's immutable map payload: only the members this plug-in calls.
package com.appiancorp.core.data;

import com.appiancorp.core.expr.portable.Value;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/** The payload of a Type.MAP value: an unmodifiable, ordered map from key to Value. */
public final class ImmutableDictionary extends AbstractMap<String, Value> {
  private final Map<String, Value> entries;

  public ImmutableDictionary(Map<String, Value> entries) {
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  @Override
  public Value get(Object key) {
    return entries.get(key);
  }

  @Override
  public Set<Map.Entry<String, Value>> entrySet() {
    return entries.entrySet();
  }

  /** Renders as {key: value, ...}. */
  @Override
  public String toString() {
    StringJoiner joiner = new StringJoiner(", ", "{", "}");
    for (Map.Entry<String, Value> entry : entries.entrySet()) {
      Value value = entry.getValue();
      joiner.add(entry.getKey() + ": " + (value == null ? "" : value.toString()));
    }
    return joiner.toString();
  }
}
