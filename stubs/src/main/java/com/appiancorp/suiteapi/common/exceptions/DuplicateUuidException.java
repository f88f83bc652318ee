// Stand-in for the host platform's checked exception: the UUID is already used by another content item.
package com.appiancorp.suiteapi.common.exceptions;

public class DuplicateUuidException extends Exception {

  private static final long serialVersionUID = 1L;

  public DuplicateUuidException(String message) {
    super(message);
  }
}
