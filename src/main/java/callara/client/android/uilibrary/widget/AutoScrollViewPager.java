/*
 * Keeps a runnable on a main-looper Handler that advances the page and posts itself again every
 * mInterval while mAutoScroll is true. startAutoScroll and stopAutoScroll post and remove that
 * runnable; a press stops it and a release restarts it, and window detach and attach remove and
 * repost it without changing mAutoScroll.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to its next page every interval while auto scroll runs, wrapping to the
 * first page after the last. A touch pauses it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page turns; a change applies from the next post.
     */
    private long mInterval = 3000L;
    private boolean mAutoScroll;
    /**
     * Set only when a touch stopped a running scroll, so a release never starts a scroll the
     * caller had stopped.
     */
    private boolean mPausedByTouch;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages nothing moves, but the timer keeps posting.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                // With 3 pages, page 2 goes to 0 without animation, jumping back instead of
                // scrolling across each page; other turns animate.
                setCurrentItem(next, next != 0);
            }
            if (mAutoScroll) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps a single pending post, so repeated starts do not speed up the
        // turns; the wait restarts from the full interval.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    /**
     * Stops scrolling for good, as the pager goes away.
     */
    public void releaseAutoScroll() {
        stopAutoScroll();
        // Also drops any other message queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
            mPausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPausedByTouch) {
            mPausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll that was on before detaching resumes with a full interval.
        if (mAutoScroll) {
            mHandler.removeCallbacks(mScrollRunnable);
            mHandler.postDelayed(mScrollRunnable, mInterval);
        }
    }
}
