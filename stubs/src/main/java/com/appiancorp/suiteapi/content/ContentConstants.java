// Stand-in for the host platform's content constants (only those the project uses; values are our own).
package com.appiancorp.suiteapi.content;

public final class ContentConstants {

  /** The id of the top-level folder, which always exists. */
  public static final Long KNOWLEDGE_ROOT = 1L;
  /** No name-uniqueness requirement. */
  public static final Integer UNIQUE_NONE = 0;
  /** The current version of a document. */
  public static final Integer VERSION_CURRENT = -1;
  /** Sort column: the creation time. */
  public static final Integer COLUMN_CREATED_TIMESTAMP = 1;

  private ContentConstants() {
  }
}
