// Stand-in for the host platform's shared constants (only the sort order the project uses).
package com.appiancorp.suiteapi.common;

public final class Constants {

  public static final Integer SORT_ORDER_ASCENDING = 0;

  private Constants() {
  }
}
