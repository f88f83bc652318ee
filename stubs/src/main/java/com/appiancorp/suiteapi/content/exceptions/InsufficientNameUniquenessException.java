// Stand-in for the host platform's checked exception: the name is not unique enough.
package com.appiancorp.suiteapi.content.exceptions;

public class InsufficientNameUniquenessException extends Exception {

  private static final long serialVersionUID = 1L;

  public InsufficientNameUniquenessException(String message) {
    super(message);
  }
}
