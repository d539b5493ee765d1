package oracle.communications.inventory.api.framework.cache;

/**
 * Shared in-memory caches. An entry is found by the cache name, a cache id (a path made by
 * buildCacheID) and a key. Every CacheManager sees the same entries, so a new instance can be made
 * wherever one is needed.
 */
public interface CacheManager {

    /**
     * Returns the value stored under the cache, id and key, or null when there is none.
     */
    Object get(String cacheName, String cacheId, Object key);

    /**
     * Stores the value under the cache, id and key, replacing any value stored there before.
     */
    void add(String cacheName, String cacheId, Object key, Object value);

    /**
     * Removes the value stored under the cache, id and key.
     */
    void remove(String cacheName, String cacheId, Object key);

    /**
     * Removes every entry of the named cache, whatever its id and key.
     */
    void removeAll(String cacheName);

    /**
     * Joins the path elements with "/" into one cache id: {"a", "b"} gives "a/b".
     */
    String buildCacheID(String[] path);
}
