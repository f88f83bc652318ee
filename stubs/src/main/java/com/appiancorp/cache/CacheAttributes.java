// Stand-in for the host platform's cache settings, built by CacheAttributesBuilder.
package com.appiancorp.cache;

public class CacheAttributes {

  public enum CacheDistributionMode {
    FULLY_DISTRIBUTED
  }

  private final String cacheName;
  private final CacheDistributionMode cacheDistributionMode;
  private final int maxMemoryIdleTimeSeconds;

  CacheAttributes(String cacheName, CacheDistributionMode cacheDistributionMode, int maxMemoryIdleTimeSeconds) {
    this.cacheName = cacheName;
    this.cacheDistributionMode = cacheDistributionMode;
    this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
  }

  public String getCacheName() {
    return cacheName;
  }

  public CacheDistributionMode getCacheDistributionMode() {
    return cacheDistributionMode;
  }

  public int getMaxMemoryIdleTimeSeconds() {
    return maxMemoryIdleTimeSeconds;
  }
}
