// Stand-in for the host platform's fluent builder of cache settings.
package com.appiancorp.cache;

public class CacheAttributesBuilder {

  private String cacheName;
  private CacheAttributes.CacheDistributionMode cacheDistributionMode =
      CacheAttributes.CacheDistributionMode.FULLY_DISTRIBUTED;
  private int maxMemoryIdleTimeSeconds;

  public CacheAttributesBuilder setCacheName(String cacheName) {
    this.cacheName = cacheName;
    return this;
  }

  public CacheAttributesBuilder setCacheDistributionMode(CacheAttributes.CacheDistributionMode mode) {
    this.cacheDistributionMode = mode;
    return this;
  }

  public CacheAttributesBuilder setMaxMemoryIdleTimeSeconds(int seconds) {
    this.maxMemoryIdleTimeSeconds = seconds;
    return this;
  }

  public CacheAttributes createCacheAttributes() {
    if (cacheName == null) {
      throw new IllegalStateException("A cache name is required");
    }
    return new CacheAttributes(cacheName, cacheDistributionMode, maxMemoryIdleTimeSeconds);
  }
}
