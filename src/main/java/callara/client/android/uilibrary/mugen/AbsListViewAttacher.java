/*
 * Installs the one scroll listener an AbsListView holds, replacing any set before. It passes each
 * event on to the caller's listener kept in the base class, and on scroll reports the last visible
 * position to checkLoadMore.
 */
package callara.client.android.uilibrary.mugen;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more attacher for a ListView or GridView.
 */
public class AbsListViewAttacher extends BaseAttacher<AbsListView, AbsListView.OnScrollListener> {

    public AbsListViewAttacher(AbsListView absListView, MugenCallbacks callbacks) {
        super(absListView, callbacks);
    }

    @Override
    protected void init() {
        mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // A list that shows all its items cannot be scrolled to its end, so it asks nothing.
                if (visibleItemCount < totalItemCount) {
                    // The last visible position is first plus count minus one: first 10, visible 5
                    // and total 20 give 14, which with offset 5 reaches the threshold 20 - 1 - 5 =
                    // 14 and asks for more.
                    checkLoadMore(firstVisibleItem + visibleItemCount - 1, totalItemCount);
                }
            }
        });
    }

    @Override
    public IAdapter getAdapter() {
        Adapter adapter = mAdapterView.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // the wrapped adapter is the one checked.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }
}
