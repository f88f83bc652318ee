// Stand-in for the host platform's upload stream: buffers the bytes and commits them on close.
package com.appiancorp.suiteapi.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ContentUploadOutputStream extends OutputStream {

  /** Receives the uploaded bytes once, when the stream is closed. */
  @FunctionalInterface
  public interface Committer {
    void commit(byte[] content) throws IOException;
  }

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final Committer committer;
  private boolean closed;

  public ContentUploadOutputStream(Committer committer) {
    this.committer = committer;
  }

  @Override
  public void write(int b) throws IOException {
    ensureOpen();
    buffer.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    ensureOpen();
    buffer.write(b, off, len);
  }

  /** Commits the bytes written so far. Closing again does nothing. */
  @Override
  public void close() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    committer.commit(buffer.toByteArray());
  }

  private void ensureOpen() throws IOException {
    if (closed) {
      throw new IOException("The upload stream is closed");
    }
  }
}
