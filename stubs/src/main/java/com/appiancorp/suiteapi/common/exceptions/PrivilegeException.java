// Stand-in for the host platform's checked exception: the caller lacks the rights for the operation.
package com.appiancorp.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {

  private static final long serialVersionUID = 1L;

  public PrivilegeException(String message) {
    super(message);
  }
}
