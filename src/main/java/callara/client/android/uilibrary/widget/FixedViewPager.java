/*
 * Wraps ViewPager touch handling. When swiping is off, both touch entry points return false before
 * the pager sees the event. An IllegalArgumentException from the pager's own handling is caught
 * and treated as not handled. Before onTouchEvent passes an event on, checkEdgeFling records where
 * the finger went down and, on release, tells the listener about a swipe that pulls past the first
 * or last page.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, that tells when the user swipes past its first or
 * last page, and that swallows the pointer-index errors the platform pager can throw.
 */
public class FixedViewPager extends ViewPager {

    private boolean mCanScroll = true;
    private OnEdgeFlingListener mOnEdgeFlingListener;
    private float mDownX;

    public interface OnEdgeFlingListener {

        void onLeftEdgeFling();

        void onRightEdgeFling();
    }

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setOnEdgeFlingListener(OnEdgeFlingListener listener) {
        mOnEdgeFlingListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        checkEdgeFling(ev);
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void checkEdgeFling(MotionEvent ev) {
        if (mOnEdgeFlingListener == null || getAdapter() == null) {
            return;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            // A swipe counts only beyond a sixth of the width, so on a 1080-pixel pager dx must
            // exceed 180. Dragging right on page 0 (positive dx) reports the left edge, and
            // dragging left on the last page reports the right edge.
            float slop = getWidth() / 6f;
            if (getCurrentItem() == 0 && dx > slop) {
                mOnEdgeFlingListener.onLeftEdgeFling();
            } else if (getCurrentItem() == getAdapter().getCount() - 1 && dx < -slop) {
                mOnEdgeFlingListener.onRightEdgeFling();
            }
        }
    }
}
