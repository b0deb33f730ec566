/*
 * Sets up a size-limited disk cache in a given directory and forwards reads, writes and deletes to
 * the static SimpleDiskCache calls, running each one synchronously. Setup happens once per
 * process, because the isInit flag is static. After a setup that succeeds, later instances skip
 * configuration, so their directory and size are ignored. A failed setup leaves the flag false, so
 * the next instance tries again.
 */
package callara.client.android.cache.http.file;

import callara.client.android.cache.http.file.diskcache.SimpleDiskCache;
import callara.client.android.cache.http.file.diskcache.SimpleDiskCacheBuilder;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 网络缓存管理类
 * 基于硬盘的缓存
 */
public class HttpFileCacheManager {
    public static boolean isInit = false;

    public HttpFileCacheManager(File cacheDir, long maxSize) {
        if (isInit) return;
        try {
            SimpleDiskCacheBuilder
                    .configure(maxSize)
                    .setCacheDirectory(cacheDir)
                    .initialize();
            // Set only after initialize returns without throwing, so an exception keeps the flag
            // false.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void put(String key, Object value) throws Exception {
        // Put.execute reports failure by returning false rather than throwing, and that value is
        // not passed back from here.
        SimpleDiskCache.put(key, value).execute();
    }

    public <T> T get(String key, Class<T> valueClass) throws Exception {
        return SimpleDiskCache.get(key, valueClass).execute();
    }

    public <T> T get(String key, Type type) throws Exception {
        return SimpleDiskCache.get(key, type).execute();
    }

    public void remove(String key) throws Exception {
        SimpleDiskCache.delete(key);
    }

    public void removeAll() throws Exception {
        SimpleDiskCache.clear();
    }
}
