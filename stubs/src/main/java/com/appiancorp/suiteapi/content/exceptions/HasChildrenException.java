// Stand-in for the host platform's checked exception: the folder still has children.
package com.appiancorp.suiteapi.content.exceptions;

public class HasChildrenException extends Exception {

  private static final long serialVersionUID = 1L;

  public HasChildrenException(String message) {
    super(message);
  }
}
