/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: named in-memory caches shared by the application.
 */
package com.renrirex.iplat4j.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class CacheManager {

  private static final Map<String, Map<Object, Object>> CACHES = new ConcurrentHashMap<>();

  /** The cache with this name; the same map is returned for the same name. A null key is a miss and is not stored. */
  @SuppressWarnings("unchecked")
  public static <K, V> Map<K, V> getCache(String name) {
    return (Map<K, V>) CACHES.computeIfAbsent(name, n -> new ConcurrentHashMap<Object, Object>() {
      public Object get(Object key) { return key == null ? null : super.get(key); }
      public Object put(Object key, Object value) { return key == null ? null : super.put(key, value); }
    });
  }

  public static void refreshCacheKey(String name, String key) {
    if (key != null) {
      getCache(name).remove(key);
    }
  }

  public static void refreshCache(String name) {
    getCache(name).clear();
  }

  /** The cached value for key; when absent, loader's value is stored (unless null) and returned. */
  public static Object getCacheValue(String name, String key, Supplier<?> loader) {
    Map<Object, Object> cache = getCache(name);
    Object value = cache.get(key);
    if (value == null) {
      value = loader.get();
      if (value != null) {
        cache.put(key, value);
      }
    }
    return value;
  }
}
