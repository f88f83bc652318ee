// Stand-in for the host platform's cache factory: one in-memory cache per cache name.
package com.appiancorp.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;

public final class TalsatraCacheFactory {

  private static final TalsatraCacheFactory INSTANCE = new TalsatraCacheFactory();

  private final ConcurrentMap<String, Cache<?, ?>> cachesByName = new ConcurrentHashMap<>();

  private TalsatraCacheFactory() {
  }

  public static TalsatraCacheFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the cache named in the attributes, creating it on first use. The distribution mode
   * and the idle timeout are not applied: entries stay until they are removed.
   */
  @SuppressWarnings("unchecked")
  public <K, V> Cache<K, V> getCache(CacheAttributes attributes) {
    return (Cache<K, V>) cachesByName.computeIfAbsent(attributes.getCacheName(), name -> new MapCache<>());
  }

  /** A cache backed by a ConcurrentHashMap, whose compute methods are atomic per key. */
  private static final class MapCache<K, V> implements Cache<K, V> {

    private final ConcurrentMap<K, V> entries = new ConcurrentHashMap<>();

    @Override
    public boolean containsKey(Object key) {
      return entries.containsKey(key);
    }

    @Override
    public V get(Object key) {
      return entries.get(key);
    }

    @Override
    public void fastPut(K key, V value) {
      entries.put(key, value);
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
      return entries.compute(key, remappingFunction);
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
      return entries.computeIfPresent(key, remappingFunction);
    }

    @Override
    public V remove(Object key) {
      return entries.remove(key);
    }
  }
}
