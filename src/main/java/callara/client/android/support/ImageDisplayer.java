/*
 * Builds variants of an image URL by appending a fixed suffix, and holds one image-loader call.
 * Each get...PicUrl method returns an empty string for a null or empty URL and otherwise returns
 * the URL plus its suffix, so "pic/a.jpg" becomes "pic/a.jpg_ss300" with getSS300PicUrl. No check
 * is made for an existing suffix, so an already suffixed URL gets a second one.
 */
package callara.client.android.support;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageDisplayer {
    private static final String LOADING_FAIL_TAG = "";


    private ImageDisplayer() {
    }

    /**
     * Loads through the shared ImageLoader with a target size of 80 by 50, keeping the result out
     * of the memory cache and only in the disk cache. On completion, the disk cache entry for the
     * loaded URI is fetched.
     */
    public static void getBitmap() {
        ImageSize targetSize = new ImageSize(80, 50); // result Bitmap will be fit to this size
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(LOADING_FAIL_TAG, targetSize, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageLoader.getInstance().getDiskCache().get(imageUri);
            }
        });
    }

    /**
     * Each helper below follows this pattern: null or empty input gives "" rather than a bare
     * suffix such as "_ss300".
     */
    public static String getSS300PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_ss300";
    }

    public static String getSS600PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_ss600";
    }

    public static String getS60PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_s60";
    }

    public static String getS100PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_s100";
    }

    public static String getS150PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_s150";
    }

    public static String getWebP720PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp720";
    }

    public static String getWebP640PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp640";
    }

    public static String getWebP480PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp480";
    }

    public static String getWebP160PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp160";
    }

    public static String getWebP320PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp320";
    }

    public static String getWebPPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webp";
    }

    public static String getWebPWh160PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webpwh160";
    }

    public static String getWebPWh320PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webpwh320";
    }

    public static String getWebPWh640PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "_webpwh640";
    }
}
