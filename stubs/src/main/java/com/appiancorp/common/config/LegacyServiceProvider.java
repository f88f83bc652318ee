// Stand-in for the host platform's provider of legacy services (a Spring bean).
package com.appiancorp.common.config;

import com.appiancorp.content.ExtendedContentService;

public interface LegacyServiceProvider {

  ExtendedContentService getExtendedContentService();
}
