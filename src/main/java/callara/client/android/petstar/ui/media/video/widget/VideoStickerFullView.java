/*
 * Draws one full-screen sticker as a frame animation. setWaterMark supplies the frames and the
 * model, and builds a matrix that scales the sticker's longer side to the screen width; play,
 * preview and the timed nextFrame then choose which frame onDraw paints. A frame is shown only
 * while the position lies inside the model's start time plus duration; outside it mFrameStep is -1
 * and the view is hidden. While the view is focusable it also draws a delete button in its
 * top-left corner. A tap that starts and ends on that button reports onDelete to the listener, and
 * every touch-down reports onTouch.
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

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;

public class VideoStickerFullView extends BaseStickerView {

    /**
     * Inset of the delete button from the view's top-left corner, used by both onDraw and
     * isInDelete so the drawn and touchable areas match.
     */
    private static final int MARGIN = ScreenUtils.dp2px(BaseApplication.app, 12f);

    /**
     * Set when a touch-down lands on the delete button; the delete fires only if the finger is
     * also lifted over it.
     */
    private boolean mInDelete;

    private Bitmap[] mBitmaps;

    private Bitmap mDeleteBitmap;

    /**
     * 绘制前景的画笔
     */
    private Paint mPaint;

    private Paint mBorderPaint;

    /**
     * 贴图矩阵
     */
    private Matrix mBitmapMatrix;

    private StickerModel mStickerModel;

    private float mDeleteWidth;

    private float mDeleteHeight;

    /**
     * Index into mBitmaps of the frame to draw, or -1 when the current position lies outside the
     * sticker's time window.
     */
    private int mFrameStep;

    /**
     * 播放时间
     */
    private int mMills;

    public VideoStickerFullView(Context context) {
        this(context, null);
    }

    public VideoStickerFullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStickerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
        mPaint.setColor(0xFFffffff);

        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(ScreenUtils.dp2px(getContext(), 2f), 0, 0, Color.parseColor("#33000000"));
    }

    /**
     * The bitmap's width and height define the hit area that isInDelete tests, offset by MARGIN.
     */
    public void initControllerButton(Bitmap delete) {
        mDeleteBitmap = delete;

        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();
    }

    public StickerModel getStickerModel() {
        return mStickerModel;
    }

    /**
     * Advances one frame and wraps from the last index back to 0, so with 4 frames the order is
     * 0,1,2,3,0. postInvalidate lets this run off the UI thread.
     */
    public void nextFrame() {
        if (mFrameStep < mBitmaps.length - 1) {
            mFrameStep++;
        } else {
            mFrameStep = 0;
        }
        postInvalidate();
    }

    /**
     * Called on every tick with the elapsed milliseconds. The frame changes once the total reaches
     * the sticker's frame interval, and any remainder is dropped: with 50 ms ticks and a 120 ms
     * interval, the frame switches on every third tick, at 150 ms.
     */
    void nextFrame(int mills) {
        mMills += mills;
        // 使用时间间隔切换贴片
        if (mMills >= getStickerModel().stickerBean.getStickerSpaceTime()) {
            nextFrame();
            mMills = 0;
        }
    }

    /**
     * Treats a null array, or any null or recycled frame, as unusable so that onDraw skips drawing
     * instead of painting a recycled bitmap, for example after the layout's recycle().
     */
    private boolean hasBitmapRecycled(Bitmap[] bitmaps) {
        if (bitmaps == null)
            return true;

        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                return true;
            }
        }
        return false;
    }

    private Bitmap getDrawingBitmap() {
        return mBitmaps[mFrameStep];
    }

    /**
     * 预览播放状态下刷新水印
     */

    public void play(int position) {
        int targetFrameStep = checkFrame(position);
        // 如果目标位置的帧序号与之前的一致，则不更新
        if (targetFrameStep == mFrameStep) {
            return;
        }

        // Entering the window hides the delete button by clearing focusability and tells the
        // listener which frame is now shown; leaving the window hides the view.
        mFrameStep = targetFrameStep;
        if (mFrameStep >= 0) {
            setVisibility(VISIBLE);
            setFocusable(false);

            if (mOnStickerListener != null) {
                mOnStickerListener.onStickerFrameUpdate(getStickerModel(), mFrameStep);
            }
            postInvalidate();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Maps a playback position to a frame index. With start 1000, duration 2000 and interval 100,
     * position 1350 gives (1350-1000)/100 = 3, while positions 999 or 3000 give -1.
     */
    private int checkFrame(int position) {
        int startTime = mStickerModel.startTime;
        int endTime = startTime + getStickerModel().stickerBean.getSickerDuration();

        // 立即检查是否显示贴图，并设置贴图图片的帧索引位置
        if (startTime <= position && endTime > position) {
            return (position - startTime) / getStickerModel().stickerBean.getStickerSpaceTime();
        } else {
            return -1;
        }
    }

    /**
     * 暂停状态下更新水印显示
     */
    public void preview(int position) {
        // Uses the same visibility rule as play but neither notifies the listener nor redraws; it
        // serves seeking while paused.
        mFrameStep = checkFrame(position);
        // 显示贴图
        setVisibility(mFrameStep >= 0 ? VISIBLE : GONE);
        setFocusable(false);
    }

    /**
     * Each call builds a new matrix and also stores it in the model, so the model carries the same
     * transform the view draws with. With no frames, both sides stay 0.
     */
    public void setWaterMark(Bitmap[] bitmaps, StickerModel stickerModel) {
        mBitmaps = bitmaps;
        mStickerModel = stickerModel;
        float drawableWidth = 0, drawableHeight = 0;
        if (mBitmaps != null && mBitmaps.length > 0) {
            drawableWidth = mStickerModel.stickerBean.width;
            drawableHeight = mStickerModel.stickerBean.height;
        }
        mBitmapMatrix = new Matrix();
        mStickerModel.matrix = mBitmapMatrix;
        reSizeStickerToFull(mBitmapMatrix, drawableWidth, drawableHeight);
    }

    /**
     * Scales uniformly so the longer side fills the screen width. A 720x1280 sticker on a screen
     * 1080 pixels wide gets 1080/1280 = 0.84375, and so does a 1280x720 one.
     */
    private void reSizeStickerToFull(Matrix stickerMatrix, float dwidth, float dheight) {
        // 缩放贴纸
        float screenWidth = ScreenUtils.getScreenWidth(getContext());
        float scale;
        if (dwidth / dheight > 1) {
            scale = screenWidth / dwidth;
        } else {
            scale = screenWidth / dheight;
        }
        stickerMatrix.postScale(scale, scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmaps == null || hasBitmapRecycled(mBitmaps) || mBitmapMatrix == null)
            return;

        Bitmap drawing = getDrawingBitmap();
        if (drawing != null) {
            canvas.drawBitmap(drawing, mBitmapMatrix, mPaint);
        }

        // Focusable marks the selected sticker; only then is the delete button drawn.
        if (isFocusable()) {
            canvas.drawBitmap(mDeleteBitmap, MARGIN, MARGIN, mBorderPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the frame array on detach. The bitmaps are shared through the layout's cache and
        // are not recycled here.
        mBitmaps = null;
        System.gc();
    }

    private boolean isInDelete(float x, float y) {
        RectF urc = new RectF(MARGIN, MARGIN, mDeleteWidth + MARGIN, mDeleteHeight + MARGIN);
        return urc.contains(x, y);
    }

    /**
     * Consumes every touch event by returning true. ACTION_CANCEL clears the pressed state, so a
     * later UP cannot delete, and every ACTION_DOWN also reports onTouch whether or not it hit the
     * button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 点中的是删除控件
                if (isFocusable() && isInDelete(x, y)) {
                    mInDelete = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mInDelete = false;
                break;
            case MotionEvent.ACTION_UP:
                // 按钮弹起后如果还在按钮上，则触发
                if (isInDelete(x, y) && mInDelete) {
                    doDeleteSticker();
                }
                mInDelete = false;
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnStickerListener != null) {
                mOnStickerListener.onTouch(getStickerModel());
            }
        }
        return true;
    }

    private void doDeleteSticker() {
        if (mOnStickerListener != null) {
            mOnStickerListener.onDelete(getStickerModel());
        }
    }

}
