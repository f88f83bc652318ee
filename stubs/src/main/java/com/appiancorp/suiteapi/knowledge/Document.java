// Stand-in for the host platform's document: a content item with an extension and bytes.
package com.appiancorp.suiteapi.knowledge;

import com.appiancorp.suiteapi.content.Content;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Document extends Content {

  private String extension;
  private volatile byte[] bytes = new byte[0];

  public void setExtension(String extension) {
    this.extension = extension;
  }

  /** Stand-in helper: the bytes of the current version (a copy). */
  public byte[] getBytes() {
    return bytes.clone();
  }

  /** Stand-in helper: replaces the bytes of the current version (a copy is kept). */
  public void setBytes(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  /** Writes the current bytes to a new read-only temporary file and returns it. */
  public File accessAsReadOnlyFile() throws IOException {
    String suffix = extension == null ? ".tmp" : "." + extension;
    Path path = Files.createTempFile("document-" + getId() + "-", suffix);
    Files.write(path, bytes);
    File file = path.toFile();
    file.setReadOnly();
    file.deleteOnExit();
    return file;
  }
}
