/*
 * Keeps server answers for one account in two layers: a process-wide in-memory cache and a disk
 * cache of up to 50 MB under the account's HTTP cache folder. Every entry is found by a key built
 * in getKey from the uid, a name and the call's arguments. getCache checks memory first, falls
 * back to disk and copies a disk hit into memory, while saveCache and clearCache write to or
 * delete from both layers. The disk manager and its FileCache wrapper are made on first use, under
 * the object's lock.
 */
package callara.client.android.library.store.local.cache.manager;

import callara.client.android.cache.http.file.HttpFileCacheManager;
import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.cache.FileCache;
import callara.client.android.library.store.local.cache.MemoryCache;

import java.lang.reflect.Type;

/**
 * Caches of server answers for one account, in memory and on disk. An entry's key is the
 * account's uid, a name and the request arguments that tell entries apart, so each account,
 * page and id has its own entry. A miss, or a failing read, gives null.
 */
public class HttpCacheStoreManager {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, which still fits in int arithmetic before it is widened
     * to long.
     */
    private static final long FILE_CACHE_MAX_SIZE = 50 * 1024 * 1024;

    private final Account mAccount;
    private HttpFileCacheManager mHttpFileCacheManager;
    private FileCache mFileCache;
    /**
     * It wraps the one HttpMemoryCacheManager instance, so entries of every account share the same
     * memory; only the uid prefix from getKey keeps them apart.
     */
    private final MemoryCache mMemoryCache = new MemoryCache(HttpMemoryCacheManager.getInstance());

    public HttpCacheStoreManager(Account account) {
        mAccount = account;
    }

    public HttpMemoryCacheManager getMemoryCacheManager() {
        return HttpMemoryCacheManager.getInstance();
    }

    /**
     * Lazy and synchronized, so two threads asking at once still get a single manager for the
     * account's cache folder.
     */
    public synchronized HttpFileCacheManager getFileCacheManager() {
        if (mHttpFileCacheManager == null) {
            mHttpFileCacheManager = new HttpFileCacheManager(mAccount.getFileStoreManager().getHttpCacheDir(), FILE_CACHE_MAX_SIZE);
        }
        return mHttpFileCacheManager;
    }

    private synchronized FileCache getFileCache() {
        if (mFileCache == null) {
            mFileCache = new FileCache(getFileCacheManager());
        }
        return mFileCache;
    }

    /**
     * Example: uid 42, name "adoptList", params (3, 20) gives "42_adoptList_3_20". A null param is
     * appended as "null". A null params array adds nothing after the name.
     */
    private String getKey(String name, Object... params) {
        StringBuilder builder = new StringBuilder().append(mAccount.getUid()).append('_').append(name);
        if (params != null) {
            for (Object param : params) {
                builder.append('_').append(param);
            }
        }
        return builder.toString();
    }

    public <T> CacheResult<T> getMemoryCache(Class<T> clazz, String name, Object... params) {
        T result = mMemoryCache.getCacheQuietly(getKey(name, params), clazz);
        // The isInstance check turns an entry of another type under the same key into a miss.
        return result == null || !clazz.isInstance(result) ? null : new CacheResult<T>(result);
    }

    public <T> CacheResult<T> getFileCache(Class<T> clazz, String name, Object... params) {
        T result = getFileCache().getCacheQuietly(getKey(name, params), clazz);
        return result == null ? null : new CacheResult<T>(result);
    }

    /**
     * Memory first, then disk; a disk hit is kept in memory.
     */
    public <T> CacheResult<T> getCache(Class<T> clazz, String name, Object... params) {
        return getCache((Type) clazz, name, params);
    }

    @SuppressWarnings("unchecked")
    public <T> CacheResult<T> getCache(Type type, String name, Object... params) {
        String key = getKey(name, params);
        Object result = mMemoryCache.getCacheQuietly(key, Object.class);
        // A generic Type that is not a Class cannot be checked with isInstance, so such a memory
        // hit is returned without a type check.
        if (result != null && (!(type instanceof Class) || ((Class<?>) type).isInstance(result))) {
            return new CacheResult<T>((T) result);
        }
        try {
            result = getFileCacheManager().get(key, type);
        } catch (Exception e) {
            result = null;
        }
        if (result == null) {
            return null;
        }
        // Copying the disk hit into memory means the next call with the same key is served from
        // memory.
        mMemoryCache.putCacheQuietly(key, result);
        return new CacheResult<T>((T) result);
    }

    public void saveCache(Object value, String name, Object... params) {
        // Null is ignored, so saving null leaves an older entry in place; clearCache is the way to
        // drop one.
        if (value == null) {
            return;
        }
        String key = getKey(name, params);
        mMemoryCache.putCacheQuietly(key, value);
        getFileCache().putCacheQuietly(key, value);
    }

    public void clearCache(Class<?> clazz, String name, Object... params) {
        String key = getKey(name, params);
        mMemoryCache.deleteCacheQuietly(key);
        getFileCache().deleteCacheQuietly(key);
    }
}
