/*
 * Draws a picture fitted to the view and, in circle and custom modes, shades everything outside a
 * centered frame and outlines that frame. frameInBitmap computes the frame in bitmap pixels.
 * onDraw maps that frame through the image matrix to the screen, and getCroppedBitmap cuts the
 * same rectangle from the bitmap, masking it to an oval in circle mode. The bitmap is tracked only
 * through setImageBitmap.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Shows a picture (fitted and centered) with a crop frame over its middle: the largest frame of
 * the mode's ratio (free: the whole picture; circle: a round frame) that fits the picture. The
 * cropped bitmap is the picture under the frame, in the picture's own pixels.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        RATIO_FREE, CIRCLE, CUSTOM
    }

    private CropMode mCropMode = CropMode.RATIO_FREE;
    private int mRatioX = 1;
    private int mRatioY = 1;
    private Bitmap mBitmap;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0xffffffff);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mShadePaint.setColor(0x88000000);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        invalidate();
    }

    /**
     * Switches to custom mode immediately, so the ratio (width to height) is used on the next draw
     * and crop.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        mCropMode = CropMode.CUSTOM;
        mRatioX = ratioX;
        mRatioY = ratioY;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * The crop frame in the picture's pixels.
     */
    private Rect frameInBitmap() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        if (mCropMode == CropMode.RATIO_FREE) {
            return new Rect(0, 0, w, h);
        }
        // Circle uses a square frame. Example: a 400x300 picture with a 16:9 ratio gives fh =
        // round(400 / 1.778) = 225, which fits, so the frame is 400x225 with top 37.
        float ratio = mCropMode == CropMode.CIRCLE ? 1f : mRatioX / (float) mRatioY;
        int fw = w;
        int fh = Math.round(w / ratio);
        // The frame is too tall at full width, so the height is fitted instead. For example, a
        // square frame on 400x300 becomes 300x300 with left 50.
        if (fh > h) {
            fh = h;
            fw = Math.round(h * ratio);
        }
        int left = (w - fw) / 2;
        int top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) {
            return null;
        }
        Rect frame = frameInBitmap();
        Bitmap cropped = Bitmap.createBitmap(mBitmap, frame.left, frame.top, frame.width(), frame.height());
        if (mCropMode != CropMode.CIRCLE) {
            return cropped;
        }
        // An opaque oval is drawn first and the crop is then drawn with SRC_IN, so only pixels
        // inside the oval survive and the corners stay transparent.
        Bitmap round = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, round.getWidth(), round.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mCropMode == CropMode.RATIO_FREE) {
            return;
        }
        Rect frame = frameInBitmap();
        // The frame is mapped into drawable space through the image matrix, then shifted by the
        // padding to reach view coordinates, because ImageView applies padding outside that
        // matrix.
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        Path outside = new Path();
        // The outer rectangle runs clockwise and the frame counter-clockwise, so under the default
        // nonzero fill rule the frame is a hole and only the area around it is shaded.
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mCropMode == CropMode.CIRCLE) {
            outside.addOval(shown, Path.Direction.CCW);
            canvas.drawPath(outside, mShadePaint);
            canvas.drawOval(shown, mFramePaint);
        } else {
            outside.addRect(shown, Path.Direction.CCW);
            canvas.drawPath(outside, mShadePaint);
            canvas.drawRect(shown, mFramePaint);
        }
    }
}
