package callara.client.android.uilibrary.mugen;

import android.view.View;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Watches a list's scrolling and asks for the next page once the last visible item comes within
 * the load-more offset of the end. It asks only while enabled and while the callbacks report no
 * load in progress, so one arrival at the end loads one page. The caller's own scroll listener
 * (L) still gets every scroll event.
 */
public abstract class BaseAttacher<V extends View, L> {

    protected final V mAdapterView;
    protected final MugenCallbacks mMugenCallbacks;
    protected L mOnScrollListener;
    protected int mLoadMoreOffset = 0;
    protected boolean mLoadMoreEnabled = true;
    private boolean mStarted;

    public BaseAttacher(V adapterView, MugenCallbacks callbacks) {
        mAdapterView = adapterView;
        mMugenCallbacks = callbacks;
    }

    /**
     * Hooks the scroll listener into the list; calling it again changes nothing.
     */
    public BaseAttacher<V, L> start() {
        if (!mStarted) {
            mStarted = true;
            init();
        }
        return this;
    }

    protected abstract void init();

    /**
     * The adapter of the list when it is one of the common adapters, else null.
     */
    public abstract IAdapter getAdapter();

    public void setOnScrollListener(L listener) {
        mOnScrollListener = listener;
    }

    public BaseAttacher<V, L> setLoadMoreOffset(int loadMoreOffset) {
        mLoadMoreOffset = loadMoreOffset;
        return this;
    }

    public int getLoadMoreOffset() {
        return mLoadMoreOffset;
    }

    public BaseAttacher<V, L> setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        return this;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    /**
     * Asks for more when the last visible position is within the offset of the last item.
     */
    protected void checkLoadMore(int lastVisiblePosition, int itemCount) {
        if (!mLoadMoreEnabled || mMugenCallbacks == null || itemCount <= 0) {
            return;
        }
        if (lastVisiblePosition >= itemCount - 1 - mLoadMoreOffset && !mMugenCallbacks.isLoading()) {
            mMugenCallbacks.onLoadMore();
        }
    }
}
