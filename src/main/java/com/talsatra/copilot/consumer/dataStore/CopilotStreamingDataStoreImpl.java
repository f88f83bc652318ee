/*
 * Keeps each stream's state in a fully distributed cache, keyed by streaming uuid. Reads return a
 * copy, or the shared EMPTY value when the key is missing. append and error create an entry if
 * none exists, whereas complete and completeWithError only change an entry that already exists and
 * leave a missing uuid without one.
 */
package com.talsatra.copilot.consumer.dataStore;

import com.appiancorp.cache.TalsatraCacheFactory;
import com.appiancorp.cache.Cache;
import com.appiancorp.cache.CacheAttributes;
import com.appiancorp.cache.CacheAttributesBuilder;

public class CopilotStreamingDataStoreImpl implements CopilotStreamingDataStore {

  private static final String COPILOT_DATA_STORE_CACHE_NAME = "copilotDataStoreCache";
  /**
   * 60 * 60 = 3600 seconds, so an entry left idle in memory for an hour may be dropped.
   */
  private static final int COPILOT_DATA_STORE_CACHE_IDLE_TIMEOUT = 60 * 60;
  private static final CacheAttributes CACHE_ATTRIBUTES = new CacheAttributesBuilder()
      .setCacheName(COPILOT_DATA_STORE_CACHE_NAME)
      .setCacheDistributionMode(CacheAttributes.CacheDistributionMode.FULLY_DISTRIBUTED)
      .setMaxMemoryIdleTimeSeconds(COPILOT_DATA_STORE_CACHE_IDLE_TIMEOUT)
      .createCacheAttributes();

  private final Cache dataStoreCache;

  public CopilotStreamingDataStoreImpl(TalsatraCacheFactory cacheFactory) {
    dataStoreCache = cacheFactory.getCache(CACHE_ATTRIBUTES);
  }

  @Override
  public boolean containsKey(String uuid) {
    return dataStoreCache.containsKey(uuid);
  }

  @Override
  public CopilotDataStoreValue get(String uuid) {
    if (!dataStoreCache.containsKey(uuid)) {
      // Callers get the shared immutable EMPTY value instead of null and must not append to it.
      return CopilotDataStoreValueImpl.EMPTY;
    } else {
      // Returns a copy, so any change the caller makes to the result does not touch the object the
      // cache returned.
      return ((CopilotDataStoreValue) dataStoreCache.get(uuid)).copy();
    }
  }

  @Override
  public void put(String uuid, CopilotDataStoreValue value) {
    dataStoreCache.fastPut(uuid, value);
  }

  @Override
  public void append(String uuid, String chunk) {
    // A null chunk is ignored and does not create an entry.
    if (chunk == null) {
      return;
    }
    dataStoreCache.compute(uuid, (currentKey, currentValue) -> {
      CopilotDataStoreValue returnValue = (CopilotDataStoreValue) currentValue;
      if (returnValue == null) {
        // A missing key gets a fresh value, so appending to an unknown uuid starts a new entry.
        returnValue = new CopilotDataStoreValueImpl();
      }
      returnValue.append(chunk);
      return returnValue;
    });
  }

  @Override
  public void error(String uuid, String errorMessage) {
    dataStoreCache.compute(uuid, (currentKey, currentValue) -> {
      CopilotDataStoreValue returnValue = (CopilotDataStoreValue) currentValue;
      if (returnValue == null) {
        returnValue = new CopilotDataStoreValueImpl();
      }
      returnValue.error(errorMessage);
      return returnValue;
    });
  }

  @Override
  public void complete(String uuid) {
    // computeIfPresent means completing an unknown uuid creates nothing.
    dataStoreCache.computeIfPresent(uuid, (currentKey, currentValue) -> {
      ((CopilotDataStoreValue) currentValue).complete();
      return currentValue;
    });
  }

  @Override
  public void completeWithError(String uuid) {
    dataStoreCache.computeIfPresent(uuid, (currentKey, currentValue) -> {
      ((CopilotDataStoreValue) currentValue).completeWithError();
      return currentValue;
    });
  }

  @Override
  public void remove(String uuid) {
    dataStoreCache.remove(uuid);
  }

}
