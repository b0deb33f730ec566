package callara.client.android.cache.image;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The Universal Image Loader side of the image caches.
 */
public class ImageLoaderCacheManager {

    /**
     * Empties UIL's memory cache; nothing happens while UIL is not set up.
     */
    public void clearAllMemoryCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
