/*
 * Extends LinearLayoutManager so that each smooth scroll builds a LinearSmoothScroller whose end
 * distance follows the chosen SnapType and whose easing can be replaced by a set interpolator. The
 * scroller reads both fields while it runs rather than copying them, so the values current during
 * the scroll are the ones used.
 */
package callara.client.android.uilibrary.snappyscroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * LinearLayoutManager whose smooth scrolls end with the target item placed as the snap type says.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {

    /**
     * VISIBLE falls through to the stock scroller's own end-distance rule.
     */
    private SnapType mSnapType = SnapType.VISIBLE;
    /**
     * Null keeps the scroller's own deceleration.
     */
    private Interpolator mSnapInterpolator;

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        mSnapType = snapType;
    }

    public void setSnapInterpolator(Interpolator interpolator) {
        mSnapInterpolator = interpolator;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                switch (mSnapType) {
                    case START:
                        return boxStart - viewStart;
                    case END:
                        return boxEnd - viewEnd;
                    case CENTER:
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    default:
                        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                }
            }

            @Override
            protected void onTargetFound(android.view.View targetView, RecyclerView.State state, Action action) {
                super.onTargetFound(targetView, state, action);
                // The stock action is computed first, then only its interpolator is swapped,
                // keeping dx, dy and duration; RecyclerView's Action rejects an interpolator
                // without a positive duration, so none is set then.
                if (mSnapInterpolator != null && action.getDuration() > 0) {
                    action.update(action.getDx(), action.getDy(), action.getDuration(), mSnapInterpolator);
                }
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
