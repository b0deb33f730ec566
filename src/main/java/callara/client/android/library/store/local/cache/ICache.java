package callara.client.android.library.store.local.cache;

import callara.client.android.library.exception.CacheException;

/**
 * A key-value cache. The checked forms report failures, the quiet ones treat them as a miss.
 */
public interface ICache {

    <T> T getCache(String key, Class<T> clazz) throws CacheException;

    void putCache(String key, Object value) throws CacheException;

    void deleteCache(String key) throws CacheException;

    <T> T getCacheQuietly(String key, Class<T> clazz);

    void putCacheQuietly(String key, Object value);

    void deleteCacheQuietly(String key);

    void release();
}
