/*
 * Implements pull-to-zoom for a RecyclerView by keeping the zoom view and the header view in one
 * FrameLayout container, which a RecyclerViewHeaderAdapter shows as the list's first row. Setting
 * either view or the header size hands the container to the adapter again, if that adapter is
 * already on the list. While pulling, the container grows by the pull amount over the height given
 * to setHeaderViewSize. On release, an animator brings it back to that height.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-zoom over a RecyclerView. The header (zoom view behind, header view on top) is the first
 * row of a RecyclerViewHeaderAdapter set on the list.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    /**
     * The zoom view is kept at child index 0, below the header view, so the header draws on top.
     */
    private final FrameLayout mHeaderContainer;
    /**
     * The rest height from setHeaderViewSize; it is 0 until that is called, in which case a pull
     * makes the container exactly as tall as the pull amount.
     */
    private int mHeaderHeight;
    private OnSizeChangedListener mOnSizeChangedListener;

    public interface OnSizeChangedListener {
        void onSizeChange();
    }

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = new FrameLayout(context);
        // It lives in the adapter's header row, a FrameLayout.
        mHeaderContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    /**
     * The container holding the zoom view and the header view, shown as the list's first row.
     */
    View getHeaderContainer() {
        return mHeaderContainer;
    }

    @Override
    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            mHeaderContainer.addView(headerView);
        }
        updateHeaderView();
    }

    @Override
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        if (zoomView != null) {
            // MATCH_PARENT makes the zoom view stretch with the container as its height changes.
            mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateHeaderView();
    }

    public void setHeaderViewSize(int width, int height) {
        mHeaderHeight = height;
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
        updateHeaderView();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    private void updateHeaderView() {
        RecyclerView.Adapter adapter = mRootView.getAdapter();
        // Any other adapter, or none, receives nothing here.
        if (adapter instanceof RecyclerViewHeaderAdapter) {
            ((RecyclerViewHeaderAdapter) adapter).setHeaderView(mHeaderContainer);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (mRootView.getChildCount() == 0) {
            return true;
        }
        View first = mRootView.getChildAt(0);
        // Ready only when the first attached child is adapter row 0 and its top is not above the
        // top padding; an empty list counts as ready.
        return mRootView.getChildAdapterPosition(first) == 0 && first.getTop() >= mRootView.getPaddingTop();
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        // Adds the pull size to the rest height: a value of -100 with a rest height of 300 gives
        // 400.
        params.height = Math.abs(newScrollValue) + mHeaderHeight;
        mHeaderContainer.setLayoutParams(params);
    }

    @Override
    protected void smoothScrollToTop() {
        final ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        // Animates from the current height back to the rest height over 200 ms, writing into the
        // same params object on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(params.height, mHeaderHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                mHeaderContainer.setLayoutParams(params);
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChange();
        }
    }
}
