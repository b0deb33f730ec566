/*
 * Lays its first child over its whole area and lets a ViewDragHelper drag that child along the
 * axis of the chosen edge. The drag callback clamps movement, stores the distance in mOffset,
 * which onLayout reuses so a relayout keeps the child in place, and reports progress to the
 * listeners. On release the child settles either back to rest or fully out; computeScroll drives
 * that settling frame by frame, and reaching a full range of offset finishes the hosting activity.
 */
package callara.client.android.uilibrary.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a page that can be dragged away from one edge; dragged past a third of the way, the page
 * slides out and its activity finishes, else it slides back. The listener hears how far the page
 * is out.
 */
public class SwipeBackLayout extends ViewGroup {

    /**
     * Released drags beyond this share of the range go out, and the listener's anchor fraction
     * reaches 1 here.
     */
    private static final float FINISH_FRACTION = 1 / 3f;

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface SwipeBackListener {
        /**
         * @param fractionAnchor part of the finish distance dragged
         * @param fractionScreen part of the screen dragged
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    public interface SwipeHorizontalListener {
        void onSwipeHorizontal(int offset);
    }

    private DragEdge mDragEdge = DragEdge.LEFT;
    private final ViewDragHelper mDragHelper;
    private View mTarget;
    private View mIgnoreTouchView;
    /**
     * Absolute pixel distance of the child from rest, whatever the edge; written only by the drag
     * callback.
     */
    private int mOffset;
    private SwipeBackListener mSwipeBackListener;
    private SwipeHorizontalListener mSwipeHorizontalListener;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        mSwipeBackListener = listener;
    }

    public void setOnSwipeHorizontalListener(SwipeHorizontalListener listener) {
        mSwipeHorizontalListener = listener;
    }

    /**
     * Touches starting on this view never start a swipe; null clears it.
     */
    public void setIgnoreTouchView(View view) {
        mIgnoreTouchView = view;
    }

    private boolean horizontal() {
        return mDragEdge == DragEdge.LEFT || mDragEdge == DragEdge.RIGHT;
    }

    /**
     * The full width for left and right edges, the full height for top and bottom.
     */
    private int range() {
        return horizontal() ? getWidth() : getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the first child is dragged; it is measured to exactly this layout's size, and later
        // children are not measured.
        mTarget = getChildCount() > 0 ? getChildAt(0) : null;
        if (mTarget != null) {
            mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTarget == null) {
            return;
        }
        // Sign follows the edge: LEFT and TOP move the child by plus the offset, RIGHT and BOTTOM
        // by minus it, and the other axis stays at 0.
        int dx = horizontal() ? (mDragEdge == DragEdge.LEFT ? mOffset : -mOffset) : 0;
        int dy = horizontal() ? 0 : (mDragEdge == DragEdge.TOP ? mOffset : -mOffset);
        mTarget.layout(dx, dy, dx + (r - l), dy + (b - t));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled layout, no child, or a touch on the ignored view never lets the helper take
        // the gesture.
        if (!isEnabled() || mTarget == null || touchesIgnoredView(ev)) {
            return false;
        }
        // An IllegalArgumentException from the helper for this event is treated as not
        // intercepting, so the event goes on to the children.
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming here for the helper to track.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    private boolean touchesIgnoredView(MotionEvent ev) {
        if (mIgnoreTouchView == null || mIgnoreTouchView.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        // A view with no visible part cannot be hit.
        if (!mIgnoreTouchView.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Compares the event's raw coordinates with the view's global visible rect.
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling child one step and asks for another frame until the helper
        // reports it is done.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mTarget;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A zero range on the unused axis keeps the helper from starting a drag along it.
            return horizontal() ? range() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : range();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mDragEdge == DragEdge.LEFT) {
                // Left edge: the child only moves right, between 0 and the width; with width 1080
                // a pull to 1200 stays at 1080 and a pull to -50 stays at 0.
                return Math.min(Math.max(left, 0), range());
            } else if (mDragEdge == DragEdge.RIGHT) {
                // Right edge mirrors it, between minus the width and 0.
                return Math.max(Math.min(left, 0), -range());
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (mDragEdge == DragEdge.TOP) {
                return Math.min(Math.max(top, 0), range());
            } else if (mDragEdge == DragEdge.BOTTOM) {
                return Math.max(Math.min(top, 0), -range());
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // fractionScreen is offset over range, and the anchor fraction divides it by a third,
            // capped at 1: width 900 and offset 150 give 0.167 and 0.5; an offset of 300 or more
            // gives an anchor of 1.
            mOffset = Math.abs(horizontal() ? left : top);
            float fractionScreen = range() == 0 ? 0 : mOffset / (float) range();
            if (mSwipeBackListener != null) {
                mSwipeBackListener.onViewPositionChanged(Math.min(1f, fractionScreen / FINISH_FRACTION), fractionScreen);
            }
            if (mSwipeHorizontalListener != null && horizontal()) {
                mSwipeHorizontalListener.onSwipeHorizontal(mOffset);
            }
            // The activity is finished only once the child is fully out, with no exit animation.
            if (fractionScreen >= 1f && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Release velocity plays no part, only distance: with width 900 an offset of 301
            // settles out to 900, which then reaches fractionScreen 1 and finishes the activity,
            // while 300 or less settles back to 0.
            boolean finish = mOffset > range() * FINISH_FRACTION;
            int finalLeft = 0;
            int finalTop = 0;
            if (finish) {
                if (horizontal()) {
                    finalLeft = mDragEdge == DragEdge.LEFT ? range() : -range();
                } else {
                    finalTop = mDragEdge == DragEdge.TOP ? range() : -range();
                }
            }
            // The helper returns true while motion remains, so a frame is requested for
            // computeScroll to continue it.
            if (mDragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
