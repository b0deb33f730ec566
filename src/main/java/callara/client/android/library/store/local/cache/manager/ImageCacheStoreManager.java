/*
 * Hands out one Fresco cache manager and one image-loader cache manager per instance. Each is
 * built on the first call to its getter and the same object is returned after that. The account
 * passed to the constructor is only stored.
 */
package callara.client.android.library.store.local.cache.manager;

import callara.client.android.cache.image.FrescoCacheManager;
import callara.client.android.cache.image.ImageLoaderCacheManager;
import callara.client.android.library.account.Account;

public class ImageCacheStoreManager {

    private FrescoCacheManager mFrescoCacheManager;
    private ImageLoaderCacheManager mImageLoaderCacheManager;
    private Account mAccount;

    public ImageCacheStoreManager(Account account) {
        mAccount = account;
    }

    public FrescoCacheManager getFrescoCacheManager() {
        if (mFrescoCacheManager == null) {
            mFrescoCacheManager = new FrescoCacheManager();
        }
        return mFrescoCacheManager;
    }

    public ImageLoaderCacheManager getImageLoaderCacheManager() {
        if (mImageLoaderCacheManager == null) {
            mImageLoaderCacheManager = new ImageLoaderCacheManager();
        }
        return mImageLoaderCacheManager;
    }
}
