package oracle.communications.inventory.api.framework.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.communications.inventory.api.framework.cache.CacheManager;

/**
 * CacheManager over process-wide maps: cache name, then cache id, then key. The entries live as
 * long as the class is loaded, and all instances share them. A null value removes the entry.
 */
public class CacheManagerImpl implements CacheManager {

    /** Cache for framework data such as transitions, activity types and topology rebuild state. */
    private static final String FRAMEWORK_CACHE_NAME = "inventoryFrameworkCache";
    /** Cache for data kept apart from the framework cache: rule bases, scripts, extension points. */
    private static final String INV_ISOLATED_CACHE_NAME = "inventoryIsolatedCache";

    private static final Map<String, Map<String, Map<Object, Object>>> caches =
        new ConcurrentHashMap<String, Map<String, Map<Object, Object>>>();

    public String getFrameworkCacheName() {
        return FRAMEWORK_CACHE_NAME;
    }

    public String getInvIsolatedCacheName() {
        return INV_ISOLATED_CACHE_NAME;
    }

    public Object get(String cacheName, String cacheId, Object key) {
        Map<String, Map<Object, Object>> cache = caches.get(cacheName);
        Map<Object, Object> entries = cache == null ? null : cache.get(cacheId);
        return entries == null ? null : entries.get(key);
    }

    public void add(String cacheName, String cacheId, Object key, Object value) {
        if (value == null) {
            remove(cacheName, cacheId, key);
            return;
        }
        caches.computeIfAbsent(cacheName, n -> new ConcurrentHashMap<String, Map<Object, Object>>())
            .computeIfAbsent(cacheId, i -> new ConcurrentHashMap<Object, Object>()).put(key, value);
    }

    public void remove(String cacheName, String cacheId, Object key) {
        Map<String, Map<Object, Object>> cache = caches.get(cacheName);
        Map<Object, Object> entries = cache == null ? null : cache.get(cacheId);
        if (entries != null) {
            entries.remove(key);
        }
    }

    public void removeAll(String cacheName) {
        caches.remove(cacheName);
    }

    public String buildCacheID(String[] path) {
        return String.join("/", path);
    }
}
