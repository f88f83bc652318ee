// Stand-in for the host platform's expression-engine type: only the members this plug-in calls.
package com.appiancorp.core.expr.portable;

import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.ImmutableDictionary;
import com.appiancorp.core.data.Record;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.namespace.QName;

/**
 * A type of the expression engine. Every type is a canonical instance, so types may be compared
 * with {@code ==}. Each type knows the Java class its values carry (see {@link #valueOf}).
 */
public final class Type {
  // Declared before the constants so that it exists while they are initialised.
  private static final Map<QName, Type> TYPES_BY_QNAME = new ConcurrentHashMap<>();

  public static final Type NULL = new Type("Null", Void.class, null);
  public static final Type STRING = new Type("Text", String.class, null);
  public static final Type INTEGER = new Type("Integer", Integer.class, null);
  /** Booleans are carried as Integer 1 (true) or 0 (false). */
  public static final Type BOOLEAN = new Type("Boolean", Integer.class, null);
  /** A document is carried as its Integer id. */
  public static final Type DOCUMENT = new Type("Document", Integer.class, null);
  public static final Type ENCRYPTED_TEXT = new Type("EncryptedText", String.class, null);
  public static final Type DICTIONARY = new Type("Dictionary", Dictionary.class, null);
  public static final Type MAP = new Type("Map", ImmutableDictionary.class, null);
  public static final Type LIST_OF_STRING = STRING.listOf();

  private final String name;
  private final Class<?> payloadClass;
  private final Type elementType; // non-null only for list types
  private Type listType; // created on first listOf(); guarded by this

  private Type(String name, Class<?> payloadClass, Type elementType) {
    this.name = name;
    this.payloadClass = payloadClass;
    this.elementType = elementType;
  }

  /**
   * The record type with this qualified name; the same instance on every call. Its values carry a
   * {@link Record}.
   */
  public static Type getType(QName qname) {
    Objects.requireNonNull(qname, "qname");
    return TYPES_BY_QNAME.computeIfAbsent(qname, q -> new Type(q.getLocalPart(), Record.class, null));
  }

  /** The list type of this type; the same instance on every call. Its values carry an array. */
  public synchronized Type listOf() {
    if (isListType()) {
      throw new IllegalStateException("There is no list of a list type: " + name);
    }
    if (listType == null) {
      listType = new Type("List of " + name, payloadClass.arrayType(), this);
    }
    return listType;
  }

  public boolean isListType() {
    return elementType != null;
  }

  /**
   * A value of this type. The payload must be null or of this type's Java class (String for
   * STRING, Integer for INTEGER, String[] for LIST_OF_STRING, Record for a record type, ...). A
   * Boolean given to BOOLEAN is stored as 1 or 0.
   */
  public Value valueOf(Object payload) {
    if (this == BOOLEAN && payload instanceof Boolean b) {
      payload = b ? 1 : 0;
    }
    if (payload != null && !payloadClass.isInstance(payload)) {
      throw new IllegalArgumentException("A " + name + " value needs a "
          + payloadClass.getSimpleName() + " payload, not " + payload.getClass().getName());
    }
    return new Value(this, payload);
  }

  /** The null value of this type. */
  public Value nullValue() {
    return new Value(this, null);
  }

  @Override
  public String toString() {
    return name;
  }
}
