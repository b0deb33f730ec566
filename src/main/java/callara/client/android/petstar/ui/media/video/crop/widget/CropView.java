/*
 * Draws a trim range selector: two handles set inside the view, a faded mask beyond each handle,
 * thin lines along the top and bottom between them, and a playback marker that moves between the
 * handles. Handle drags are read by a GestureDetector. A drag only starts when the down event
 * lands near a handle, and the drag keeps at least a minimum gap between the handles. The marker
 * position comes from an ObjectAnimator that drives phaseX from 0 to 1. A cancel saves the reached
 * position so the next start continues from there over the time that remains.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.utils.ScreenUtils;

public class CropView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * These static sizes are computed once when the class loads, so BaseApplication.app must be
     * set before then.
     */
    public static int _drawableWidth = ScreenUtils.dp2px(BaseApplication.app, 10);
    public static int _drawableHeight = ScreenUtils.dp2px(BaseApplication.app, 32);


    private GestureDetector mGesture;

    /**
     * Pixel insets of the left and right handles from their view edges. Both start at 12 dp, and
     * drags never take them below 12 dp.
     */
    private int mLeftOffset;
    private int mRightOffset;

    /**
     * The smallest gap between handles, as a fraction of the crop frame width. It stays 0 until
     * setMinSpacePercent is called.
     */
    private float mMinSpace;

    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private Drawable mProgressDrawable;

    private int mMargin12;

    private OnCropListener mCropListener;


    /**
     * Which handle the current gesture moves: 1 is left, 2 is right, 0 is none. It is set on each
     * down event.
     */
    private int mDirection = 0;

    ObjectAnimator mObjectAnimator;

    protected float mPhaseX = 0f;

    private boolean mHasCancel = false;

    /**
     * The playback fraction reached at the last cancel. getRealPhaseX uses it to scale the
     * animator's 0…1 run to the span that is left.
     */
    private float mLastPausePhaseX = 0.0f;


    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mFrontBackgroundPaint;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        progressPaint.setStyle(Paint.Style.FILL);

        mFrontBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFrontBackgroundPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent_white_60));
        mFrontBackgroundPaint.setStyle(Paint.Style.FILL);

        mRightOffset = mMargin12 = ScreenUtils.dp2px(getContext(), 12);
        mLeftOffset = mMargin12;
        mLeftDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_left);
        mRightDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_right);
        mProgressDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_progress);

        mGesture = new GestureDetector(getContext(), new GestureListener());
        initView();
    }

    private void initView() {
        // The "phaseX" property name makes the animator call setPhaseX by reflection, so that
        // public setter must keep its name.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0, 1);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.addUpdateListener(this);
    }


    public void setOnCropListener(OnCropListener l) {
        mCropListener = l;
    }

    public void setMinSpacePercent(float f) {
        mMinSpace = f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLeftDrawable(canvas, mLeftDrawable, mLeftOffset);
        drawRightDrawable(canvas, mRightDrawable, mRightOffset);

        drawFrontGround(canvas);
        drawLine(canvas);
        drawProgress(canvas);
    }

    public void drawFrontGround(Canvas canvas) {
        // The left mask's height is the screen width divided by CropVideoActivity._preViewCount.
        // The right mask uses the view height and measures from the screen's right edge.
        canvas.drawRect(0, 0, mLeftOffset, ScreenUtils.getScreenWidth(getContext()) / CropVideoActivity._preViewCount, mFrontBackgroundPaint);
        canvas.drawRect(ScreenUtils.getScreenWidth(getContext()) - mRightOffset, 0, ScreenUtils.getScreenWidth(getContext()), getHeight(), mFrontBackgroundPaint);
    }


    public void drawLine(Canvas canvas) {
        // Two 1 dp strips join the inner edges of the two handles, at the top and at the bottom.
        canvas.drawRect(mLeftOffset + _drawableWidth, 0, getWidth() - mRightOffset - _drawableWidth, ScreenUtils.dp2px(getContext(), 1), progressPaint);
        canvas.drawRect(mLeftOffset + _drawableWidth, getHeight() - ScreenUtils.dp2px(getContext(), 1), getWidth() - mRightOffset - _drawableWidth, getHeight(), progressPaint);
    }

    public void drawProgress(Canvas canvas) {
        // A real phase of exactly 0 draws no marker. So after a stop, or after a natural end when
        // the phase is reset, the marker disappears.
        if (getRealPhaseX() != 0) {
            float measureWidth = getWidth() - mLeftOffset - mRightOffset - _drawableWidth * 2;
            // The marker moves across the gap between the handles' inner edges. It is drawn at
            // left inner edge + gap × fraction, as a 5 × 32 dp drawable.
            float offsetX = mLeftOffset + _drawableWidth + measureWidth * getRealPhaseX();
            canvas.save();
            canvas.translate(offsetX, 0);
            mProgressDrawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 32));
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }


    private void drawLeftDrawable(Canvas canvas, Drawable drawable, int offset) {
        drawSelectDrawable(canvas, drawable, offset);
    }

    private void drawRightDrawable(Canvas canvas, Drawable drawable, int offset) {
        drawSelectDrawable(canvas, drawable, getMeasuredWidth() - offset - _drawableWidth);
    }

    private void drawSelectDrawable(Canvas canvas, Drawable drawable, int offset) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.translate(offset, 0);
        drawable.setBounds(0, 0, _drawableWidth, _drawableHeight);
        drawable.draw(canvas);
        canvas.restore();
    }


    /**
     * Gives the left handle's place as a fraction of the crop frame. Example: frame 948 px, margin
     * 36 px and mLeftOffset 273 give (273 − 36) / 948 = 0.25. getRightOffset counts the same way
     * from the right, so a right handle at its margin gives 1.0.
     */
    public float getLeftOffset() {
        return (mLeftOffset - mMargin12) * 1.0f / getCropFrameWidth();
    }

    public float getRightOffset() {
        return 1.0f - (mRightOffset - mMargin12) * 1.0f / getCropFrameWidth();
    }

    public int getCropFrameWidth() {
        return getWidth() - mMargin12 * 2 - _drawableWidth * 2;
    }


    public void setLeftOffset(int leftOffset) {
        this.mLeftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.mRightOffset = rightOffset;
    }

    public void invalidateProgress(float phaseX) {
        setPhaseX(phaseX);
        postInvalidate();
    }


    public float getMinSpace() {
        // Turns the minimum-gap fraction into pixels of the crop frame width.
        return mMinSpace * (getWidth() - _drawableWidth * 2 - mMargin12 * 2);
    }


    /**
     * Returns how far a scroll may move the chosen handle. If the gap after the move would still
     * be above the minimum, the full distanceX is allowed. If not, the value returned moves the
     * handle so the gap becomes exactly the minimum. For the left handle, left − (min − gap)
     * leaves a gap of min. For the right handle, right + (gap − min) does the same.
     */
    private float checkMove(int direction, int left, int right, float distanceX) {
        if (direction == 1) {
            if (getWidth() - (left - distanceX) - right - _drawableWidth * 2 > getMinSpace()) {
                return distanceX;
            } else {
                return getMinSpace() - (getWidth() - left - right - _drawableWidth * 2);
            }
        } else if (direction == 2) {
            if (getWidth() - (right + distanceX) - left - _drawableWidth * 2 > getMinSpace()) {
                return distanceX;
            } else {
                return getWidth() - right - left - getMinSpace() - _drawableWidth * 2;
            }
        } else {
            return 0;
        }
    }

    private int getTouchDirection(MotionEvent e) {
        // The hit zone spreads past the handle by half the minimum gap. The left handle is tested
        // first, so where the zones overlap the left one wins.
        if (Math.abs(e.getX() - mLeftOffset) < _drawableWidth + getMinSpace() / 2f) {
            return 1;
        }
        if (Math.abs(e.getX() - (getWidth() - mRightOffset)) < _drawableWidth + getMinSpace() / 2f) {
            return 2;
        }
        return 0;
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mDirection = getTouchDirection(e);
            // Returning false on the down event means the detector does not take the gesture. Then
            // onTouchEvent returns false and no later events of that touch arrive.
            return mDirection != 0;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mDirection == 1) {
                // distanceX is the previous position minus the current one, so subtracting it
                // makes the left handle follow the finger. The handle is then held at 12 dp or
                // more.
                mLeftOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mLeftOffset - checkMove(mDirection, mLeftOffset, mRightOffset, distanceX));
                postInvalidate();
            } else if (mDirection == 2) {
                mRightOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mRightOffset + checkMove(mDirection, mLeftOffset, mRightOffset, distanceX));
                postInvalidate();
            }
            if (mCropListener != null) {
                // onCrop fires on each scroll step of a handle drag, after the offsets are
                // changed.
                mCropListener.onCrop();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouch = mGesture.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCropListener != null) {
                // onCropUp fires only for touches whose down event hit a handle, since other
                // touches stop after the down event.
                mCropListener.onCropUp();
            }
        }
        return isTouch;
    }

    public interface OnCropVideoPlayListener {
        void onPlayVideoEnd();
    }

    public void startCropAnim(final OnCropVideoPlayListener listener, float duration) {
        // The duration is in seconds, and only the part that is left gets played. Example:
        // duration 10 and a real phase of 0.4 give 6000 ms.
        int millisecond = (int) (duration * (1 - getRealPhaseX()) * 1000);
        mObjectAnimator.setDuration(millisecond);
        // Earlier listeners are removed so each start has exactly one end handler. The update
        // listener added in initView stays.
        mObjectAnimator.removeAllListeners();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also calls onAnimationEnd, so mHasCancel tells a pause from a
                // natural end. A pause saves the reached fraction and does not notify the
                // listener. A natural end clears it and calls onPlayVideoEnd.
                if (!mHasCancel) {
                    mLastPausePhaseX = 0.0f;
                    listener.onPlayVideoEnd();
                } else {
                    mHasCancel = false;
                    mLastPausePhaseX = getRealPhaseX();
                }
                // phaseX goes back to 0 in both cases, so after a pause getRealPhaseX equals the
                // saved fraction.
                setPhaseX(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mHasCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mObjectAnimator.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getRealPhaseX() {
        // Maps the animator's phase onto the span left after the last pause. Example: last pause
        // 0.4 and phase 0.5 give 0.4 + 0.6 × 0.5 = 0.7.
        return mLastPausePhaseX + (1.0f - mLastPausePhaseX) * getPhaseX();
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateProgress(getRealPhaseX());
    }

    public void pauseAnim() {
        if (mObjectAnimator.isRunning()) {
            mObjectAnimator.cancel();
        }
    }

    public void stopAnim() {
        // The order matters: the cancel's end callback saves a paused fraction, and reset then
        // clears it and the marker.
        pauseAnim();
        reset();
    }

    private void reset() {
        mLastPausePhaseX = 0.0f;
        invalidateProgress(0.0f);
    }


    public interface OnCropListener {
        void onCrop();

        void onCropUp();
    }
}
