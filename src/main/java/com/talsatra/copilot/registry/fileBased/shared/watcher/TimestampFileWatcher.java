/*
 * Detects changes to one SecureFile by polling its last-modified time on a java.util.Timer thread,
 * and fires a modify event when the time differs from the previous poll. The start method
 * schedules polling, and close cancels it and drops all handlers. Both methods share a mutex with
 * each poll, so state changes never overlap a running poll. A watcher can be started only once,
 * and not again after close.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

import com.talsatra.copilot.registry.fileBased.shared.SecureFile;

import java.io.IOException;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FileWatcher by polling the file's last modified time at a fixed interval.
 */
public class TimestampFileWatcher implements FileWatcher {
  private static final Logger LOGGER = LoggerFactory.getLogger(TimestampFileWatcher.class);
  private final SimpleEventSource<FileChangedEventArgs> fileChangedEventSource = new SimpleEventSource<>();
  private final SecureFile targetFile;
  private final int pollingIntervalMs;
  private final Object mutex = new Object();
  private WatchKey watchKey;
  private WatchService watchService;
  private Timer timer;
  private boolean isStarted = false;
  private boolean isClosed = false;
  /**
   * Zero means no poll has succeeded yet.
   */
  private long previousLastModifiedTime;

  public TimestampFileWatcher(SecureFile targetFile, int pollingIntervalMs) {
    this.targetFile = targetFile;
    this.pollingIntervalMs = pollingIntervalMs;
  }

  @Override
  public Event<FileChangedEventArgs> onFileChanged() {
    return fileChangedEventSource.asEvent();
  }

  @Override
  public void start() {
    synchronized (this.mutex) {
      if (this.isClosed) {
        throw new IllegalStateException("cannot start a FileWatcher that has been closed");
      }

      if (this.isStarted) {
        throw new IllegalStateException("cannot start a FileWatcher that is already started");
      }

      this.isStarted = true;
      logInfo("Watching file for changes: " + targetFile.getAbsolutePath());
      // Timer(String) starts a non-daemon thread, so the watcher keeps the JVM alive until close
      // cancels it.
      timer = new Timer("FileWatcher " + this);
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          TimestampFileWatcher.this.pollForFileChanges();
        }
      };
      // The first poll runs at once. A non-positive interval is rejected by java.util.Timer with
      // IllegalArgumentException, and fixed-rate scheduling runs late polls back to back to catch
      // up.
      timer.scheduleAtFixedRate(timerTask, 0, pollingIntervalMs);
    }
  }

  private void pollForFileChanges() {
    synchronized (this.mutex) {
      try {
        long lastModifiedTime = targetFile.getLastModifiedTime();
        logTrace("file last changed at " + this.previousLastModifiedTime);
        // the first poll only records the timestamp
        if (this.previousLastModifiedTime != 0L && lastModifiedTime != this.previousLastModifiedTime) {
          // Handlers run on the timer thread while the mutex is held, so a slow handler delays
          // later polls and close. Example: polls reading 1000, 1000, then 2500 fire one event, on
          // the third poll; a time that moves backwards also fires an event.
          fileChangedEventSource.dispatchEvent(new FileChangedEventArgs(targetFile.toPath(), StandardWatchEventKinds.ENTRY_MODIFY));
        }

        this.previousLastModifiedTime = lastModifiedTime;
      }
      catch (IOException ex) {
        // When reading the timestamp fails, for example because the file is missing, the failure
        // is only logged and the previous timestamp is kept, so polling continues.
        logWarning(ex);
      }
    }
  }

  private void logTrace(String msg) {
    LOGGER.trace(msg);
  }

  private void logDebug(String msg) {
    LOGGER.debug(msg);
  }

  private void logInfo(String msg) {
    LOGGER.info(msg);
  }

  private void logWarning(Exception ex) {
    LOGGER.warn(ex.getMessage(), ex);
  }

  @Override
  public void close() throws Exception {
    synchronized (this.mutex) {
      this.isClosed = true;
      if (watchKey != null) {
        watchKey.cancel();
        watchKey = null;
      }

      if (watchService != null) {
        watchService.close();
        watchService = null;
      }

      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      fileChangedEventSource.purgeHandlers();
    }
  }
}
