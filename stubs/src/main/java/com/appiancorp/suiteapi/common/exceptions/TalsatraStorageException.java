// Stand-in for the host platform's checked exception: the document storage failed.
package com.appiancorp.suiteapi.common.exceptions;

public class TalsatraStorageException extends Exception {

  private static final long serialVersionUID = 1L;

  public TalsatraStorageException(String message) {
    super(message);
  }
}
