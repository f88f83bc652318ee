// Stand-in for the host platform's checked exception: the content type mask is not valid.
package com.appiancorp.suiteapi.content.exceptions;

public class InvalidTypeMaskException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidTypeMaskException(String message) {
    super(message);
  }
}
