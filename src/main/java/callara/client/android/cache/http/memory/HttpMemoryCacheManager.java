/*
 * Process-wide in-memory cache, reached through a lazily created singleton. It wraps one
 * greenrobot ObjectCache, and each method forwards directly to it. Entries are held through soft
 * references, with at most 50 entries and a 60-second lifetime.
 */
package callara.client.android.cache.http.memory;

import de.greenrobot.common.ObjectCache;

/**
 * 网络缓存管理类
 * 基于内存的缓存
 */
public class HttpMemoryCacheManager {
    
    /**
     * Soft references let the garbage collector drop entries when memory is low, so get can return
     * null even before the 60 seconds have passed.
     */
    private ObjectCache<String, Object> mQNCache = new ObjectCache<>(ObjectCache.ReferenceType.SOFT, 50, 60 * 1000);

    private HttpMemoryCacheManager() {
    }

    public static HttpMemoryCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Object get(String key) {
        return mQNCache.get(key);
    }

    public void save(String key, Object object) {
        mQNCache.put(key, object);
    }

    public void remove(String key) {
        mQNCache.remove(key);
    }

    public void removeAll() {
        mQNCache.clear();
    }

    public boolean contains(String key){
        return mQNCache.containsKey(key);
    }

    public boolean isEmpty() {
        return mQNCache.size() == 0;
    }

    public int size() {
        return mQNCache.size();
    }

    /**
     * Removes entries that have expired or whose soft reference has been cleared.
     */
    public void cleanUp() {
        mQNCache.cleanUpObsoleteEntries();
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates exactly one instance even when several threads make that first call at once.
     */
    private static class SingletonHolder {
        public final static HttpMemoryCacheManager INSTANCE = new HttpMemoryCacheManager();
    }
}
