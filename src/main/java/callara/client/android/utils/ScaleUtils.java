/*
 * Fits a content size inside a container while keeping its aspect ratio, and crops a bitmap to a
 * centred frame. Sizes are int[2] arrays of {width, height}. fitCenter and fitCenterScale use the
 * same choice of scale, and isNeedCrop reports when that scale enlarges the content.
 */
package callara.client.android.utils;

import android.graphics.Bitmap;

public class ScaleUtils {

    private ScaleUtils() {

    }

    public static int[] fitCenter(int[] contentSize, int[] imageViewSize) {
        if (contentSize == null || contentSize.length != 2 || imageViewSize == null || imageViewSize.length != 2) {
            return contentSize;
        }
        float scale;
        // A taller height/width ratio than the view means height limits the fit. Example: content
        // 100x200 (ratio 2) in a 300x300 view (ratio 1) gives scale 300/200 = 1.5, so the result
        // is 150x300.
        if ((contentSize[1] * 1.0f / contentSize[0]) > (imageViewSize[1] * 1.0f / imageViewSize[0])) {
            scale = imageViewSize[1] * 1.0f / contentSize[1];
        } else {
            scale = imageViewSize[0] * 1.0f / contentSize[0];
        }

        // The casts truncate, so results can be a pixel short of the container.
        return new int[] {(int) (contentSize[0] * scale), (int) (contentSize[1] * scale)};
    }

    public static float fitCenterScale(int[] contentSize, int[] imageViewSize) {
        if (contentSize == null || contentSize.length != 2 || imageViewSize == null || imageViewSize.length != 2) {
            // Invalid input yields 1, which makes isNeedCrop return false.
            return 1.0f;
        }
        return (contentSize[1] * 1.0f / contentSize[0]) > (imageViewSize[1] * 1.0f / imageViewSize[0]) ? (imageViewSize[1] * 1.0f / contentSize[1]) : (imageViewSize[0] * 1.0f / contentSize[0]);
    }

    public static boolean isNeedCrop(int[] contentSize, int[] imageViewSize) {
        return fitCenterScale(contentSize, imageViewSize) > 1.0f;
    }

    public static Bitmap cropPictureWithFrame(Bitmap bitmap, int[] contentSize, int[] containerSize) {
        if (bitmap == null || contentSize == null || contentSize.length != 2 || containerSize == null || containerSize.length != 2) {
            return bitmap;
        }
        if (contentSize[0] == containerSize[0] && contentSize[1] == containerSize[1]) {
            return bitmap;
        } else {
            // Cuts a content-sized region offset by half the size difference; a 150x300 content
            // against a 300x300 container starts at x=75, y=0.
            return Bitmap.createBitmap(bitmap, (containerSize[0] - contentSize[0]) / 2, (containerSize[1] - contentSize[1]) / 2, contentSize[0], contentSize[1], null, false);
        }
    }
}
