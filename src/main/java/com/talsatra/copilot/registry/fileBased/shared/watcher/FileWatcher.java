/*
 * Contract for an AutoCloseable watcher that announces changes to a path through an event, once
 * start has been called.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

/**
 * Watches a path for changes.
 */
public interface FileWatcher extends AutoCloseable {
  Event<FileChangedEventArgs> onFileChanged();

  void start();

  /**
   * Payload of one change, holding the watched path and the kind of change.
   */
  class FileChangedEventArgs {
    private final Path filePath;
    private final WatchEvent.Kind<?> kind;

    public FileChangedEventArgs(Path filePath, WatchEvent.Kind<?> kind) {
      this.filePath = filePath;
      this.kind = kind;
    }

    public WatchEvent.Kind<?> getKind() {
      return kind;
    }

    public Path getFilePath() {
      return filePath;
    }
  }
}
