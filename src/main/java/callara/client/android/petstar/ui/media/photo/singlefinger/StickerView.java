/*
 * Shows one bitmap sticker with fitted text on top, and lets the user drag it, rotate and scale
 * it, mirror it and delete it through four corner handles. Every move, turn and scale builds up in
 * mBitmapMatrix. onDraw maps the untransformed corner, centre and margin points through that
 * matrix on each frame, and the touch code uses these mapped points for hit tests and as pivots,
 * so they always reflect the last drawn frame. The text is shrunk to fit the area left inside the
 * input margins, rendered into a temporary bitmap and placed at a corner of the margin box that
 * depends on the flip state. initControllerButton must supply the handle bitmaps and setWaterMark
 * the content before the view is drawn focused with controllers shown. Delete, input and touch
 * events go out through OnStickerListener.
 */
package callara.client.android.petstar.ui.media.photo.singlefinger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FloatMath;

public class StickerView extends View {
    private Paint mPaint;
    private Paint mBorderPaint;


    /**
     * Handle images, drawn centred on the corners: delete on corner 0, flip on corner 1, zoom on
     * corner 2 and input on corner 3.
     */
    private Bitmap mZoomBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mInputBitmap;

    /**
     * Pixel sizes of the handle bitmaps, read once in initControllerButton; the hit boxes in the
     * isIn* methods are built from the same sizes.
     */
    private float mZoomWidth;
    private float mZoomHeight;
    private float mDeleteWidth;
    private float mDeleteHeight;
    private float mFlipWidth;
    private float mFlipHeight;
    private float mInputWidth;
    private float mInputHeight;

    /**
     * Finger position from the previous event of the current gesture; zoom measures its rotation
     * angle from here and move measures its translation from here.
     */
    private float mLastPointX;
    private float mLastPointY;
    /**
     * Gesture flags set on ACTION_DOWN and cleared after ACTION_UP or ACTION_CANCEL; while any of
     * them is true, dispatchTouchEvent consumes the event.
     */
    private boolean mInZoom;
    private boolean mInMove;
    private boolean mInDelete;
    private boolean mInFlip;
    private boolean mInInput;
    /**
     * When false, getBitmap and the hit tests leave out the border and handles, so an export has
     * no controls in it and hidden handles cannot be pressed.
     */
    private boolean mDrawControllers = true;
    private boolean mDrawInputController = true;

    /**
     * mBitmap is the caller's bitmap and is never recycled here; mCopyBitmap is what gets drawn,
     * and after each flip it is replaced by a mirrored copy.
     */
    private Bitmap mBitmap;
    private Bitmap mCopyBitmap;
    /**
     * The sticker's full transform (position, rotation, scale) from bitmap space to view space;
     * text placement, the border and the hit areas all derive from it.
     */
    private Matrix mBitmapMatrix;

    /**
     * Running total of rotation in degrees, kept apart from the matrix so the text bitmap can be
     * turned by the same angle.
     */
    private float mStickerRotate;
    /**
     * Running scale relative to the bitmap's own size; zoom changes are applied only while the
     * result stays strictly between MIN_SCALE_SIZE and MAX_SCALE_SIZE.
     */
    private float mStickerScaleSize = 1.0F;
    public static final float MIN_SCALE_SIZE = 0.2F;
    public static final float MAX_SCALE_SIZE = 4.0F;

    /**
     * Axis-aligned bounds of the transformed bitmap, refreshed in onDraw; a press inside it starts
     * a move.
     */
    private RectF mContentRect;
    private RectF mOriginContentRect;
    /**
     * Size of the text area: the scaled bitmap size minus the current scaled margins, worked out
     * in calculateTextMargin.
     */
    private float mTextCanvasWidth;
    private float mTextCanvasHeight;
    /**
     * Reused matrix that places each temporary text bitmap: a rotation about its own origin, then
     * a translation to the chosen corner.
     */
    private Matrix mMatrix;

    private float[] mPoints;      //mOriginPoints为原始图片的4个顶点坐标及中心点坐标（左上、右上、右下、左下、中心），mPoints为经过matrix变换后的坐标
    private float[] mOriginPoints;//mOriginMarginPoints为原始的输入框的4个顶点（左上、右上、右下、左下），mMarginPoints为经过matrix变换后的输入框顶点坐标
    private float[] mMarginPoints;
    private float[] mOriginMarginPoints;
    /**
     * Input margins as passed to setWaterMark, unscaled and in the orientation of the original
     * bitmap.
     */
    private int mInputMarginLeft;
    private int mInputMarginTop;
    private int mInputMarginRight;
    private int mInputMarginBottom;
    /**
     * Margins scaled by mStickerScaleSize, with left/right and top/bottom swapped to match the
     * current mirror state.
     */
    private int mCurrentInputMarginLeft;
    private int mCurrentInputMarginTop;
    private int mCurrentInputMarginRight;
    private int mCurrentInputMarginBottom;
    /**
     * Cycles TOP, LEFT, BOTTOM, RIGHT on each flip tap; it picks the margin swap and the text
     * anchor corner.
     */
    private FlipStatus mFlipStatus = FlipStatus.TOP;

    /**
     * Line spacing factors passed to every StaticLayout, so measuring and drawing lay out the text
     * the same way.
     */
    private float mSpacingMult = 1.0F;
    private float mSpacingAdd = 0.0F;
    private String mText;
    private TextPaint mTextPaint;
    private TextPaint mStrokeTextPaint;
    /**
     * Bounds for the fitted font size; the search starts at the maximum and steps down by 1 until
     * the text fits or the minimum is reached.
     */
    private float mMinTextSize = 10.0F;
    private float mMaxTextSize = 60.0F;

    /**
     * View bounds from the measured size, cached on the first touch; a move is only allowed if the
     * sticker centre stays inside it.
     */
    private RectF mViewRect;
    /**
     * Time of a press that started a move; an ACTION_UP within 200 ms of it counts as a tap that
     * opens input.
     */
    private long mLastDownTime;

    private OnStickerListener mOnStickerListener;

    /**
     * Mirror state. TOP is the original image, LEFT is mirrored horizontally, BOTTOM is mirrored
     * both ways and RIGHT is mirrored vertically, as the flips build on each other in that order.
     */
    private enum FlipStatus {
        TOP, LEFT, BOTTOM, RIGHT
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * mPaint draws the sticker and text bitmaps. mBorderPaint copies its stroke settings and adds
     * a translucent colour and a shadow for the outline and handles.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0F);
        mPaint.setColor(0xFFFFFFFF);
        mMatrix = new Matrix();

        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(DisplayUtil.dip2px(getContext(), 2.0F), 0, 0, Color.parseColor("#33000000"));
    }

    public String getText() {
        return mText;
    }

    /**
     * Changes only the string; the font size is fitted again on the next onDraw.
     */
    public void setText(String text) {
        mText = text;
        postInvalidate();
    }

    /**
     * Caches each handle's width and height so that drawing and hit tests can centre a box on a
     * corner; none of the four bitmaps may be null.
     */
    public void initControllerButton(Bitmap zoomBitmap, Bitmap deleteBitmap, Bitmap flipBitmap, Bitmap inputBitmap) {
        mZoomBitmap = zoomBitmap;
        mZoomWidth = mZoomBitmap.getWidth();
        mZoomHeight = mZoomBitmap.getHeight();
        mDeleteBitmap = deleteBitmap;
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();
        mFlipBitmap = flipBitmap;
        mFlipWidth = mFlipBitmap.getWidth();
        mFlipHeight = mFlipBitmap.getHeight();
        mInputBitmap = inputBitmap;
        mInputWidth = mInputBitmap.getWidth();
        mInputHeight = mInputBitmap.getHeight();
    }

    /**
     * Loads a new sticker and text style, resets scale to 1 and sets up every point array that
     * onDraw and the touch code index into.
     */
    public void setWaterMark(Bitmap bitmap, String text, int textColor, int strokeLineWidth, int strokeLineColor,
                             int inputMarginLeft, int inputMarginTop, int inputMarginRight, int inputMarginBottom) {
        mBitmap = bitmap;
        mCopyBitmap = mBitmap;
        mStickerScaleSize = 1.0F;
        // A negative stroke width is taken as its magnitude; only zero disables the outline pass,
        // by leaving mStrokeTextPaint null.
        strokeLineWidth = Math.abs(strokeLineWidth);
        float width = 0;
        float height = 0;
        if (strokeLineWidth > 0) {
            mStrokeTextPaint = new TextPaint(
                    Paint.ANTI_ALIAS_FLAG
            );
            mStrokeTextPaint.density = getResources().getDisplayMetrics().density;
            mStrokeTextPaint.setColor(strokeLineColor);
            mStrokeTextPaint.setTypeface(Helper.getCustomTypeface(getContext()));
            mStrokeTextPaint.setTextSize(mMaxTextSize);
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setStrokeWidth(strokeLineWidth);
        } else {
            mStrokeTextPaint = null;
        }
        mTextPaint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG
        );
        mTextPaint.density = getResources().getDisplayMetrics().density;
        mTextPaint.setTypeface(Helper.getCustomTypeface(getContext()));
        // Both paints start at the maximum size; getTextSize then fits the real size on each draw.
        mTextPaint.setTextSize(mMaxTextSize);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(0);
        mTextPaint.setColor(textColor);
        mText = text;
        mInputMarginTop = inputMarginTop;
        mInputMarginLeft = inputMarginLeft;
        mInputMarginBottom = inputMarginBottom;
        mInputMarginRight = inputMarginRight;
        mCurrentInputMarginTop = inputMarginTop;
        mCurrentInputMarginLeft = inputMarginLeft;
        mCurrentInputMarginBottom = inputMarginBottom;
        mCurrentInputMarginRight = inputMarginRight;
        // mCopyBitmap and the scale are already set at this point, so the text area is computed
        // for the new bitmap at scale 1.
        calculateTextMargin();
        if (mCopyBitmap != null) {
            width = mCopyBitmap.getWidth();
            height = mCopyBitmap.getHeight();
        }
        // Twelve values: four corners clockwise from top-left, then the centre twice; indices 8
        // and 9 serve as the centre for rotation, scaling and move limits. A null bitmap gives all
        // zeros.
        mOriginPoints = new float[]{
                                0, 0,                     //delete 左上
                                width, 0,                 //flip   右上
                                width, height,            //zoom   右下
                                0, height,                //input  左下
                                width / 2, height / 2,    //中心点
                                width / 2, height / 2
        };
        // Corners of the text box, built directly from the four margin values used as bitmap-space
        // coordinates.
        mOriginMarginPoints = new float[]{
                inputMarginLeft, inputMarginTop,    //左上
                inputMarginRight, inputMarginTop,   //右上
                inputMarginRight, inputMarginBottom,//右下
                inputMarginLeft, inputMarginBottom, //左下
        };
        // Output buffers that onDraw fills with mapPoints; they have the same lengths as the
        // source arrays.
        mPoints = new float[12];
        mMarginPoints = new float[8];
        mOriginContentRect = new RectF(0, 0, width, height);
        mContentRect = new RectF();
        mBitmapMatrix = new Matrix();
        float dx = 0;
        float dy = 0;
        if (mCopyBitmap != null) {
            // Centres the bitmap in a square as wide as the display. For a 1080 px display and a
            // 400×300 bitmap, the offsets are (340, 390).
            dx = (DisplayUtil.getDisplayWidthPixels(getContext()) - mCopyBitmap.getWidth())/2F;
            dy = (DisplayUtil.getDisplayWidthPixels(getContext()) - mCopyBitmap.getHeight())/2F;
        }
        mBitmapMatrix.postTranslate(dx, dy);
        postInvalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a live bitmap and matrix nothing is drawn and mPoints keeps its last values.
        if (mCopyBitmap == null || mCopyBitmap.isRecycled() || mBitmapMatrix == null) {
            return;
        }
        // Refreshes the mapped points and bounds every frame; the touch handlers read these values
        // instead of mapping again.
        mBitmapMatrix.mapPoints(mPoints, mOriginPoints);
        mBitmapMatrix.mapPoints(mMarginPoints, mOriginMarginPoints);
        mBitmapMatrix.mapRect(mContentRect, mOriginContentRect);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mCopyBitmap, mBitmapMatrix, mPaint);
        canvas.restore();
        if (mText != null && mTextPaint != null) {
            float orientationX = 0;
            float orientationY = 0;
            // The corner of the mapped margin box used as the text origin depends on the mirror
            // state, taken as index pairs 0 to 3 from mMarginPoints.
            if (mFlipStatus == FlipStatus.TOP) {
                orientationX = mMarginPoints[0];
                orientationY = mMarginPoints[1];
            } else if (mFlipStatus == FlipStatus.LEFT) {
                orientationX = mMarginPoints[2];
                orientationY = mMarginPoints[3];
            } else if (mFlipStatus == FlipStatus.BOTTOM) {
                orientationX = mMarginPoints[4];
                orientationY = mMarginPoints[5];
            } else if (mFlipStatus == FlipStatus.RIGHT) {
                orientationX = mMarginPoints[6];
                orientationY = mMarginPoints[7];
            }
            // Fits the font to the current text area. mTextPaint is then set to the result so the
            // layout built below uses it.
            float textHeight = getTextSize(mTextCanvasWidth, mTextCanvasHeight);
            mTextPaint.setTextSize(textHeight);
            // createBitmap rejects a zero or negative size, so the margins must leave a positive
            // text area at the current scale.
            Bitmap tmpBitmap = Bitmap.createBitmap((int)(mTextCanvasWidth), (int)(mTextCanvasHeight), Bitmap.Config.ARGB_8888);
            // The outline pass is drawn first onto its own bitmap, and the fill pass is drawn over
            // it afterwards.
            if (mStrokeTextPaint != null) {
                mStrokeTextPaint.setTextSize(textHeight);
                Canvas tmpCanvas = new Canvas(tmpBitmap);
                StaticLayout textLayout = new StaticLayout(mText, mStrokeTextPaint, (int)(mTextCanvasWidth), Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
                tmpCanvas.save(Canvas.ALL_SAVE_FLAG);
                if (textLayout.getLineCount() > 1) {
                    // StaticLayout.getWidth returns the width the layout was built with, so here
                    // only the vertical centring has an effect for multi-line text.
                    tmpCanvas.translate(Math.max(0, (mTextCanvasWidth - textLayout.getWidth())/2), Math.max(0, (mTextCanvasHeight - textLayout.getHeight())/2));
                } else {
                    // A single line is centred horizontally by its measured width from
                    // StringUtils. Each offset is clamped at 0 so that oversized text starts at
                    // the edge instead of going off it.
                    tmpCanvas.translate(Math.max(0, (mTextCanvasWidth - StringUtils.getTextWidth(mText, textHeight))/2), Math.max(0, (mTextCanvasHeight - textLayout.getHeight())/2));
                }
                textLayout.draw(tmpCanvas);
                tmpCanvas.restore();
                // The text bitmap is already sized at the current scale, so this matrix adds only
                // rotation and position. Rotating about (0,0) keeps the anchor corner fixed.
                mMatrix.reset();
                mMatrix.postRotate(mStickerRotate, 0, 0);
                mMatrix.postTranslate(orientationX, orientationY);
                canvas.drawBitmap(tmpBitmap, mMatrix, mPaint);
                tmpBitmap.recycle();
                // A fresh, empty bitmap for the fill pass, replacing the one just recycled.
                tmpBitmap = Bitmap.createBitmap((int)(mTextCanvasWidth), (int)(mTextCanvasHeight), Bitmap.Config.ARGB_8888);
            }

            Canvas tmpCanvas = new Canvas(tmpBitmap);
            StaticLayout textLayout = new StaticLayout(mText, mTextPaint, (int)(mTextCanvasWidth), Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
            tmpCanvas.save(Canvas.ALL_SAVE_FLAG);
            if (textLayout.getLineCount() > 1) {
                tmpCanvas.translate(Math.max(0, (mTextCanvasWidth - textLayout.getWidth())/2), Math.max(0, (mTextCanvasHeight - textLayout.getHeight())/2));
            } else {
                tmpCanvas.translate(Math.max(0, (mTextCanvasWidth - StringUtils.getTextWidth(mText, textHeight))/2), Math.max(0, (mTextCanvasHeight - textLayout.getHeight())/2));
            }
            textLayout.draw(tmpCanvas);
            tmpCanvas.restore();
            mMatrix.reset();
            mMatrix.postRotate(mStickerRotate, 0, 0);
            mMatrix.postTranslate(orientationX, orientationY);
            canvas.drawBitmap(tmpBitmap, mMatrix, mPaint);
            tmpBitmap.recycle();
        }

        // The outline joins corners 0 to 3 in order. The handles are drawn centred on the corners,
        // after the text, so they stay on top.
        if (mDrawControllers && isFocusable()) {
            canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mBorderPaint);
            canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mBorderPaint);
            canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mBorderPaint);
            canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mBorderPaint);
            canvas.drawBitmap(mDeleteBitmap, mPoints[0] - mDeleteWidth / 2, mPoints[1] - mDeleteHeight / 2, mBorderPaint);
            canvas.drawBitmap(mFlipBitmap,   mPoints[2] - mFlipWidth / 2,   mPoints[3] - mFlipHeight / 2,   mBorderPaint);
            canvas.drawBitmap(mZoomBitmap,   mPoints[4] - mZoomWidth / 2,   mPoints[5] - mZoomHeight / 2,   mBorderPaint);
            if (mDrawInputController) {
                canvas.drawBitmap(mInputBitmap, mPoints[6] - mInputWidth / 2, mPoints[7] - mInputHeight / 2, mBorderPaint);
            }
        }
    }

    public Bitmap getBitmap() {
        // Draws the whole view into a bitmap of the view's size with controllers hidden for that
        // one draw, then turns them back on.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        mDrawControllers = false;
        draw(c);
        mDrawControllers = true;
        c.save();
        return b;
    }

    public Bitmap getSourceBitmap() {
        return mBitmap;
    }

    public void setShowControllers(boolean showControllers) {
        mDrawControllers = showControllers;
        postInvalidate();
    }

    public void setShowInputController(boolean showInputController) {
        mDrawInputController = showInputController;
        postInvalidate();
    }

    private boolean isInDelete(float x, float y) {
        // These tests run against the mapped points from the last onDraw, so the hit boxes follow
        // the sticker's rotation centres but stay axis-aligned.
        if (!mDrawControllers || !isFocusable()) {
            return false;
        }
        float ox = mPoints[0];
        float oy = mPoints[1];
        if (new RectF(ox - mDeleteWidth/2, oy - mDeleteHeight/2, ox + mDeleteWidth/2, oy + mDeleteHeight/2).contains(x, y)) {
            return true;
        }
        return false;
    }

    private boolean isInFlip(float x, float y) {
        if (!mDrawControllers || !isFocusable()) {
            return false;
        }
        float ox = mPoints[2];
        float oy = mPoints[3];
        if (new RectF(ox - mFlipWidth/2, oy - mFlipHeight/2, ox + mFlipWidth/2, oy + mFlipHeight/2).contains(x, y)) {
            return true;
        }
        return false;
    }

    private boolean isInZoom(float x, float y) {
        if (!mDrawControllers || !isFocusable()) {
            return false;
        }
        float ox = mPoints[4];
        float oy = mPoints[5];
        if (new RectF(ox - mZoomWidth/2, oy - mZoomHeight/2, ox + mZoomWidth/2, oy + mZoomHeight/2).contains(x, y)) {
            return true;
        }
        return false;
    }

    private boolean isInInput(float x, float y) {
        // The input handle also needs mDrawInputController, matching whether onDraw shows it.
        if (!mDrawControllers || !mDrawInputController || !isFocusable()) {
            return false;
        }
        float ox = mPoints[6];
        float oy = mPoints[7];
        if (new RectF(ox - mInputWidth/2, oy - mInputHeight/2, ox + mInputWidth/2, oy + mInputHeight/2).contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Measured size is known by the first touch, so the bounds are taken once then and not
        // updated after later layout changes.
        if (mViewRect == null) {
            mViewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The handles are tested in a fixed order (zoom, delete, flip, input), so where
                // their boxes overlap the earlier one wins. A press that misses every handle and
                // the content bounds sets no flag and goes to super.
                if (isInZoom(x, y)) {
                    mInZoom = true;
                    mLastPointY = y;
                    mLastPointX = x;
                } else if (isInDelete(x, y)) {
                    mInDelete = true;
                } else if (isInFlip(x, y)) {
                    mInFlip = true;
                } else if (isInInput(x, y)) {
                    mInInput = true;
                } else {
                    if (mContentRect.contains(x, y)) {
                        mLastPointY = y;
                        mLastPointX = x;
                        mInMove = true;
                        // Only presses that start a move record a time, so the tap-to-input rule
                        // below applies only to presses inside the content.
                        mLastDownTime = System.currentTimeMillis();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The text area is recalculated before the matrix changes, using the scale from
                // the previous event.
                calculateTextMargin();
                if (mInZoom) {
                    // The rotation is the change in finger angle around the centre between events.
                    // A finger moving from 30° to 40° turns the sticker by 10° about (mPoints[8],
                    // mPoints[9]).
                    float degree1 = calculateDegree(mLastPointX, mLastPointY);
                    float degree2 = calculateDegree(event.getX(), event.getY());
                    float degree = degree2 - degree1;
                    mBitmapMatrix.postRotate(degree, mPoints[8], mPoints[9]);
                    mStickerRotate += degree;
                    // The distance from the centre to corner 0 equals the half-diagonal, the same
                    // as for the zoom corner, and is compared with the finger's distance. A
                    // half-diagonal of 100 with the finger at 120 gives a factor of 1.2, so a
                    // total of 1.0 becomes 1.2.
                    float before = calculateLength(mPoints[0], mPoints[1]);
                    float after = calculateLength(event.getX(), event.getY());
                    // The square root of a squared difference is its absolute value; when it is
                    // zero, no division is done and no scale is applied.
                    float abs = FloatMath.sqrt((before - after) * (before - after));
                    if (abs > 0) {
                        float scaleSize = after / before;
                        float newScaleSize = mStickerScaleSize * scaleSize;
                        if (newScaleSize > MIN_SCALE_SIZE && newScaleSize < MAX_SCALE_SIZE) {
                            mBitmapMatrix.postScale(scaleSize, scaleSize, mPoints[8], mPoints[9]);
                            mStickerScaleSize = newScaleSize;
                        }
                    }
                    // The last point only advances after a zoom step, so the next event measures
                    // from here.
                    invalidate();
                    mLastPointX = x;
                    mLastPointY = y;
                } else if (mInMove) {
                    // The offset is measured from the last accepted point. Moves of 2 px or less,
                    // or moves that would push the centre out of the view, are dropped without
                    // updating it, so small moves add up until they pass the limit.
                    float moveX = event.getX() - mLastPointX;
                    float moveY = event.getY() - mLastPointY;
                    mInZoom = false;
                    float distance = FloatMath.sqrt(moveX * moveX + moveY * moveY);
                    if (distance > 2 && canStickerMove(moveX, moveY)) {
                        mBitmapMatrix.postTranslate(moveX, moveY);
                        postInvalidate();
                        mLastPointX = x;
                        mLastPointY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An action runs only if the finger both went down and came up on the same handle.
                if (isInDelete(x, y) && mInDelete) {
                    // 删除
                    doDeleteSticker();
                }
                if (isInFlip(x, y) && mInFlip) {
                    // 翻转
                    doFlipSticker();
                }
                if (isInInput(x, y) && mInInput) {
                    doInputSticker();
                }
                // A tap shorter than 200 ms inside the content opens input, but only while the
                // input handle is shown.
                if (mDrawInputController && System.currentTimeMillis() - mLastDownTime < 200) {
                    doInputSticker();
                }
            // ACTION_UP has no break, so this reset also runs after it and every gesture ends with
            // all flags and timestamps cleared.
            case MotionEvent.ACTION_CANCEL:
                mLastPointX = 0;
                mLastPointY = 0;
                mInZoom = false;
                mInMove = false;
                mInDelete = false;
                mInFlip = false;
                mInInput = false;
                mLastDownTime = 0;
                break;
        }
        // Any active gesture consumes the event. onTouch is reported once, on the press that
        // started it. After UP or CANCEL the flags are cleared, so those events go to super.
        if (mInZoom || mInFlip || mInDelete || mInInput || mInMove) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && mOnStickerListener != null) {
                mOnStickerListener.onTouch(this);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Scaling from code about the last drawn centre, with the same exclusive limits as the zoom
     * handle. From 3.5, a factor of 1.2 would give 4.2 and is ignored. Nothing happens before
     * setWaterMark.
     */
    public void zoom(float scale) {
        if (mPoints == null) {
            return;
        }
        float newScaleSize = mStickerScaleSize * scale;
        if (newScaleSize <= MIN_SCALE_SIZE || newScaleSize >= MAX_SCALE_SIZE) {
            return;
        }
        mBitmapMatrix.postScale(scale, scale, mPoints[8], mPoints[9]);
        mStickerScaleSize = newScaleSize;
        calculateTextMargin();
        invalidate();
    }

    private void doDeleteSticker() {
        if (mOnStickerListener != null) {
            mOnStickerListener.onDelete(this);
        }
    }

    private void doFlipSticker() {
        // Each tap mirrors the current copy once and moves to the next state, so four taps bring
        // the image back to its original orientation. The margins and text area are then
        // recomputed for the new state.
        if (mFlipStatus == FlipStatus.TOP) {
            createLeftBitmap();
            mFlipStatus = FlipStatus.LEFT;
        } else if (mFlipStatus == FlipStatus.LEFT) {
            createBottomBitmap();
            mFlipStatus = FlipStatus.BOTTOM;
        } else if (mFlipStatus == FlipStatus.BOTTOM) {
            createRightBitmap();
            mFlipStatus = FlipStatus.RIGHT;
        } else if (mFlipStatus == FlipStatus.RIGHT) {
            createTopBitmap();
            mFlipStatus = FlipStatus.TOP;
        }
        calculateTextMargin();
        postInvalidate();
    }

    /**
     * Scales the stored margins by the current scale and swaps them to match the mirror state. For
     * example, a 200×100 bitmap at scale 1.5 in TOP with margins left 10, right 20, top 5, bottom
     * 15 gives a text area of 300−15−30 = 255 by 150−7−22 = 121, as each margin is truncated to
     * int.
     */
    private void calculateTextMargin() {
        if (mCopyBitmap == null || mCopyBitmap.isRecycled()) {
            return;
        }
        float bitmapWidth = mCopyBitmap.getWidth() * mStickerScaleSize;
        float bitmapHeight = mCopyBitmap.getHeight() * mStickerScaleSize;
        if (mFlipStatus == FlipStatus.TOP) {
            mCurrentInputMarginLeft = (int)(mStickerScaleSize * mInputMarginLeft);
            mCurrentInputMarginTop = (int)(mStickerScaleSize * mInputMarginTop);
            mCurrentInputMarginRight = (int)(mStickerScaleSize * mInputMarginRight);
            mCurrentInputMarginBottom = (int)(mStickerScaleSize * mInputMarginBottom);
        } else if (mFlipStatus == FlipStatus.LEFT) {
            // Mirrored horizontally, so the left and right margins trade places.
            mCurrentInputMarginLeft = (int)(mStickerScaleSize * mInputMarginRight);
            mCurrentInputMarginTop = (int)(mStickerScaleSize * mInputMarginTop);
            mCurrentInputMarginRight = (int)(mStickerScaleSize * mInputMarginLeft);
            mCurrentInputMarginBottom = (int)(mStickerScaleSize * mInputMarginBottom);
        } else if (mFlipStatus == FlipStatus.BOTTOM) {
            // Mirrored both ways, so both pairs of margins trade places.
            mCurrentInputMarginLeft = (int)(mStickerScaleSize * mInputMarginRight);
            mCurrentInputMarginTop = (int)(mStickerScaleSize * mInputMarginBottom);
            mCurrentInputMarginRight = (int)(mStickerScaleSize * mInputMarginLeft);
            mCurrentInputMarginBottom = (int)(mStickerScaleSize * mInputMarginTop);
        } else if (mFlipStatus == FlipStatus.RIGHT) {
            // Mirrored vertically, so only top and bottom trade places.
            mCurrentInputMarginLeft = (int)(mStickerScaleSize * mInputMarginLeft);
            mCurrentInputMarginTop = (int)(mStickerScaleSize * mInputMarginBottom);
            mCurrentInputMarginRight = (int)(mStickerScaleSize * mInputMarginRight);
            mCurrentInputMarginBottom = (int)(mStickerScaleSize * mInputMarginTop);
        }
        mTextCanvasWidth = bitmapWidth - mCurrentInputMarginLeft - mCurrentInputMarginRight;
        mTextCanvasHeight = bitmapHeight - mCurrentInputMarginTop - mCurrentInputMarginBottom;
    }

    private void doInputSticker() {
        if (mOnStickerListener != null) {
            mOnStickerListener.onInput(this);
        }
    }

    /**
     * Tests where the centre would land after the move against the cached view bounds, so the
     * sticker can go partly off-screen but its centre cannot.
     */
    private boolean canStickerMove(float moveX, float moveY) {
        float newCenterX = mPoints[8] + moveX;
        float newCenterY = mPoints[9] + moveY;
        if (mViewRect.contains(newCenterX, newCenterY)) {
            return true;
        }
        return false;
    }

    /**
     * Distance from a point to the sticker centre as last drawn; zoom takes the ratio of two of
     * these distances.
     */
    private float calculateLength(float x, float y) {
        float x1 = x - mPoints[8];
        float y1 = y - mPoints[9];
        return FloatMath.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * atan2 gives the angle in the range −180° to 180° around the centre, with y growing downward
     * in view coordinates, so the angle is clockwise on screen.
     */
    private float calculateDegree(float x, float y) {
        double delta_x = (x - mPoints[8]);
        double delta_y = (y - mPoints[9]);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) (Math.toDegrees(radians));
    }

    /**
     * Replaces mCopyBitmap with a vertically mirrored copy of the same size. The previous copy is
     * recycled only if it is not the caller's mBitmap.
     */
    private void createTopBitmap() {
        if (mCopyBitmap == null || mCopyBitmap.isRecycled()) {
            return;
        }
        int width = mCopyBitmap.getWidth();
        int height = mCopyBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Matrix m = new Matrix();
        m.postScale(1, -1);   //镜像垂直翻转
        // A scale of −1 in the matrix, with filtering on, produces a mirrored bitmap of the same
        // width and height.
        Bitmap flipBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, width, height, m, true);
        Rect source = new Rect(0,0,flipBitmap.getWidth(),flipBitmap.getHeight());
        Rect result = new Rect(0,0,width,height);
        canvas.drawBitmap(flipBitmap, source, result, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The caller's original is never recycled here; only the copies made by earlier flips are.
        if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            System.gc();
        }
        mCopyBitmap = flipBitmap;
    }

    /**
     * Replaces mCopyBitmap with a horizontally mirrored copy. It is called for TOP→LEFT, and
     * createRightBitmap does the same for BOTTOM→RIGHT.
     */
    private void createLeftBitmap() {
        if (mCopyBitmap == null || mCopyBitmap.isRecycled()) {
            return;
        }
        int width = mCopyBitmap.getWidth();
        int height = mCopyBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Matrix m = new Matrix();
        m.postScale(-1, 1);   //镜像水平翻转
        Bitmap flipBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, width, height, m, true);
        Rect source = new Rect(0,0,flipBitmap.getWidth(),flipBitmap.getHeight());
        Rect result = new Rect(0,0,width,height);
        canvas.drawBitmap(flipBitmap, source, result, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            System.gc();
        }
        mCopyBitmap = flipBitmap;
    }

    /**
     * The same vertical mirror as createTopBitmap, used for the LEFT→BOTTOM step.
     */
    private void createBottomBitmap() {
        if (mCopyBitmap == null || mCopyBitmap.isRecycled()) {
            return;
        }
        int width = mCopyBitmap.getWidth();
        int height = mCopyBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Matrix m = new Matrix();
        m.postScale(1, -1);   //镜像垂直翻转
        Bitmap flipBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, width, height, m, true);
        Rect source = new Rect(0,0,flipBitmap.getWidth(),flipBitmap.getHeight());
        Rect result = new Rect(0,0,width,height);
        canvas.drawBitmap(flipBitmap, source, result, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            System.gc();
        }
        mCopyBitmap = flipBitmap;
    }

    /**
     * The same horizontal mirror as createLeftBitmap, used for the BOTTOM→RIGHT step.
     */
    private void createRightBitmap() {
        if (mCopyBitmap == null || mCopyBitmap.isRecycled()) {
            return;
        }
        int width = mCopyBitmap.getWidth();
        int height = mCopyBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Matrix m = new Matrix();
        m.postScale(-1, 1);   //镜像水平翻转
        Bitmap flipBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, width, height, m, true);
        Rect source = new Rect(0,0,flipBitmap.getWidth(),flipBitmap.getHeight());
        Rect result = new Rect(0,0,width,height);
        canvas.drawBitmap(flipBitmap, source, result, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            System.gc();
        }
        mCopyBitmap = flipBitmap;
    }

    /**
     * Returns mMinTextSize right away for empty or null text, a non-positive area or a zero-size
     * paint; otherwise it searches for a fitting size.
     */
    public float getTextSize(float width, float height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || mTextPaint.getTextSize() == 0) {
            return mMinTextSize;
        }

        return findNewTextSize(width, height, text);
    }

    /**
     * A linear search down from the maximum. If the layout is too tall at 60 but fits at 42,
     * eighteen smaller sizes are tried after the first. The result never goes below the minimum,
     * even if the text still does not fit there.
     */
    private float findNewTextSize(float width, float height, CharSequence text) {
        float targetTextSize = mMaxTextSize;
        int textHeight;
        // Works on a copy so the search does not change the size of mTextPaint, which onDraw sets
        // afterwards.
        TextPaint targetPaint = new TextPaint(mTextPaint);
        textHeight = getTextHeight(text, targetPaint, (int) width, targetTextSize);

        while (textHeight > height && targetTextSize > mMinTextSize) {
            targetTextSize = Math.max(targetTextSize - 1, mMinTextSize);
            textHeight = getTextHeight(text, targetPaint, (int) width, targetTextSize);
        }
        return targetTextSize;
    }

    /**
     * Measures how tall the text would be when wrapped to the given width at the given size; the
     * layout settings match the ones onDraw uses.
     */
    private int getTextHeight(CharSequence source, TextPaint paint,
                              int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paint, width,
                Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd,
                true);
        return layout.getHeight();
    }

    public void setOnStickerListener(OnStickerListener onStickerListener) {
        mOnStickerListener = onStickerListener;
    }

    /**
     * Callbacks fired from dispatchTouchEvent: onDelete after a delete-handle tap, onInput after
     * an input-handle tap or a quick content tap, and onTouch when a gesture starts.
     */
    public interface OnStickerListener {
        void onDelete(StickerView stickerView);

        void onInput(StickerView stickerView);

        void onTouch(StickerView stickerView);
    }
}
