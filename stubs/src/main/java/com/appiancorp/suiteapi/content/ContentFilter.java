// Stand-in for the host platform's content filter: a content-type bitmask.
package com.appiancorp.suiteapi.content;

public class ContentFilter {

  private final int typeMask;

  public ContentFilter(int typeMask) {
    this.typeMask = typeMask;
  }

  public int getTypeMask() {
    return typeMask;
  }
}
