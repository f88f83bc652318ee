// Stand-in for the host platform's checked exception: no such content item, or the wrong kind.
package com.appiancorp.suiteapi.content.exceptions;

public class InvalidContentException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidContentException(String message) {
    super(message);
  }
}
