/*
 * Adapts HttpMemoryCacheManager to ICache and stores values as given, without conversion. Checked
 * calls rethrow any failure as ClientException, and quiet calls swallow it. After release, the
 * null manager makes checked calls throw and quiet calls return null or do nothing.
 */
package callara.client.android.library.store.local.cache;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.exception.CacheException;

public class MemoryCache implements ICache{

    private HttpMemoryCacheManager mHttpMemoryCacheManager;
    
    public MemoryCache(HttpMemoryCacheManager httpMemoryCacheManager) {
        mHttpMemoryCacheManager = httpMemoryCacheManager;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCache(String key, Class<T> clazz) throws CacheException {
        try {
            Object cache = mHttpMemoryCacheManager.get(key);
            // Matches on the exact class name, so subclasses and interfaces miss: a stored
            // ArrayList requested with List.class returns null. A null clazz or an absent entry
            // also returns null.
            if(cache != null && clazz != null && clazz.getName().equals(cache.getClass().getName())) {
                return (T)cache;
            }
            return null;
        }catch(Exception e) {
            throw new ClientException(e);
        }
    }

    @Override
    public void putCache(String key, Object value) throws CacheException {
        try{
            mHttpMemoryCacheManager.save(key, value);
        }catch(Exception e) {
            throw new ClientException(e);
        }
    }

    @Override
    public void deleteCache(String key) throws CacheException {
        try{
            mHttpMemoryCacheManager.remove(key);
        }catch(Exception e) {
            throw new ClientException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCacheQuietly(String key, Class<T> clazz) {
        try{
            // Unlike getCache, this skips the class check, and the unchecked cast passes the
            // stored object through. A type mismatch appears as a ClassCastException only where
            // the caller assigns the result.
            return (T) mHttpMemoryCacheManager.get(key);
        }catch(Exception e) {
            return null;
        }
    }

    @Override
    public void putCacheQuietly(String key, Object value) {
        try{
            mHttpMemoryCacheManager.save(key, value);
        }catch(Exception e) {
        }
    }

    @Override
    public void deleteCacheQuietly(String key) {
        try{
            mHttpMemoryCacheManager.remove(key);
        }catch(Exception e) {
        }
    }

    @Override
    public void release() {
        mHttpMemoryCacheManager = null;
    }

}
