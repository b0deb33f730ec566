package dravidor.client.android.imageblur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur of the given radius each way (close to a
 * Gaussian blur).
 */
public class ImageBlur {

    private ImageBlur() {
    }

    /**
     * With canReuseInBitmap the bitmap itself (which must be mutable) gets the blurred pixels and
     * is returned; otherwise a blurred copy is returned.
     */
    public static Bitmap blurNatively(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap target = canReuseInBitmap ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return target;
        }
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    /**
     * Averages each pixel with its neighbours along one direction (step apart), line by line
     * (lines lineStep apart), clamping at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
