/*
 * Adapts HttpFileCacheManager to the ICache interface. Each operation comes in two forms: the
 * checked form wraps any failure in CacheException, while the quiet form swallows it, and quiet
 * reads return null. After release drops the manager, later calls fail on the null reference.
 * Checked calls then throw CacheException, and quiet calls do nothing or return null.
 */
package callara.client.android.library.store.local.cache;

import callara.client.android.cache.http.file.HttpFileCacheManager;
import callara.client.android.library.exception.CacheException;

public class FileCache implements ICache{

    private HttpFileCacheManager mHttpFileCacheManager;
    
    public FileCache(HttpFileCacheManager httpFileCacheManager) {
        mHttpFileCacheManager = httpFileCacheManager;
    }
    
    @Override
    public <T> T getCache(String key, Class<T> clazz) throws CacheException {
        try {
            return mHttpFileCacheManager.get(key, clazz);
        }catch(Exception e) {
            throw new CacheException(e);
        }
    }

    @Override
    public void putCache(String key, Object value) throws CacheException {
        try {
            mHttpFileCacheManager.put(key, value);
        }catch(Exception e) {
            throw new CacheException(e);
        }
    }

    @Override
    public void deleteCache(String key) throws CacheException {
        try {
            mHttpFileCacheManager.remove(key);
        }catch(Exception e) {
            throw new CacheException(e);
        }
    }

    @Override
    public <T> T getCacheQuietly(String key, Class<T> clazz) {
        try {
            return mHttpFileCacheManager.get(key, clazz);
        }catch(Exception e) {
            return null;
        }
    }

    @Override
    public void putCacheQuietly(String key, Object value) {
        try {
            mHttpFileCacheManager.put(key, value);
        }catch(Exception e) {
        }
    }

    @Override
    public void deleteCacheQuietly(String key) {
        try {
            mHttpFileCacheManager.remove(key);
        }catch(Exception e) {
        }
    }

    @Override
    public void release() {
        mHttpFileCacheManager = null;
    }

}
