// Stand-in for the host platform's cache: a key-value store.
package com.appiancorp.cache;

import java.util.function.BiFunction;

public interface Cache<K, V> {

  boolean containsKey(Object key);

  V get(Object key);

  /** Stores the value without returning the previous one. */
  void fastPut(K key, V value);

  /** Atomically replaces the value; the function receives null when the key is absent. */
  V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction);

  /** Atomically replaces the value of a present key; does nothing for an absent key. */
  V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction);

  V remove(Object key);
}
