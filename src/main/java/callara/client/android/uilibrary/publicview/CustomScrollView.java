/*
 * ScrollView that takes touch events from its children as soon as a vertical drag passes the
 * system touch slop, and forwards each scroll position change to an optional listener.
 * onInterceptTouchEvent records the raw Y on DOWN and compares each later MOVE against it.
 * onScrollChanged reports the new and old offsets after the base class has handled the change.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;
    private int downY;
    /**
     * Minimum movement in pixels before a move counts as a drag, scaled for the display; read once
     * in the constructor.
     */
    private int touchSlop;

    public CustomScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Both shorter constructors chain here, so touchSlop is set whichever one is used.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen-space Y of the press, compared with the screen-space Y of each later
                // move.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Only vertical distance counts: with a slop of 24 px, a move from raw Y 500 to
                // 530 intercepts and 500 to 520 does not. Horizontal movement does not enter this
                // check.
                if(Math.abs(moveY-downY)>touchSlop){
                    return true;
                }
        }
        // Below the slop, and for every other action, the base ScrollView decides.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A later call replaces the earlier listener; null stops forwarding.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, then the listener receives the same new and old offsets.
        super.onScrollChanged(x, y, oldx, oldy);

        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * 滚动监听
     *
     */
    public interface ScrollViewListener {
        void onScrollChanged(CustomScrollView scrollView,
                int x, int y, int oldx, int oldy);
    }
}
