// Stand-in for the host platform's feature-toggle client.
package com.appiancorp.features;

public interface FeatureToggleClient {
  boolean isFeatureEnabled(String key);
}
