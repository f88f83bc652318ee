// Stand-in for the host platform's base class of periodic folder clean-up tasks.
package com.appiancorp.content;

import java.util.TimerTask;

public abstract class CleanupFolderTimerTask extends TimerTask {

  protected CleanupFolderTimerTask() {
  }

  /** How often the host should run this task, in milliseconds. */
  public abstract long getCleanupPeriodMs();

  /** Whether the host should schedule this task at all. */
  public abstract boolean enabled();
}
