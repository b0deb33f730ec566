/*
 * Wraps a scrolling root view, which the subclass builds in the constructor, and turns a downward
 * drag that starts at the root's top into header zoom. onInterceptTouchEvent claims the gesture
 * once the finger has moved down past the touch slop while isReadyForPullStart holds. onTouchEvent
 * then turns each move into a negative scroll value and passes it to pullHeaderToZoom and the
 * listener. Lift or cancel asks the subclass to shrink the header back and reports whether the
 * root is still at its top. The isBeingDragged and isZooming flags carry the gesture state between
 * the two touch methods.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A scrolling view (T) with a header whose zoom view stretches while the user pulls down at the
 * top. Pulling reports a negative scroll value (half the finger's travel); releasing ends the
 * zoom.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    /**
     * Halves the finger's travel, so the header grows more slowly than the finger moves.
     */
    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mHeaderView;
    protected View mZoomView;

    private OnPullZoomListener onPullZoomListener;
    private final int mTouchSlop;
    private boolean isBeingDragged;
    private boolean isZooming;
    private float mInitTouchY;
    private float mLastTouchY;

    public interface OnPullZoomListener {

        void onPullZooming(int newScrollValue);

        void onPullZoomEnd(boolean isReachTop);
    }

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor before the subclass's constructor body and field
        // initializers run, so createRootView cannot rely on the subclass's fields.
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getPullRootView() {
        return mRootView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getZoomView() {
        return mZoomView;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    public abstract void setHeaderView(View headerView);

    public abstract void setZoomView(View zoomView);

    /**
     * True while the root view is scrolled to its very top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Grows the header by the (negative) scroll value.
     */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /**
     * Brings the header back to its size.
     */
    protected abstract void smoothScrollToTop();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both are set at the press; mInitTouchY stays fixed for the whole gesture and is
                // the base for the zoom amount.
                mInitTouchY = mLastTouchY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastTouchY;
                // Only downward movement from the press counts, and only at the root's top; upward
                // moves, or moves while scrolled, leave the events to the root view.
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mLastTouchY = event.getY();
                    isBeingDragged = true;
                }
                break;
            default:
                break;
        }
        // True hands this event and the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    mLastTouchY = event.getY();
                    // The value is negative or zero: a press at y 100 with the finger now at 300
                    // gives min(-200, 0) / 2 = -100, and moving back above the press clamps it to
                    // 0.
                    int newScrollValue = Math.round(Math.min(mInitTouchY - mLastTouchY, 0) / FRICTION);
                    pullHeaderToZoom(newScrollValue);
                    // Marks that the header was changed, so release has something to undo.
                    isZooming = true;
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(newScrollValue);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A drag that was claimed but never moved in onTouchEvent skips the shrink and
                    // the end report.
                    if (isZooming) {
                        isZooming = false;
                        smoothScrollToTop();
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZoomEnd(isReadyForPullStart());
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Events outside a drag are not consumed.
        return isBeingDragged;
    }
}
