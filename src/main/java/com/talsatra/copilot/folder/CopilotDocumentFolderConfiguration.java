package com.talsatra.copilot.folder;

import com.appiancorp.common.config.AbstractConfiguration;
import com.atlassian.core.util.DateUtils;

import java.util.concurrent.TimeUnit;

public class CopilotDocumentFolderConfiguration extends AbstractConfiguration {

  private static final String RESOURCE_BUNDLE = "conf.copilot.folder";

  public CopilotDocumentFolderConfiguration() {
    super(RESOURCE_BUNDLE, false);
  }

  /**
   * The amount of time to sleep between executions of {@link CopilotFolderCleanupTask}.
   *
   * @return The value in milliseconds
   */
  public Long getCleanupIntervalTimeMs() {
    // Defaults to one day, 86,400,000 ms.
    return getDuration("cleanupInterval", DateUtils.Duration.HOUR, TimeUnit.DAYS.toMillis(1));
  }

  /**
   * @return The maximum age in milliseconds of a document to be kept by cleanup
   */
  public Long getMaxDocumentAge() {
    // Defaults to 30 days, 2,592,000,000 ms. Documents created before now minus this age are
    // deleted.
    return getDuration("maxDocumentAge", DateUtils.Duration.HOUR, TimeUnit.DAYS.toMillis(30));
  }
}
