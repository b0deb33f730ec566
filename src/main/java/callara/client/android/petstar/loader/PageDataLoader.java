/*
 * Drives page-by-page loading for a RecyclerView or AbsListView. A Mugen attacher calls
 * loadNextPageData when the user scrolls near the end, and subclasses run the actual request in
 * the two abstract hooks, reporting back through the internal mListener. That listener sets and
 * clears the shared isLoading flag, advances the page cursor on each onNext, and updates the
 * optional load-more, loading and pull-to-refresh views before forwarding every event to the
 * delegate listener. The cursor (mPageNextNo, mPageNextNum) can be carried across recreation
 * through saveInstanceState and restoreInstanceState. Set the optional views and the delegate
 * before the first load, and call release when finished.
 */
package callara.client.android.petstar.loader;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * 分页数据加载器
 *
 * @param <T>
 */
public abstract class PageDataLoader<T extends BasePageBean> {
    /**
     * Bundle keys for the page cursor; saveInstanceState and restoreInstanceState must use the
     * same pair.
     */
    private static final String KEY_LAST_PAGE_NEXT_NO = "pageNextNo";
    private static final String KEY_LAST_PAGE_NUM = "pageNum";

    /**
     * 分页数据从1开始加载
     */
    private boolean isUsePageNo;
    /**
     * Next cursor sent to the hooks. When isUsePageNo it is a page number starting at 1 and
     * incremented per page; otherwise it starts at 0 and is replaced by the time field of each
     * response.
     */
    private long mPageNextNo = 0;
    /**
     * Count of the next page to request, starting at 1 in both modes and incremented on every
     * onNext.
     */
    private int mPageNextNum = 1;
    /**
     * 第一次加载数据
     */
    private boolean isLoadFirstData;
    /**
     * 正在加载数据
     */
    private boolean isLoading;
    /**
     * 加载更多自定义容器
     */
    private LoadMoreView mLoadMoreView;
    /**
     * 加载页面自定义容器
     */
    private LoadingView mLoadingView;
    /**
     * 加载页面自定义容器,某些情况，加载在ListView的第一个Item上
     */
    private WithLoadingViewHeadItem mWithLoadingViewHeadItem;

    /**
     * 下拉刷新自定义容器
     */
    private PullToRefreshView mPullToRefreshView;
    /**
     * 加载更多的回调
     */
    private BaseAttacher mLoadMoreAttacher;

    /**
     * 配置请求的每页的数据的数量
     */
    private int mPageSize = 20;
    /**
     * 滚动到接近底部时加载下一页数据
     */
    private int mLoadMoreOffset;

    /**
     * 加载过程自动处理加载页面UI
     */
    private boolean autoLoading = true;

    /**
     * init must run before initRecyclerView, because initRecyclerView passes the already clamped
     * mLoadMoreOffset to the attacher.
     */
    public PageDataLoader(RecyclerView recyclerView, RecyclerView.OnScrollListener listener, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, listener);
    }

    public PageDataLoader(RecyclerView recyclerView, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, null);
    }

    /**
     * Same ordering as the RecyclerView constructors: init first, so initAbsListView sees the
     * clamped offset.
     */
    public PageDataLoader(AbsListView listView, AbsListView.OnScrollListener listener, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(listView, listener);
    }

    public PageDataLoader(AbsListView listView, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(listView, null);
    }

    /**
     * Clamps the inputs: a pageSize of 0 or below becomes 1, and a loadMoreOffset below 2 becomes
     * 2 (0 gives 2, while 5 stays 5). reset calls this again with the stored values, which are
     * already clamped, so they stay the same.
     */
    private void init(boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        if(isUsePageNo){//分页数据从1开始加载
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }
        this.isUsePageNo = isUsePageNo;
        this.mPageSize = Math.max(1, pageSize);
        this.mLoadMoreOffset = Math.max(2, loadMoreOffset);
    }

    /**
     * 恢复数据
     * 
     * @param savedInstanceState
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle keeps the current cursor. A bundle without these keys yields the Bundle
        // defaults, 0 and 0.
        if (savedInstanceState != null) {
            mPageNextNo = savedInstanceState.getLong(KEY_LAST_PAGE_NEXT_NO);
            mPageNextNum = savedInstanceState.getInt(KEY_LAST_PAGE_NUM);
        }
        // Runs whether or not a bundle was given, turning load-more back on and restarting the
        // attacher.
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            mLoadMoreAttacher.start();
        }
    }

    /**
     * 保存数据
     * 
     * @param outState
     */
    public void saveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong(KEY_LAST_PAGE_NEXT_NO, mPageNextNo);
            outState.putInt(KEY_LAST_PAGE_NUM, mPageNextNum);
        }
    }

    /**
     * 自定义加载更多的View
     * 
     * @param loadMoreView
     */
    public void setDepositLoadMoreView(LoadMoreView loadMoreView) {
        this.mLoadMoreView = loadMoreView;
    }

    /**
     * 自定义加载页面的View
     * 
     * @param loadingView
     */
    public void setDepositLoadingView(LoadingView loadingView) {
        this.mLoadingView = loadingView;
    }

    /**
     * 自定义加载页面的HeadItem
     * 
     * @param loadingViewHeadItem
     */
    public void setDepositLoadingViewHeadItem(WithLoadingViewHeadItem loadingViewHeadItem) {
        this.mWithLoadingViewHeadItem = loadingViewHeadItem;
    }

    /**
     * 自定义下拉刷新View
     * 
     * @param pullToRefreshView
     */
    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        this.mPullToRefreshView = pullToRefreshView;
    }

    private void initRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener listener) {
        // Each scroll-triggered load goes straight to loadNextPageData. isLoading reports the flag
        // that mListener sets in onStart and clears in onComplete or onError.
        mLoadMoreAttacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // listener may be null; both the null and non-null cases are passed through unchanged to
        // the attacher.
        mLoadMoreAttacher.setOnScrollListener(listener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    private void initAbsListView(AbsListView listView, AbsListView.OnScrollListener listener) {
        mLoadMoreAttacher = Mugen.with(listView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(listener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }
    
    /**
     * 代理加载时数据时间监听器
     */
    private Listener<T> mDelegateListener;

    /**
     * 设置加载数据监听器
     * 
     * @param listener
     */
    public void setDelegateLoadListener(Listener<T> listener) {
        this.mDelegateListener = listener;
    }

    /**
     * 加载第一页数据
     * @param isManual 是否手动刷新
     */
    public void loadFirstPageData(boolean isManual) {
        // Rewinds the cursor to the same start values init uses, leaving page size and offset
        // alone. isLoadFirstData must be set before the hook runs, because mListener's callbacks
        // read it to choose first-page UI over load-more UI.
        if(isUsePageNo){
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }
        isLoadFirstData = true;
        // Passes mListener, which release sets to null, so a hook called after release receives
        // null.
        onLoadFirstPageData(mListener, isManual, mPageNextNo, mPageNextNum, mPageSize);
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPageData() {
        // Does not check isLoading itself; it only marks this request as a follow-up page and
        // passes the current cursor unchanged.
        isLoadFirstData = false;
        onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
    }

    /**
     * 是否第一次加载数据
     * 
     * @return
     */
    public boolean isLoadFirstData() {
        return isLoadFirstData;
    }
    /**
     * 是否正在加载数据
     *
     * @return
     */
    public boolean isLoadingData() {
        return isLoading;
    }

    /**
     * 是否允许加载更多
     * 
     * @return
     */
    public boolean isLoadMoreEnabled() {
        // Each constructor assigns mLoadMoreAttacher, so this is reached with the attacher set.
        return mLoadMoreAttacher.isLoadMoreEnabled();
    }

    /**
     * 重置或修改
     */
    public void reset() {
        // Puts the cursor back at its starting point for the current mode without starting a load.
        init(isUsePageNo, mPageSize, mLoadMoreOffset);
    }

    public void setPageNextNo(long pageNextNo) {
        this.mPageNextNo = pageNextNo;
    }

    public long getPageNextNo() {
        return mPageNextNo;
    }

    public void setPageNextNum(int pageNextNum) {
        this.mPageNextNum = pageNextNum;
    }

    public int getPageNextNum() {
        return mPageNextNum;
    }

    public int getPageSize() {
        return mPageSize;
    }
    
    /**
     * 设置是否禁止加载更多
     * 
     * @param enable
     */
    public void setLoadMoreEnabled(boolean enable) {
        // Returns early when nothing changes, so start is called only on a real switch from
        // disabled to enabled.
        if (mLoadMoreAttacher == null) {
            return;
        }
        if (enable == isLoadMoreEnabled()) {
            return;
        }
        if (enable) {
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            mLoadMoreAttacher.start();
        } else {
            mLoadMoreAttacher.setLoadMoreEnabled(false);
        }
    }

    /**
     * 显示没有更多...
     */
    private void setUINoMoreText() {
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreText();
        }
    }

    /**
     * 显示加载中。。。
     */
    public void setUILoading() {
        // Only one target is updated: mLoadingView wins when both are set, and the head item is
        // used only without it.
        if (mLoadingView != null) {
            mLoadingView.setLoading(true);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(true);
        }
    }

    /**
     * 显示/隐藏加载中。。。
     * 
     * @param loading
     *            true显示加载中。。。；false隐藏加载中。。。
     */
    public void setUILoading(boolean loading) {
        // Same preference order as the no-argument overload, with the loading state chosen by the
        // caller.
        if (mLoadingView != null) {
            mLoadingView.setLoading(loading);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(loading);
        }

    }

    /**
     * @param autoLoading
     *            true（默认）:自动处理加载页面的UI，false:调用者手动处理加载页面的UI
     */
    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
    }

    /**
     * 显示提示空数据
     * 
     * @param text
     *            提示文本
     */
    public void setUINoDataVisible(String text) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(text);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(text);
        }
    }

    /**
     * 显示提示空数据
     * 
     * @param text
     *            提示文本
     * @param drawableRes
     *            图标ID
     */
    public void setUINoDataDrawable(String text, int drawableRes) {
        // The head item gets text and icon in one call, while LoadingView needs two separate
        // calls.
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(text);
            mLoadingView.setNoDataDrawable(drawableRes);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(text, drawableRes);
        }
    }

    /**
     * 显示加载失败
     * 
     * @param text
     */
    public void setUILoadFail(String text) {
        // The default retry on the failure view reloads from the first page with isManual false
        // and rewinds the cursor. The head-item branch sets no retry action.
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(text);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    PageDataLoader.this.loadFirstPageData(false);
                }
            });
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(text);
        }
    }

    /**
     * 显示加载失败
     * 
     * @param text
     * @param listener
     */
    public void setUILoadFail(final String text, final LoadingView.OnLoadingViewClickFailListener listener) {
        // Like the one-argument version, but the caller supplies the retry handler, which may
        // replace the default reload.
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(text);
            mLoadingView.setOnLoadFailListener(listener);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(text);
        }

    }

    /**
     * 加载第一页数据
     * 
     * @param listener
     * @param isManual 是否手动刷新
     * @param pageNextNo
     * @param pageNextNum
     * @param pageSize
     */
    protected abstract void onLoadFirstPageData(Listener<T> listener, boolean isManual, long pageNextNo, int pageNextNum, int pageSize);

    /**
     * 加载下一页数据
     * 
     * @param listener
     * @param pageNextNo
     * @param pageNextNum
     * @param pageSize
     */
    protected abstract void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNextNum, int pageSize);

    /**
     * 释放
     */
    public void release() {
        // Detaches the extra scroll listener and drops both listeners. Callbacks from a request
        // still in flight then have no delegate to forward to.
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setOnScrollListener(null);
        }
        mListener = null;
        mDelegateListener = null;
    }

    /**
     * Receives each request's events from the subclass and updates loader state and views before
     * forwarding to mDelegateListener, which may be null.
     */
    private Listener<T> mListener = new Listener<T>() {
        @Override
        public void onStart(Controller controller) {
            // The first page hides the load-more footer, since the main loading view covers that
            // case. Later pages show the footer with its loading text.
            isLoading = true;
            if (isLoadFirstData()) {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            } else {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onStart(controller);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, T cache) {
            // Cached data ends the loading screen only for the first page and only while
            // autoLoading is true. Later pages leave it alone.
            if (isLoadFirstData() && autoLoading) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(false);
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(false);
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheComplete(controller, cache);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // With no cache on the first page, the loading view is shown with the loading string
            // while the request continues.
            if (isLoadFirstData() && autoLoading) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheFail(controller);
            }
        }

        @Override
        public void onNext(Controller controller, T data) {
            // Example in page mode: a cursor of 1 becomes 2 and the count goes from 1 to 2. In
            // time mode the cursor becomes the response's time value, and the count still goes up
            // by one.
            if (isUsePageNo) {
                mPageNextNo++;
            } else {
                mPageNextNo = data.time;
            }
            mPageNextNum++;

            if (mDelegateListener != null) {
                mDelegateListener.onNext(controller, data);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Clears the in-flight flag and switches the footer to its no-more text after every
            // completed request. Unlike the cache callbacks, it hides the loading view whether or
            // not autoLoading is set.
            isLoading = false;
            setUINoMoreText();

            if (mLoadingView != null) {
                mLoadingView.setLoading(false);
            } else if (mWithLoadingViewHeadItem != null) {
                mWithLoadingViewHeadItem.setLoading(false);
            }
            if (mPullToRefreshView != null) {
                // Ends the pull-to-refresh 300 ms later on the main-thread executor. Any exception
                // from the view is caught and printed, so it cannot stop the delegate from being
                // called.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
            if (mDelegateListener != null) {
                mDelegateListener.onComplete(controller);
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // Clears the flag like onComplete but leaves the loading view unchanged, so the caller
            // can show a failure state instead.
            isLoading = false;
            setUINoMoreText();

            // 如果禁止加载完成后加载更多，出错了可以在这里释放禁止加载
            setLoadMoreEnabled(true);

            // Refreshes the attacher's adapter footer when there is an adapter; without one this
            // step is skipped.
            if (mLoadMoreAttacher.getAdapter() != null) {
                mLoadMoreAttacher.getAdapter().updateFooter();
            }
            if (mPullToRefreshView != null) {
                // Reports the refresh as failed rather than complete, with the same 300 ms delay
                // and exception guard as in onComplete.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshFail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }

            if (mDelegateListener != null) {
                mDelegateListener.onError(controller, exception);
            }
        }
    };
}
