/*
 * Lets the user move and zoom a bitmap under the view with one-finger drags and pinches, holding
 * the transform in one Matrix that every change updates and hands to ImageView as a copy. A new
 * bitmap or a new view size resets it to cover the view, centered. Lifting the finger snaps the
 * picture back so it covers or centers on each axis. Cropping draws the original through a matrix
 * onto a canvas of the requested size: the live matrix through getCroppedBitmap, or a saved one
 * through the static makeCroppedBitmap.
 */
package callara.client.android.uilibrary.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Square-viewport cropper: the picture is dragged and pinched (between the min and max zoom)
 * under the view, and the crop is what the view shows. The picture's matrix may be saved and
 * later replayed on the original bitmap with makeCroppedBitmap.
 */
public class CropperView extends AppCompatImageView {

    private static final String TAG = "CropperView";
    /**
     * Shared by all instances; it only switches on the log line in makeCroppedBitmap.
     */
    private static boolean sDebug;

    private float mMinZoom = 1f;
    private float mMaxZoom = 5f;
    private boolean mMakeSquare;
    private boolean mPreScaling;
    private float mPreScale = 1f;
    private int mPaddingColor = 0xffffffff;
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The requested zoom is clamped to the limits and turned back into a relative
                // factor. Example: at scale 4 with max 5, a pinch factor of 1.5 asks for 6, is
                // clamped to 5 and applied as 1.25 around the focus point.
                float target = Math.max(mMinZoom, Math.min(mMaxZoom, scale * factor));
                factor = scale == 0 ? 1 : target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Draws the original bitmap through a saved matrix into a width x height crop. With
     * pre-scaling the matrix was recorded on the bitmap scaled by preScale. Uncovered parts are
     * filled with the padding color.
     */
    public static Bitmap makeCroppedBitmap(Bitmap original, Matrix matrix, float minZoom, boolean doPreScaling,
                                           float preScale, boolean addPaddingToMakeSquare, int paddingColor,
                                           int width, int height) {
        if (original == null || width <= 0 || height <= 0) {
            return null;
        }
        Matrix drawMatrix = new Matrix();
        // Pre-scaling goes first and the saved matrix after it, so the saved matrix acts on the
        // bitmap as if it had been scaled by preScale. For example, a matrix recorded on a
        // half-size copy is replayed on the original with preScale 0.5.
        if (doPreScaling && preScale > 0) {
            drawMatrix.setScale(preScale, preScale);
        }
        drawMatrix.postConcat(matrix);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background is filled before the picture is drawn, so any part of the output the
        // picture does not reach keeps the padding color.
        canvas.drawColor(paddingColor);
        canvas.drawBitmap(original, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (sDebug) {
            Log.d(TAG, "cropped " + original.getWidth() + "x" + original.getHeight() + " to " + width + "x" + height
                    + " minZoom " + minZoom + " square " + addPaddingToMakeSquare);
        }
        return result;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // Before the first layout the width is 0, so centering waits for onSizeChanged.
        if (bitmap != null && getWidth() > 0) {
            cropToCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap != null) {
            cropToCenter();
        }
    }

    public Bitmap getCroppedBitmap() {
        // The live matrix maps bitmap pixels to view pixels and the output takes the view's size,
        // so the crop matches the picture as placed in the view. Pre-scaling is off because this
        // matrix was built on the bitmap itself.
        return makeCroppedBitmap(mBitmap, getImageMatrix(), mMinZoom, false, 1f, mMakeSquare, mPaddingColor,
                getWidth(), getHeight());
    }

    /**
     * Scales the picture to cover the whole view, centered.
     */
    public void cropToCenter() {
        centerWithScale(true);
    }

    /**
     * Scales the picture to fit inside the view, centered.
     */
    public void fitToCenter() {
        centerWithScale(false);
    }

    private void centerWithScale(boolean cover) {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = getWidth() / (float) mBitmap.getWidth();
        float sy = getHeight() / (float) mBitmap.getHeight();
        // Cover takes the larger scale so both sides reach the view; fit takes the smaller so both
        // stay inside. Example: 2000x1000 in a 500x500 view gives sx 0.25 and sy 0.5. Cover scales
        // to 1000x500 shifted 250 left; fit scales to 500x250 shifted 125 down.
        float scale = cover ? Math.max(sx, sy) : Math.min(sx, sy);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // mMatrix is the one matrix the gestures edit, so an outside matrix is copied into it.
        // ImageView gets a fresh copy, so later in-place edits of mMatrix reach the screen only
        // through another call here.
        if (matrix != mMatrix) {
            mMatrix.set(matrix);
        }
        super.setImageMatrix(new Matrix(mMatrix));
    }

    /**
     * MSCALE_X equals the zoom only while the matrix holds just scale and translation, which is
     * all this class applies.
     */
    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The scale detector sees every event first. During a pinch, or with more than one finger
        // down, moves only update the last position, so the drag does not jump when the pinch
        // ends.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only the final up snaps back; a cancel falls to the default branch and leaves
                // the picture where it was.
                keepInside();
                return true;
            default:
                return true;
        }
    }

    /**
     * After a drag, moves the picture back so it leaves no gap it could cover.
     */
    private void keepInside() {
        // Works per axis. If the picture is at least as large as the view, a gap at either edge is
        // closed by shifting it flush; if it is smaller, it is centered. Example: a 1000-wide
        // picture at left 40 in a 500-wide view moves by -40, and a 300-wide one at left 0 moves
        // by 100.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() >= getWidth()) {
            dx = rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        } else {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        }
        if (rect.height() >= getHeight()) {
            dy = rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        } else {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * Drops the picture held for cropping.
     */
    public void release() {
        // Afterwards touches are ignored and getCroppedBitmap returns null until a new bitmap is
        // set. The drawable already shown stays in the view.
        mBitmap = null;
        mMatrix.reset();
    }

    public float getMinZoom() {
        return mMinZoom;
    }

    /**
     * Takes effect on the next pinch; the current zoom is not clamped to it.
     */
    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public boolean isMakeSquare() {
        return mMakeSquare;
    }

    public void setMakeSquare(boolean makeSquare) {
        mMakeSquare = makeSquare;
    }

    public boolean isPreScaling() {
        return mPreScaling;
    }

    public void setPreScaling(boolean preScaling) {
        mPreScaling = preScaling;
    }

    public float getPreScale() {
        return mPreScale;
    }

    public void setPreScale(float preScale) {
        mPreScale = preScale;
    }

    public int getPaddingColor() {
        return mPaddingColor;
    }

    public void setPaddingColor(int paddingColor) {
        mPaddingColor = paddingColor;
    }
}
