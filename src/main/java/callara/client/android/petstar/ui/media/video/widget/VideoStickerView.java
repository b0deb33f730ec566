/*
 * Shows one frame of an animated sticker over a video, picks the frame from playback time, and
 * lets the user drag it, rotate and scale it with the bottom-right handle, and delete it with the
 * top-left handle. setWaterMark must run before drawing or touch, because it builds the corner
 * points, both matrices and the starting position. initControllerButton must also have run before
 * the handles are drawn or hit-tested. Two matrices receive the same translate, rotate and scale
 * steps: mBitmapMatrix draws the bitmap and is shared with the model, while mStickerMatrix maps
 * the corner points and content bounds in each onDraw. Touch hit tests read the points from the
 * last onDraw, and the listener is told about frame changes, touches and deletes.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FloatMath;

public class VideoStickerView extends BaseStickerView {

    /**
     * Exclusive bounds on the product of all applied scale factors (mStickerScaleSize), checked by
     * both the drag gesture and zoom().
     */
    public static final float MAX_SCALE_SIZE = 4f;
    public static final float MIN_SCALE_SIZE = 0.2f;

    //翻转状态
    private enum FlipStatus {
        TOP, LEFT, BOTTOM, RIGHT
    }

    private FlipStatus mFlipStatus = FlipStatus.TOP;
    private Bitmap mZoomBitmap;
    private float mZoomWidth;
    private float mZoomHeight;
    private Bitmap mDeleteBitmap;
    private float mDeleteWidth;
    private float mDeleteHeight;
    private Bitmap mInputBitmap;


    public VideoStickerView(Context context) {
        this(context, null);
    }

    public VideoStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * mBorderPaint copies the white stroke setup, then adds translucent white and a 2dp dark
     * shadow; it draws both the border lines and the handle icons.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);

        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(ScreenUtils.dp2px(getContext(), 2f), 0, 0, Color.parseColor("#33000000"));
    }

    /**
     * The zoom and delete bitmaps must be non-null because their sizes are read here; these sizes
     * centre each icon on its corner and size its hit box.
     */
    public void initControllerButton(Bitmap zoomBitmap, Bitmap deleteBitmap, Bitmap flipBitmap, Bitmap inputBitmap) {
        mZoomBitmap = zoomBitmap;
        mZoomWidth = mZoomBitmap.getWidth();
        mZoomHeight = mZoomBitmap.getHeight();

        mDeleteBitmap = deleteBitmap;
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();

        mInputBitmap = inputBitmap;

    }

    @Override
    public StickerModel getStickerModel() {
        return mStickerModel;
    }

    @Override
    public void nextFrame() {
        if (mFrameStep < mBitmaps.length - 1) {
            mFrameStep++;
        } else {
            mFrameStep = 0;
        }
        postInvalidate();
    }

    /**
     * 叠加播放时间，毫秒
     */
    private int mMills;

    @Override
    void nextFrame(int delay) {
        mMills += delay;
        if (mMills >= getStickerModel().stickerBean.getStickerSpaceTime()) {
            nextFrame();
            mMills = 0;
        }
    }

    /**
     * A null array counts as recycled, and one recycled frame is enough to stop drawing. Elements
     * must be non-null.
     */
    private boolean hasBitmapRecycled(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i].isRecycled()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * mFrameStep must lie in [0, length). It is -1 when the sticker is outside its window, but the
     * view is GONE then.
     */
    private Bitmap getDrawingBitmap() {
        return mBitmaps[mFrameStep];
    }

    @Override
    public void play(int millisecond) {
        int frame = checkFrame(millisecond);
        if (frame != mFrameStep) {
            mFrameStep = frame;
            if (mFrameStep >= 0) {
                setVisibility(VISIBLE);
                setFocusable(false);
                if (null != mOnStickerListener) {
                    mOnStickerListener.onStickerFrameUpdate(getStickerModel(), mFrameStep);
                }
                postInvalidate();
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the frame index for a time in [startTime, startTime + duration), or -1 outside it.
     * The index uses integer division, e.g. start 1000, duration 2000, space 100: ms 1250 gives 2
     * and ms 3000 gives -1.
     */
    private int checkFrame(int millisecond) {
        int startTime = mStickerModel.startTime;
        int endTime = startTime + getStickerModel().stickerBean.getSickerDuration();
        if (startTime <= millisecond && endTime > millisecond) {
            return (millisecond - startTime) / getStickerModel().stickerBean.getStickerSpaceTime();
        }
        return -1;
    }

    @Override
    public void preview(int millisecond) {
        mFrameStep = checkFrame(millisecond);
        setVisibility(mFrameStep >= 0 ? VISIBLE : GONE);
        setFocusable(false);
    }


    private float mLastPointX;
    private float mLastPointY;
    private StickerModel mStickerModel;

    private Matrix mBitmapMatrix;
    private Matrix mStickerMatrix;

    /**
     * This is the axis-aligned bounds of the mapped sticker, so once the sticker is rotated a drag
     * can also start in the corners of that box.
     */
    private RectF mContentRect;// 实际内容范围

    private RectF mOriginContentRect;
    /**
     * Holds four corners clockwise from top-left in entries 0 to 7, then the centre in 8 and 9,
     * then the centre again in 10 and 11.
     */
    private float[] mPoints; //图片四个个角坐标及中心点坐标
    private float[] mOriginPoints;

    private Bitmap[] mBitmaps;
    private Paint mPaint;
    private Paint mBorderPaint;
    private int mFrameStep;
    /**
     * Set lazily on the first touch from the measured size; canStickerMove keeps the sticker
     * centre inside it.
     */
    private RectF mViewRect;
    private boolean mInZoom;
    private boolean mInMove;
    private boolean mInDelete;
    private boolean mInFlip;
    private boolean mDrawControllers = true;

    private float mStickerScaleSize = 1f;

    @Override
    public void setWaterMark(Bitmap[] bitmaps, StickerModel model) {
        mBitmaps = bitmaps;
        mStickerScaleSize = 1f;

        mStickerModel = model;
        int width = 0;
        int height = 0;
        if (mBitmaps != null && mBitmaps.length > 0) {
            width = model.stickerBean.width;
            height = model.stickerBean.height;
        }
        mOriginPoints = new float[]{
                0, 0,
                width, 0,
                width, height,
                0, height,
                width / 2f, height / 2f,
                width / 2f, height / 2f
        };
        mPoints = new float[12];

        mOriginContentRect = new RectF(0, 0, width, height);

        mContentRect = new RectF();


        mBitmapMatrix = new Matrix();
        mStickerModel.matrix = mBitmapMatrix;

        mStickerMatrix = new Matrix();

        //初始位置居中

        float tranX = 0;
        float tranY = 0;
        // Both offsets subtract from the screen width, e.g. screen width 1080 with a 200x100
        // sticker gives 440 and 490.
        if (bitmaps != null) {
            tranX = (ScreenUtils.getScreenWidth(getContext()) - width) / 2f;
            tranY = (ScreenUtils.getScreenWidth(getContext()) - height) / 2f;
        }
        translateSticker(tranX, tranY);
    }


    /**
     * post* applies the step after the existing transform, in view coordinates, to both matrices
     * so the drawn bitmap and the hit-test points stay in step.
     */
    private void translateSticker(float dx, float dy) {
        mBitmapMatrix.postTranslate(dx, dy);
        mStickerMatrix.postTranslate(dx, dy);
        postInvalidate();
    }

    private void rotateSticker(float degree) {
        float[] c = new float[2];
        // The pivot is the mapped centre of the sticker, using integer halves of the bean size, so
        // rotation and scaling keep the centre in place.
        mBitmapMatrix.mapPoints(c, new float[]{getStickerModel().stickerBean.width / 2, getStickerModel().stickerBean.height / 2});
        mBitmapMatrix.postRotate(degree, c[0], c[1]);
        mStickerMatrix.postRotate(degree, c[0], c[1]);
        postInvalidate();
    }

    private void scaleSticker(float scale) {
        float[] c = new float[2];
        mBitmapMatrix.mapPoints(c, new float[]{getStickerModel().stickerBean.width / 2, getStickerModel().stickerBean.height / 2});
        mBitmapMatrix.postScale(scale, scale, c[0], c[1]);
        mStickerMatrix.postScale(scale, scale, c[0], c[1]);
        postInvalidate();
    }

    private void doFlipSticker() {
        float[] c = new float[2];
        mBitmapMatrix.mapPoints(c, new float[]{getStickerModel().stickerBean.width / 2, getStickerModel().stickerBean.height / 2});
        if (mFlipStatus == FlipStatus.TOP) {
            mBitmapMatrix.postScale(1, -1, c[0], c[1]);
            mFlipStatus = FlipStatus.LEFT;
        } else if (mFlipStatus == FlipStatus.LEFT) {
            mBitmapMatrix.postScale(-1, 1, c[0], c[1]);
            mFlipStatus = FlipStatus.BOTTOM;
        } else if (mFlipStatus == FlipStatus.BOTTOM) {
            mBitmapMatrix.postScale(1, -1, c[0], c[1]);
            mFlipStatus = FlipStatus.RIGHT;
        } else if (mFlipStatus == FlipStatus.RIGHT) {
            mBitmapMatrix.postScale(-1, 1, c[0], c[1]);
            mFlipStatus = FlipStatus.TOP;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Corner points and content bounds are remapped on every draw, and the touch handling
        // relies on these values.
        if (mBitmaps == null || mBitmaps.length == 0 || hasBitmapRecycled(mBitmaps) || mBitmapMatrix == null) {
            return;
        }
        mStickerMatrix.mapPoints(mPoints, mOriginPoints);
        mStickerMatrix.mapRect(mContentRect, mOriginContentRect);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(getDrawingBitmap(), mBitmapMatrix, mPaint);
        canvas.restore();
        // The border runs through the four mapped corners, so it follows rotation. The delete icon
        // is centred on the top-left corner.
        if (mDrawControllers && isFocusable()) {
            canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mBorderPaint);
            canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mBorderPaint);
            canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mBorderPaint);
            canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mBorderPaint);
            canvas.drawBitmap(mDeleteBitmap, mPoints[0] - mDeleteWidth / 2, mPoints[1] - mDeleteHeight / 2, mBorderPaint);
            //右下角缩放旋转图标
            canvas.drawBitmap(mZoomBitmap, mPoints[4] - mZoomWidth / 2, mPoints[5] - mZoomHeight / 2, mBorderPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBitmaps = null;
        System.gc();
    }

    /**
     * The hit box has the icon's size and is centred on the top-left corner; there are no hits
     * while the controllers are hidden.
     */
    private boolean isInDelete(float x, float y) {
        if (!mDrawControllers || !isFocusable()) {
            return false;
        }
        float pointX = mPoints[0];
        float pointY = mPoints[1];

        RectF rectF = new RectF(pointX - mDeleteWidth / 2, pointY - mDeleteHeight / 2, pointX + mDeleteWidth / 2, pointY + mDeleteHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }


    /**
     * Same as the delete box, but centred on the bottom-right corner.
     */
    private boolean isInZoom(float x, float y) {
        if (!mDrawControllers || !isFocusable()) {
            return false;
        }
        float pointX = mPoints[4];
        float pointY = mPoints[5];
        RectF rectF = new RectF(pointX - mZoomWidth / 2, pointY - mZoomHeight / 2, pointX + mZoomWidth / 2, pointY + mZoomHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    private boolean isInFlip(float x, float y) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mViewRect == null) {
            mViewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        float touchPointX = event.getX();
        float touchPointY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a press the handles are checked before the body, so a touch on a handle that
                // overlaps the content starts that handle's gesture.
                if (isInZoom(touchPointX, touchPointY)) {
                    mInZoom = true;
                    mLastPointX = event.getX();
                    mLastPointY = event.getY();
                } else if (isInDelete(touchPointX, touchPointY)) {
                    mInDelete = true;
                } else if (isInFlip(touchPointX, touchPointY)) {
                    mInFlip = true;
                } else if (mContentRect.contains(touchPointX, touchPointY)) {
                    mLastPointX = event.getX();
                    mLastPointY = event.getY();
                    mInMove = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInZoom) {
                    // Rotates by the change in the finger's angle around the centre since the last
                    // event.
                    float degree = calculateDegree(mLastPointX, mLastPointY);
                    float currentDegree = calculateDegree(event.getX(), event.getY());
                    rotateSticker(currentDegree - degree);

                    // The scale ratio compares the finger's distance from the centre with the
                    // top-left corner's distance from the centre. For example, with a corner at
                    // 100 and the finger at 120, s = 1.2; from a cumulative 1.0 this gives 1.2,
                    // which is inside (0.2, 4), so it is applied.
                    float levelLen = calculateLength(mPoints[0], mPoints[1]);
                    float moveLen = calculateLength(event.getX(), event.getY());

                    float offset = levelLen - moveLen;

                    // The square root of a square is greater than 0 only when the two lengths
                    // differ.
                    if (FloatMath.sqrt(offset * offset) > 0) {
                        float s = moveLen / levelLen;
                        float tS = s * mStickerScaleSize;
                        if (tS > MIN_SCALE_SIZE && tS < MAX_SCALE_SIZE) {
                            scaleSticker(s);
                            mStickerScaleSize = tS;
                        }
                    }

                    mLastPointX = touchPointX;
                    mLastPointY = touchPointY;
                } else if (mInMove) {
                    float moveLen = FloatMath.sqrt((touchPointX - mLastPointX) * (touchPointX - mLastPointX) + (touchPointY - mLastPointY) * (touchPointY - mLastPointY));
                    float dx = touchPointX - mLastPointX;
                    float dy = touchPointY - mLastPointY;
                    mInZoom = false;
                    // Moves need more than 2 px and must keep the centre inside the view. The last
                    // point moves only on an accepted move, so small movements add up until they
                    // pass the threshold.
                    if (moveLen > 2 && canStickerMove(dx, dy)) {
                        translateSticker(dx, dy);
                        mLastPointX = touchPointX;
                        mLastPointY = touchPointY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A delete needs both the press and the release on the delete icon.
                if (isInDelete(touchPointX, touchPointY) && mInDelete) {
                    doDeleteSticker();
                }
                if (isInFlip(touchPointX, touchPointY) && mInFlip) {
                    doFlipSticker();
                }
            // ACTION_UP falls through to here, so a release and a cancel both clear the gesture
            // state.
            case MotionEvent.ACTION_CANCEL:
                mLastPointX = 0;
                mLastPointY = 0;
                mInZoom = false;
                mInMove = false;
                mInDelete = false;
                mInFlip = false;
                break;
            default:
                break;
        }
        // The event is consumed while any gesture is active, and the listener's onTouch fires only
        // on the press that starts one. Other events go to the default dispatch.
        if (mInZoom || mInFlip || mInDelete || mInMove) {
            if (event.getAction() == MotionEvent.ACTION_DOWN&& null != mOnStickerListener) {
                mOnStickerListener.onTouch(getStickerModel());
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Multiplies the cumulative scale by the given factor and ignores it when the result would
     * leave the exclusive bounds, e.g. 3.5 × 1.2 = 4.2 is refused. It does nothing before
     * setWaterMark.
     */
    public void zoom(float degree) {
        if (mPoints == null) {
            return;
        }
        float zoomSize = mStickerScaleSize * degree;

        if (zoomSize <= MIN_SCALE_SIZE || zoomSize >= MAX_SCALE_SIZE) {
            return;
        }
        scaleSticker(degree);
        mStickerScaleSize = zoomSize;
    }

    private void doDeleteSticker() {
        if (null != mOnStickerListener) {
            mOnStickerListener.onDelete(getStickerModel());
        }
    }

    private boolean canStickerMove(float dx, float dy) {
        float x = mPoints[8] + dx;
        float y = mPoints[9] + dy;
        if (mViewRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Distance from the mapped centre of the last drawn frame.
     */
    private float calculateLength(float x, float y) {
        float levelLen = x - mPoints[8];
        float lineLen = y - mPoints[9];
        return FloatMath.sqrt((levelLen * levelLen + lineLen * lineLen));
    }

    /**
     * Angle from the centre in degrees, in (-180, 180]; with y pointing down, larger angles are
     * clockwise.
     */
    private float calculateDegree(float x, float y) {
        double offsetX = x - mPoints[8];
        double offsetY = y - mPoints[9];
        return (float) Math.toDegrees(Math.atan2(offsetY, offsetX));
    }
}
