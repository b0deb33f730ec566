package dravidor.client.android.map.callback;

import android.graphics.Bitmap;

/**
 * A map screenshot; the second form carries the SDK's status as well.
 */
public interface OnMapScreenShotListener {
    void onMapScreenShot(Bitmap bitmap);

    void onMapScreenShot(Bitmap bitmap, int status);
}
