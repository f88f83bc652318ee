// Stand-in for the host platform's typed record: only the members this plug-in calls.
package com.appiancorp.core.data;

import com.appiancorp.core.expr.portable.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/** The payload of a record-typed value (such as a CopilotMessage): fields in order. */
public final class Record {
  private final Type type;
  private final Map<String, Object> fields;

  public Record(Type type, Map<String, ?> fields) {
    this.type = type;
    this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
  }

  public Type getType() {
    return type;
  }

  /** The field's value; "" when the field is absent or null, as the host gives empty text. */
  public Object get(String field) {
    Object value = fields.get(field);
    return value == null ? "" : value;
  }

  /** Same as {@link #get(String)}. */
  public Object getValue(String field) {
    return get(field);
  }

  /** Renders as [field=value, ...], with "" for null fields. */
  @Override
  public String toString() {
    StringJoiner joiner = new StringJoiner(", ", "[", "]");
    for (Map.Entry<String, Object> entry : fields.entrySet()) {
      joiner.add(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()));
    }
    return joiner.toString();
  }
}
