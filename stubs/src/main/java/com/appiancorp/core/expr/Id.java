// Stand-in for the host platform's function id: only the members this plug-in calls.
package com.appiancorp.core.expr;

import java.io.Serializable;
import java.util.Objects;

/** A function name within a domain, such as {@code sys!extractXmlText}. Compared by value. */
public final class Id implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Domain domain;
  private final String name;

  public Id(Domain domain, String name) {
    this.domain = Objects.requireNonNull(domain, "domain");
    this.name = Objects.requireNonNull(name, "name");
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Id)) {
      return false;
    }
    Id other = (Id) o;
    return domain == other.domain && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, name);
  }

  @Override
  public String toString() {
    return domain.name().toLowerCase() + "!" + name;
  }
}
