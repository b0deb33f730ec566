/*
 * Draws the pull-to-refresh header as a centered frame animation while pulling, and as an icon
 * with a caption once a refresh succeeds or fails. PtrFrameLayout drives it through the
 * PtrUIHandler callbacks: onUIPositionChange steps mLastLevel through the frames as the pull
 * percent changes. A full pull starts a repeating Animation that keeps stepping the same index
 * every 80 ms. mStatus picks what onDraw paints (0 frames, 1 success, 2 fail) and is set by
 * setRefreshComplete, setRefreshFail and any partial pull. The frame bitmaps are static and
 * shared, so loadBitmaps must run before any frame can appear.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.ptr.PtrFrameLayout;
import callara.client.android.uilibrary.ptr.PtrUIHandler;
import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.R;

/**
 * add refresh finish view
 */
public class DraviDorPullToRefreshHeader extends View implements PtrUIHandler {

    /**
     * Shared by every header and null until loadBitmaps runs; while null, onDraw paints nothing in
     * the pulling state. Its eleven entries match the 0 to 10 range that mLastLevel wraps within.
     */
    public static Bitmap[] sBitmaps = null;
    private Bitmap mSuccessBitmaps = null;
    private Bitmap mFailBitmaps = null;

    private static Paint sBitmapPaint;
    /**
     * Computed once from the first header's context, then reused by all later instances and by the
     * text width measurement in onDraw.
     */
    private static int sTextSize = 0;
    private TextPaint mTextPaint;

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private final static int ANIMATION_DURATION = 1000;

    private Animation mAnimation;

    /**
     * Time within the current animation cycle, in ms, at which the frame last advanced; it
     * throttles stepping to one frame per 80 ms.
     */
    private float mLastAnimationTime;

    /**
     * Pull percent at the last frame step; the frame moves only after the percent drifts more than
     * 0.1 away from it.
     */
    private float mLastCurrentPercent;

    /**
     * Index into sBitmaps, kept between 0 and 10 by wrapping in both places that change it.
     */
    private int mLastLevel;

    /**
     * Set by the animation listener so that position changes stop touching mLastLevel while the
     * animation steps it.
     */
    private boolean isAnimationRunning;

    private int mStatus;

    public DraviDorPullToRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public DraviDorPullToRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DraviDorPullToRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Decodes the eleven loading frames into the shared array; each call replaces the whole array
     * for every header.
     */
    public static void loadBitmaps(Context context) {
        sBitmaps = new Bitmap[] {
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_1),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_2),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_3),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_4),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_5),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_6),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_7),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_8),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_9),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_10),
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.pull_to_refresh_loading_11) };
    }

    private void initView() {
        if (sTextSize == 0) {
            sTextSize = ScreenUtils.sp2px(getContext(), 15);
        }

        if (sBitmapPaint == null) {
            sBitmapPaint = new Paint();
            sBitmapPaint.setAntiAlias(true);
        }
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(Color.parseColor("#999999"));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(sTextSize);
        }

        // Built once per instance; the refresh callbacks reset, start and cancel this same object.
        setupAnimations();
    }

    public void setRefreshTextColor(int color) {
        if (mTextPaint != null) {
            mTextPaint.setColor(color);
        }
    }

    /**
     * Replaces the success icon; onDraw decodes the default icon only while this field is still
     * null.
     */
    public void setRefreshSuccessResource(int resId) {
        mSuccessBitmaps = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Rewinds the animation and clears the running flag so later position updates can step
        // frames again.
        mAnimation.reset();
        isAnimationRunning = false;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mAnimation.cancel();
        clearAnimation();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        if (isAnimationRunning) {
            return;
        }
        // Status values 1 and 4 are ignored, leaving the frame index and mStatus as they are.
        if (status == 1 || status == 4) {
            return;
        }
        // The percent is capped at 1, so pulling past the full height counts as exactly full.
        // Example: with mLastCurrentPercent 0.30, a new percent of 0.45 differs by 0.15, so the
        // frame steps forward and 0.45 becomes the reference; a move to 0.38 would not step.
        final float currentPercent = Math.min(1f, ptrIndicator.getCurrentPercent());
        if (currentPercent - mLastCurrentPercent > 0.1f) {
            mLastLevel += 1;
            mLastCurrentPercent = currentPercent;
        } else if (mLastCurrentPercent - currentPercent > 0.1f) {
            mLastLevel -= 1;
            mLastCurrentPercent = currentPercent;
        }

        // Wraps at both ends, so stepping past frame 10 restarts at 0 and stepping below 0 goes to
        // 10.
        if (mLastLevel > 10) {
            mLastLevel = 0;
        } else if (mLastLevel < 0) {
            mLastLevel = 10;
        }
        // Only an exactly full pull, reached through the cap above, starts the looping animation;
        // any lesser pull returns to the frame state and repaints.
        if (currentPercent == 1.0f) {
            mAnimation.reset();
            startAnimation(mAnimation);
        } else {
            mStatus = 0;
            invalidate();
        }
    }

    public void setRefreshComplete() {
        mStatus = 1;
        invalidate();
    }

    public void setRefreshFail() {
        mStatus = 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both captions are fetched on every draw, whichever state is shown.
        String successStr = PetStringUtil.getString(R.string.refresh_success);
        String failStr = PetStringUtil.getString(R.string.refresh_failed);

        if (mStatus == 0) {
            if (sBitmaps != null) {
                // draw flipping frames
                float dst_top = (getMeasuredHeight() - sBitmaps[mLastLevel].getHeight()) / 2;
                float dst_left = (getMeasuredWidth() - sBitmaps[mLastLevel].getWidth()) / 2;
                canvas.drawBitmap(sBitmaps[mLastLevel], dst_left, dst_top, sBitmapPaint);
            }
        } else if (mStatus == 1) {
            if (mSuccessBitmaps == null) {
                mSuccessBitmaps = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_refresh_complete);
            }
            // Icon and caption are centered as one group: the group width is text width plus icon
            // width plus a 12 dp gap, and the icon starts at half of the remaining width.
            float dst_top = (getMeasuredHeight() - mSuccessBitmaps.getHeight()) / 2;
            float successWidth = StringUtils.getTextWidth(successStr, sTextSize)
                    + mSuccessBitmaps.getWidth() + ScreenUtils.dp2px(getContext(), 12);
            float dst_left = (getMeasuredWidth() - successWidth) / 2;
            canvas.drawBitmap(mSuccessBitmaps, dst_left, dst_top, sBitmapPaint);

            Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
            int startX = getMeasuredWidth() / 2 + ScreenUtils.dp2px(getContext(), 12);
            // Centers the text vertically. Example: height 100, top -20 and bottom 5 give (100 -
            // 25) / 2 = 37, and subtracting top puts the baseline at 57.
            int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2
                    - fontMetricsInt.top;
            canvas.drawText(successStr, 0, successStr.length(), startX, baseline, mTextPaint);
        } else if (mStatus == 2) {
            if (mFailBitmaps == null) {
                // Decoded lazily on the first failure draw and kept for later draws.
                mFailBitmaps = BitmapFactory.decodeResource(getResources(), R.drawable.icon_retry);
            }
            float dst_top = (getMeasuredHeight() - mFailBitmaps.getHeight()) / 2;
            float failWidth = StringUtils.getTextWidth(failStr, sTextSize) + mFailBitmaps.getWidth()
                    + ScreenUtils.dp2px(getContext(), 12);
            float dst_left = (getMeasuredWidth() - failWidth) / 2;
            canvas.drawBitmap(mFailBitmaps, dst_left, dst_top, sBitmapPaint);
            Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
            int startX = getMeasuredWidth() / 2 + ScreenUtils.dp2px(getContext(), 12);
            int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2
                    - fontMetricsInt.top;
            canvas.drawText(failStr, 0, failStr.length(), startX, baseline, mTextPaint);
        }
    }

    private void setupAnimations() {
        mAnimation = new Animation() {

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Converts the interpolated fraction of the 1000 ms cycle into ms.
                float now = interpolatedTime * ANIMATION_DURATION;
                // Skips until 80 ms have passed since the last step. A negative gap means the
                // cycle restarted, so it steps at once: a last step at 960 and now at 40 gives
                // -920, which advances.
                if (now - mLastAnimationTime < 80) {
                    if (now - mLastAnimationTime >= 0) {
                        return;
                    }
                }
                // Once a success or fail state is shown, the frames stop moving even though the
                // animation keeps running.
                if (mStatus != 0) {
                    return;
                }
                mLastAnimationTime = now;
                mLastLevel += 1;
                if (mLastLevel > 10) {
                    mLastLevel = 0;
                } else if (mLastLevel < 0) {
                    mLastLevel = 10;
                }
                invalidate();
            }
        };
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isAnimationRunning = false;
            }
        });
        // Repeats forever on a linear clock until onUIRefreshComplete cancels it.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        mAnimation.setDuration(ANIMATION_DURATION);
    }
}
