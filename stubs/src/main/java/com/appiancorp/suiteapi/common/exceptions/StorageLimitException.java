// Stand-in for the host platform's checked exception: the storage limit was reached.
package com.appiancorp.suiteapi.common.exceptions;

public class StorageLimitException extends Exception {

  private static final long serialVersionUID = 1L;

  public StorageLimitException(String message) {
    super(message);
  }
}
