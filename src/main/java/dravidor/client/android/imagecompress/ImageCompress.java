/*
 * launchSync does all the work on the calling thread after get, load and optionally putGear. It
 * reads only the image bounds, picks a power-of-two sample size, decodes, then scales and rotates
 * in one matrix and writes a JPEG at quality 80 into the cache folder. Without load, or when
 * reading or writing fails, it returns null.
 */
package dravidor.client.android.imagecompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a smaller JPEG copy of an image for upload, in a cache folder:
 * ImageCompress.get(dir).load(file).putGear(gear).launchSync(). The gear sets how far it shrinks:
 * the longer side is kept at no more than 640 px times the gear (gear 3: 1920 px), and the copy is
 * turned upright by the photo's EXIF orientation.
 */
public class ImageCompress {
    private static final int SIDE_PER_GEAR = 640;
    private static final int QUALITY = 80;

    private final File mCacheDir;
    private File mFile;
    private int mGear = 3;

    private ImageCompress(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ImageCompress get(File cacheDir) {
        return new ImageCompress(cacheDir);
    }

    public ImageCompress load(File file) {
        mFile = file;
        return this;
    }

    public ImageCompress putGear(int gear) {
        // Gears below 1 become 1, so the limit never drops under 640 px.
        mGear = Math.max(1, gear);
        return this;
    }

    /**
     * Returns the compressed copy, or null when the image can't be read or written.
     */
    public File launchSync() {
        if (mFile == null || !mFile.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A file that is not a decodable image leaves no positive size here.
        if (longSide <= 0) {
            return null;
        }
        int maxSide = SIDE_PER_GEAR * mGear;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still reach the limit: a 4000 px
        // side at gear 3 (1920) stops at 2, decoding about 2000 px.
        while (longSide / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Finishes the shrink exactly and never enlarges: 2000 px becomes 1920 with scale 0.96,
        // while a side already under the limit keeps scale 1.
        float scale = Math.min(1f, maxSide * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(readRotation(mFile));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        mCacheDir.mkdirs();
        File target = new File(mCacheDir, System.currentTimeMillis() + "_" + mFile.getName().hashCode() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                return null;
            }
            return target;
        } catch (IOException e) {
            return null;
        } finally {
            // Frees the copy's pixels on every path past the decode, including after target is
            // returned.
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int readRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and unknown orientations map to 0, so only pure rotations are undone.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
