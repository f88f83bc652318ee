// Stand-in for the host platform's folder: a content item that holds other items.
package com.appiancorp.suiteapi.content;

public class Folder extends Content {

  private int security;

  public void setSecurity(int flags) {
    security = flags;
  }

  public void removeSecurity(int flags) {
    security &= ~flags;
  }
}
