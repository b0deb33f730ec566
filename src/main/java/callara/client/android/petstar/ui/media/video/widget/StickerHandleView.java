/*
 * Draws one sticker's span on a timeline strip as a translucent bar THUMB_WIDTH px per second
 * wide, placed by the sticker's start time relative to the current playback time around the screen
 * center. When the handle is selected it also draws the drag button, and dragging horizontally on
 * the bar changes the model's startTime within the video's duration. A tap on the bar reports
 * onStickerChoice, and lifting the finger after pressing on a selected bar reports onStickerMove.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;

public class StickerHandleView extends View {

    private StickerModel mStickerModel;

    private Bitmap mButtonBitmap;

    private int mCurrentTime;

    private int mDuration;

    private int mColorWidth;

    private Paint mPaint;

    /**
     * Timeline scale of 30 dp per second, also used as the strip height.
     */
    private static final int THUMB_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 30);

    private Paint mBitmapPaint;

    private boolean mSelect = false;

    private OnStickerHandleListener mListener;

    public interface OnStickerHandleListener {
        void onStickerChoice(StickerModel stickerModel);

        void onStickerMove(StickerModel stickerModel);
    }

    public StickerHandleView(Context context, StickerModel stickerModel, Bitmap buttonBitmap) {
        super(context);
        mButtonBitmap = buttonBitmap;
        mStickerModel = stickerModel;
        // The bar width is computed once from the sticker's duration in ms: 4000 ms at 90 px per
        // second gives 360 px.
        mColorWidth = getStickerDuration() * THUMB_WIDTH / 1000;
        mPaint = new Paint();
        // A semi-transparent fill so that the timeline beneath stays visible.
        mPaint.setColor(0x77F2473D);
        mPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    public StickerModel getStickerModel() {
        return mStickerModel;
    }

    private boolean isEventInColor(MotionEvent ev) {
        float x = ev.getX();
        int leftMargin = getLeftMargin();
        //相对控件
        return x > leftMargin && x < leftMargin + mColorWidth;

    }


    public void select() {
        mSelect = true;
        postInvalidate();
    }

    public void unSelect() {
        mSelect = false;
        postInvalidate();
    }

    public void setOnStickerHandleListener(OnStickerHandleListener listener) {
        mListener = listener;
    }

    private int getStickerDuration() {
        return mStickerModel.stickerBean.getSickerDuration();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int leftMargin = getLeftMargin();

        drawColor(canvas, leftMargin);
        if (mSelect) {
            drawButton(canvas, leftMargin);
        }

    }

    private int getLeftMargin() {
        //判断是控件头部 中线距离
        int parentMid = ScreenUtils.getScreenWidth(getContext()) / 2;
        //透明边距的距离 秒
        int leftMargin = (int) (parentMid + (mStickerModel.startTime - mCurrentTime) / 1000.0f * THUMB_WIDTH);
        return leftMargin;
    }

    private void drawButton(Canvas canvas, int leftMargin) {
        int bLeft = getBitmapLeft(leftMargin);
        //居中
        int bTop = (THUMB_WIDTH - mButtonBitmap.getHeight()) / 2;


        canvas.drawBitmap(mButtonBitmap, (float) bLeft, (float) bTop, mBitmapPaint);

    }

    private void drawColor(Canvas canvas, int leftMargin) {
        canvas.drawRect(leftMargin, 0, leftMargin + mColorWidth, THUMB_WIDTH, mPaint);

    }


    private int getBitmapLeft(int leftMargin) {
        // Centers the button horizontally on the bar: a 360 px bar and a 60 px button give
        // leftMargin + 150.
        int bLeft = leftMargin + ((mColorWidth - mButtonBitmap.getWidth()) / 2);
        return bLeft;
    }

    boolean touchButton;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any ACTION_UP after a press on a selected bar reports a move and is consumed, even if no
        // scroll happened.
        if (event.getAction() == MotionEvent.ACTION_UP && touchButton && mListener != null) {
            //保存位置的改变
            mListener.onStickerMove(getStickerModel());
            return true;
        }

        // Move events are also consumed during a drag; a false result lets StickerHandleLayout
        // offer the event to the handles below.
        return mGesture.onTouchEvent(event) || (event.getAction() == MotionEvent.ACTION_MOVE && touchButton);
    }

    GestureDetector mGesture = new GestureDetector(getContext(), new GestureListener());

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (isEventInColor(event)) {
                if (mListener != null) {
                    mListener.onStickerChoice(getStickerModel());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (touchButton) {
                // 手指右滑时distanceX为负,开始时间增加
                int startTime = (int) (mStickerModel.startTime - distanceX * 1000 / (float) THUMB_WIDTH);
                // Clamped so the sticker stays inside the video: with a duration of 10000 and a
                // sticker of 4000 ms, startTime stays within 0 to 6000.
                if (startTime < 0) {
                    startTime = 0;
                } else if (startTime > mDuration - getStickerDuration()) {
                    startTime = mDuration - getStickerDuration();
                    //重置为结尾
                }
                mStickerModel.startTime = startTime;
                postInvalidate();
            }

            return touchButton;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        @Override
        public boolean onDown(MotionEvent ev1) {

            // A drag mode starts only when the handle is already selected and the press lands on
            // the bar; otherwise the press is left unconsumed.
            touchButton = false;
            if (mSelect) {
                touchButton = isEventInColor(ev1);
            }
            return touchButton;
        }
    }

    public void setProgress(int currentTime, int duration) {
        mCurrentTime = currentTime;
        // The bar moves as the playback time changes, because getLeftMargin depends on
        // mCurrentTime.
        mDuration = duration;
        postInvalidate();
    }


}
