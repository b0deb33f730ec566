/*
 * Renders a string as a 480×480 QR code bitmap using ZXing. Set modules are drawn in one fixed
 * opaque color and all other pixels are fully transparent. If encoding throws, the error is
 * printed and the method returns null.
 */
package callara.client.android.qrcode.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QrcodeUtils {

    private QrcodeUtils() {

    }

    public static Bitmap createQrcode(String url) {
        int qrcodeSize = 480;
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets a quiet zone two modules wide around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            // Encoding may throw, for example on empty contents; the catch below then returns
            // null.
            BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize, hints);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            // Pixels are stored row-major, so the cell (x, y) is at y*w + x.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    if (bitMatrix.get(x, y))
                    {
                        pixels[y * w + x] = 0xff507980;
                    }
                    else
                    {
                        // Alpha 0 leaves unset modules transparent, so whatever lies behind shows
                        // through.
                        pixels[y * w + x] = 0x00ffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            // The failure is only logged, so callers must handle a null bitmap.
            e.printStackTrace();
        }
        return bitmap;
    }
}
