// Stand-in for the host platform's stream over a document's content.
package com.appiancorp.suiteapi.content;

import java.io.ByteArrayInputStream;

public class DocumentInputStream extends ByteArrayInputStream {

  public DocumentInputStream(byte[] content) {
    super(content);
  }
}
