package callara.client.android.cache.http.file.diskcache;

import java.io.File;
import java.io.IOException;

/**
 * Sets up SimpleDiskCache: SimpleDiskCacheBuilder.configure(maxSize).setCacheDirectory(dir)
 * .initialize().
 */
public class SimpleDiskCacheBuilder {

    private final long mMaxSize;
    private File mCacheDirectory;

    private SimpleDiskCacheBuilder(long maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * @param maxSize bytes the cache may take on disk before its oldest entries are dropped
     */
    public static SimpleDiskCacheBuilder configure(long maxSize) {
        return new SimpleDiskCacheBuilder(maxSize);
    }

    public SimpleDiskCacheBuilder setCacheDirectory(File cacheDirectory) {
        mCacheDirectory = cacheDirectory;
        return this;
    }

    /**
     * Makes the cache directory and hands it to SimpleDiskCache.
     */
    public void initialize() throws IOException {
        if (mCacheDirectory == null) {
            throw new IOException("No cache directory");
        }
        if (!mCacheDirectory.exists() && !mCacheDirectory.mkdirs()) {
            throw new IOException("Cannot create " + mCacheDirectory);
        }
        SimpleDiskCache.init(mCacheDirectory, mMaxSize);
    }
}
