// Stand-in for the host platform's cache settings, built by CacheAttributesBuilder.
package com.appiancorp.cache;

public class CacheAttributes {

  public enum CacheDistributionMode {
    FULLY_DISTRIBUTED
  }

  private final String cacheName;

  CacheAttributes(String cacheName) {
    this.cacheName = cacheName;
  }

  public String getCacheName() {
    return cacheName;
  }
}
