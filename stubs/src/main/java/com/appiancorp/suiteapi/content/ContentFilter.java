// Stand-in for the host platform's content filter; the in-memory content service lists every child.
package com.appiancorp.suiteapi.content;

public class ContentFilter {

  public ContentFilter(int typeMask) {
  }
}
