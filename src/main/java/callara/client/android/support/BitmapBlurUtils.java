/*
 * Blurs a bitmap in place through ImageBlur.blurNatively with the given radius and returns that
 * same bitmap instance.
 */
package callara.client.android.support;

import android.graphics.Bitmap;

import dravidor.client.android.imageblur.ImageBlur;

public class BitmapBlurUtils {
    private BitmapBlurUtils() {
    }

    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        ImageBlur.blurNatively(bitmap, radius, true);
        return bitmap;
    }
}
