/*
 * Shows a paged list of historical share rankings, each row linking to a day's ranking or to
 * single posts. onSafeViewCreated builds the RecyclerView, the pull-to-refresh view and a
 * PageDataLoader whose two hooks request pages from DynamicController through the single
 * mLastController slot. Every page result goes to the listener from getListener, which fills
 * RankAdapter and switches load-more on or off by comparing the row count with the server's total.
 * Loading starts from onSafeCheckData or from initData, which the hosting activity calls when this
 * tab is selected. onSafeViewCreated must run before either of them, because both read
 * mRankAdapter and mPageDataLoader without null checks.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareHistoryRankItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class ShareHistoryRankFragment extends PetstarFragment {

    public static ShareHistoryRankFragment newInstance() {
        return new ShareHistoryRankFragment();
    }

    private RecyclerView mRecyclerView;
    private RankAdapter mRankAdapter;
    private PageDataLoader<HistoryRankListBean> mPageDataLoader;
    /**
     * Holds the newest history request so that a newer request or onSafeRelease can pass it to
     * cancelController.
     */
    private Controller mLastController;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_square_history_rank_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration itemDecoration = YCDecoration.withSpaceAndColor(ScreenUtils.dp2px(getContext(), 12.0F), R.color.skin_bg);

        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh passes false, so it asks for fresh data instead of the cached
                // first page.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument depends on the network, 5 on Wi-Fi and 2 otherwise. Both hooks hand
        // the loader's listener to DynamicController, and it forwards results to the delegate
        // listener set below.
        mPageDataLoader = new PageDataLoader<HistoryRankListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<HistoryRankListBean> listener, boolean obtainCache, long nextCursorId, int currentPage, int pageSize) {
                // The earlier request goes to cancelController before the field is replaced, so
                // the field always refers to the latest first-page or next-page request.
                cancelController(mLastController);
                mLastController = DynamicController.getInstance().getHistoryRankList(getLoginAccount(), nextCursorId, pageSize, obtainCache, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<HistoryRankListBean> listener, long nextCursorId, int currentPage, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag, so only the first page can
                // come from cache.
                mLastController = DynamicController.getInstance().getHistoryRankList(getLoginAccount(), nextCursorId, pageSize, false, listener);
                registController(mLastController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no list and is filled only by the listener callbacks.
        mRankAdapter = new RankAdapter(null);
        mRecyclerView.setAdapter(mRankAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Both conditions are needed: a filled list or a request in flight makes repeat calls do
        // nothing, so switching tabs does not start duplicate loads.
        if (mRankAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Public entry used by the host activity when the history tab is selected, with the same guard
     * as onSafeCheckData.
     */
    public void initData() {
        if (mRankAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        // mPageDataLoader is assigned only in onSafeViewCreated, so this guard covers release
        // before the view was created.
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRankAdapter);
    }

    private Listener<HistoryRankListBean> getListener() {
        return new Listener<HistoryRankListBean>() {

            @Override
            public void onCacheComplete(Controller controller, HistoryRankListBean data) {
                // Callbacks that arrive after the fragment has left its activity are dropped here,
                // before any adapter or Toast work.
                if (getActivity() == null) {
                    return;
                }
                // A null or empty rank list leaves the adapter untouched. The first page replaces
                // the rows and later pages append to them.
                if (data.ranks != null && !data.ranks.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRankAdapter.setData(data.ranks);
                    } else {
                        mRankAdapter.addDatas(data.ranks);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, HistoryRankListBean data) {
                if (getActivity() == null) {
                    return;
                }
                if (data.ranks != null && !data.ranks.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRankAdapter.setData(data.ranks);
                    } else {
                        mRankAdapter.addDatas(data.ranks);
                    }
                }
                // More pages exist while the adapter holds fewer rows than data.count. For
                // example, a total of 50 with 20 rows keeps load-more on, while 50 rows of 50
                // turns it off. The footer is refreshed only when the flag actually flips.
                if (data.ranks != null && !data.ranks.isEmpty() && mRankAdapter.getDataCount() < data.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mRankAdapter.updateHeaderAndFooter();
                    }
                    // This fills a short first screen. If getPageSize() is 20 and the first page
                    // brings only 8 rows while more exist, the next page is requested at once
                    // instead of waiting for a scroll.
                    if (mPageDataLoader.isLoadFirstData() && mRankAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRankAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // An empty list after completion, whether from empty pages or none at all, shows
                // the loader's no-data state with a fixed message.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_693));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                // With no rows yet, the loader's full failure state shows the error detail. Once
                // rows exist they stay visible and the detail appears only as a toast.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }

            }
        };
    }

    private class RankAdapter extends CommonRcvAdapter<HistoryRankBean> {

        protected RankAdapter(List<HistoryRankBean> beanList) {
            super(beanList);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is enabled, at least one row exists and a page
            // is loading, so an empty list never shows a lone loading footer.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<HistoryRankBean> onCreateItem(int viewType) {
            return new ShareHistoryRankItem() {
                @Override
                public void onClickMore(HistoryRankBean data) {
                    // "More" opens the single-day ranking for the row's date.
                    ShareDayRankActivity.launch(getActivity(), data.date);
                }

                @Override
                public void onClickContent(HistoryRankBean data, int position) {
                    // Type 1 opens the share detail screen, type 2 opens the moments post screen,
                    // and any other type does nothing. An exception, such as a position outside
                    // data.dynamics, is printed and the click is ignored.
                    try {
                        DynamicBean dynamicBean = data.dynamics.get(position);
                        if (dynamicBean.getDynamicType() == 1) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }
}
