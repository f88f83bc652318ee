// Stand-in for the host platform's checked exception: the requested version does not exist.
package com.appiancorp.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidVersionException(String message) {
    super(message);
  }
}
