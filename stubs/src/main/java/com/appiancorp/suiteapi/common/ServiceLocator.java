// Stand-in for the host platform's service locator: hands out the shared in-memory services.
package com.appiancorp.suiteapi.common;

import com.appiancorp.suiteapi.content.ContentService;
import com.appiancorp.suiteapi.content.InMemoryContentService;

public final class ServiceLocator {

  private ServiceLocator() {
  }

  /** The context is not checked: there is no security model here. */
  public static ContentService getContentService(ServiceContext context) {
    return InMemoryContentService.getInstance();
  }
}
