// Stand-in for the host platform's map builder: only the members this plug-in calls.
package com.appiancorp.core.util;

import com.appiancorp.core.data.ImmutableDictionary;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import java.util.LinkedHashMap;
import java.util.Map;

/** A mutable builder: {@link #put} adds to this builder and returns it. */
public class FluentImmutableDictionary {
  private final Map<String, Value> entries = new LinkedHashMap<>();

  public FluentImmutableDictionary() {
  }

  public static FluentImmutableDictionary create() {
    return new FluentImmutableDictionary();
  }

  public FluentImmutableDictionary put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public ImmutableDictionary toImmutableDictionary() {
    return new ImmutableDictionary(entries);
  }

  /** A Type.MAP value holding {@link #toImmutableDictionary()}. */
  public Value toValue() {
    return Type.MAP.valueOf(toImmutableDictionary());
  }
}
