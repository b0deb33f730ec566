/*
 * Builds a RecyclerView scroll listener that first forwards both callbacks to an optional wrapped
 * listener, then turns scroll-state changes into a two-state signal. isOpen makes the calls
 * alternate: onScrolling fires once when a fling settles after the first child moved up, and
 * onScrollEnd fires once when scrolling next leaves those states.
 */
package callara.client.android.uilibrary.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollerUtils {
    public interface ScrollListener {
        void onScrolling();

        void onScrollEnd();
    }

    public static RecyclerView.OnScrollListener getOnScrollListener(final ScrollListener listener, final RecyclerView.OnScrollListener onScrollListener) {
        final RecyclerView.OnScrollListener validScrollListener = new RecyclerView.OnScrollListener() {
            private View lastVisableView;
            private View firstVisableView;
            private int startScrollY;
            private boolean isOpen = true;

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
                // With no laid-out children the state change is only forwarded.
                if (view.getChildCount() > 0 && view.getChildAt(0) != null) {
                    firstVisableView = view.getChildAt(0);
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The first child's bottom at drag start is the reference for the settling
                        // check.
                        startScrollY = firstVisableView.getBottom();
                    } else if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // Negative when the content moved up: a bottom of 300 at drag start and
                        // 120 while settling gives -180, which closes.
                        float scrollDistance = firstVisableView.getBottom() - startScrollY;

                        if (isOpen && listener != null && scrollDistance < 0) {
                            isOpen = false;
                            listener.onScrolling();
                        }
                    } else {
                        int scrollDistance = startScrollY - firstVisableView.getBottom();
                        // Reopens only after a close, so onScrollEnd never fires twice in a row.
                        if (!isOpen && listener != null) {
                            isOpen = true;
                            listener.onScrollEnd();
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(view, dx, dy);
                }
            }
        };
        return validScrollListener;
    }
}
