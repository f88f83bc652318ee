// Stand-in for the host platform's fluent builder of cache settings; the in-memory cache is one
// process's map, so only its name counts here.
package com.appiancorp.cache;

public class CacheAttributesBuilder {

  private String cacheName;

  public CacheAttributesBuilder setCacheName(String cacheName) {
    this.cacheName = cacheName;
    return this;
  }

  public CacheAttributesBuilder setCacheDistributionMode(CacheAttributes.CacheDistributionMode mode) {
    return this;
  }

  public CacheAttributesBuilder setMaxMemoryIdleTimeSeconds(int seconds) {
    return this;
  }

  public CacheAttributes createCacheAttributes() {
    if (cacheName == null) {
      throw new IllegalStateException("A cache name is required");
    }
    return new CacheAttributes(cacheName);
  }
}
