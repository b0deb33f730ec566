/*
 * Adds a scroll listener to the RecyclerView alongside any others and forwards each event to the
 * caller's listener. On a forward scroll it passes the last visible position and the layout
 * manager's item count to checkLoadMore.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more attacher for a RecyclerView with a linear, grid or staggered layout manager.
 */
public class RecyclerViewAttacher extends BaseAttacher<RecyclerView, RecyclerView.OnScrollListener> {

    public RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        super(recyclerView, callbacks);
    }

    @Override
    protected void init() {
        mAdapterView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Only a scroll toward the end may ask for more.
                if (dy > 0 || dx > 0) {
                    // With no layout manager the count is 0, which checkLoadMore ignores.
                    checkLoadMore(findLastVisiblePosition(recyclerView.getLayoutManager()),
                            recyclerView.getLayoutManager() == null ? 0 : recyclerView.getLayoutManager().getItemCount());
                }
            }
        });
    }

    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // There is one last position per span; the largest is the list's last visible one, so
            // spans ending at 17 and 19 give 19.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = RecyclerView.NO_POSITION;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Any other layout manager yields NO_POSITION, which is -1.
        return RecyclerView.NO_POSITION;
    }

    @Override
    public IAdapter getAdapter() {
        RecyclerView.Adapter adapter = mAdapterView.getAdapter();
        // Unlike the list attacher, this one unwraps no adapter wrapper.
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }
}
