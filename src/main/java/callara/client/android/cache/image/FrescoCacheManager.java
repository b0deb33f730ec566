/*
 * Thin helpers over Fresco's global image pipeline. They clear its memory and disk caches,
 * prefetch a URL into the bitmap or disk cache, and evict a single URL from the memory or disk
 * caches. Every method expects Fresco to be initialized already, because each one calls
 * Fresco.getImagePipeline.
 */
package callara.client.android.cache.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.utils.java.UriUtils;

public class FrescoCacheManager {

    public void clearAllMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public void clearAllFileCache() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    public void clearAllCache(){
        // Clears the memory caches first and then the disk caches.
        clearAllMemoryCache();
        clearAllFileCache();
    }

    public void prefetchToBitmapCache(String url) {
        ImageRequest request = ImageRequest.fromUri(url);
        // The prefetch result is not kept, so callers cannot see when or whether the fetch
        // completes.
        Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
    }

    public void prefetchToDiskCache(String url) {
        ImageRequest request = ImageRequest.fromUri(url);
        Fresco.getImagePipeline().prefetchToDiskCache(request, null);
    }

    public void evictFromMemoryCache(String url) {
        // Eviction builds its Uri with UriUtils.parseUri, while prefetch uses
        // ImageRequest.fromUri, so the two paths parse the string differently.
        Uri uri = UriUtils.parseUri(url);
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
    }

    public void evictToDiskCache(String url) {
        Uri uri = UriUtils.parseUri(url);
        // Despite the method name, this removes the URL's entry from the disk caches.
        Fresco.getImagePipeline().evictFromDiskCache(uri);
    }
}
