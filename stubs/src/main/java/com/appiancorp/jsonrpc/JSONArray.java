// Stand-in for the host platform's org.json-like JSON array: only the members this plug-in calls.
package com.appiancorp.jsonrpc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A mutable JSON array. {@link #toString()} gives compact JSON text. */
public class JSONArray {
  private final List<Object> items = new ArrayList<>();

  public JSONArray() {
  }

  /** An array holding the collection's items, in order. */
  public JSONArray(Collection<?> values) {
    for (Object value : values) {
      put(value);
    }
  }

  /** Appends a value (as for {@link JSONObject#put}; null is written as JSON null). */
  public JSONArray put(Object value) {
    JSONObject.checkNumber(value);
    items.add(value);
    return this;
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        out.append(',');
      }
      JSONObject.writeValue(out, items.get(i));
    }
    return out.append(']').toString();
  }
}
