/*
 * Shows a gift leaderboard, charm or pride as chosen by the "type" argument, in a pull-to-refresh
 * list. A PageDataLoader drives paging, and each first-page or next-page request goes to
 * GiftController's charmRank or prideRank with the current top type. Results reach a delegate
 * listener. On the first page it moves the top three entries into mFirstThreeBean for the header
 * and gives the rest to the adapter. The header item reads mFirstThreeBean, mGiftRankListBean and
 * mTopType back through its callbacks. The first load is started in onSafePostCreate, after
 * onSafeViewCreated has built the loader and adapter.
 */
package callara.client.android.petstar.ui.gift.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftRankFragment extends PetstarFragment {

    /**
     * Values of mType: 1 requests charmRank and 2 requests prideRank.
     */
    public static final int TYPE_CHARM = 1;
    public static final int TYPE_PRIDE = 2;

    /**
     * Argument key read in onSafeCreate.
     */
    public static final String TYPE = "type";

    /**
     * When the argument is absent this falls back to TYPE_CHARM; isCharmRank compares against it
     * for the request, header and rows.
     */
    public int mType;

    private RecyclerView mGiftRankListView;

    /**
     * Latest rank request, handed to cancelController before every new first-page or next-page
     * request is registered.
     */
    private Controller mLastController;

    private PageDataLoader<GiftRankListBean> mPageLoader;

    private GiftRankAdapter mAdapter;

    private GiftRankHeadItem mGiftRankHeadItem;

    /**
     * The up to three leading entries removed from the first page; the header shows them and
     * launchFirstThree indexes into them, while the adapter never holds them.
     */
    private List<GiftRankBean> mFirstThreeBean;

    /**
     * Most recent cache or network response, replaced on each one and exposed to the header
     * through getRankListBean.
     */
    private GiftRankListBean mGiftRankListBean;

    /**
     * Top type sent with every request: the header's month button sets 1 and its total button sets
     * 2.
     */
    private int mTopType = 1;

    public static GiftRankFragment newInstance() {
        return new GiftRankFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mFirstThreeBean = new ArrayList<>();
        mType = getArguments().getInt(TYPE, TYPE_CHARM);
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_rank_layout, container, false);
    }

    private boolean isCharmRank() {
        return mType == TYPE_CHARM;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mGiftRankListView = (FixedRecyclerView) view.findViewById(R.id.gift_rank_list);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture passes false to loadFirstPageData, while the initial load and the
                // retry view pass true.
                refreshData(false);
            }
        });

        pullToRefreshView.setBackgroundResource(R.color.vi);
        pullToRefreshView.setRefreshTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        pullToRefreshView.setRefreshSuccessResource(R.drawable.icon_refresh_complete_light);

        mGiftRankListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Header callbacks route clicks and state reads back to this fragment's fields, so it must
        // exist before the adapter asks for it in onCreateHeadItem.
        mGiftRankHeadItem = new GiftRankHeadItem(getActivity(), mGiftRankListView) {
            @Override
            public void onClickFirstThree(int position) {
                launchFirstThree(position);
            }

            @Override
            public List<GiftRankBean> getFirstThreeRankBean() {
                return mFirstThreeBean;
            }

            @Override
            public GiftRankListBean getRankListBean() {
                return mGiftRankListBean;
            }

            @Override
            public void onClickMonthTop() {
                // A repeated click on the active tab does nothing; a switch clears the rows and
                // force-reloads page one with the new mTopType.
                if (mTopType == 1) {
                    return;
                }
                mTopType = 1;
                mAdapter.clearDatas();
                mPageLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickTotalTop() {
                if (mTopType == 2) {
                    return;
                }
                mTopType = 2;
                mAdapter.clearDatas();
                mPageLoader.loadFirstPageData(true);
            }

            @Override
            public boolean isCharm() {
                return isCharmRank();
            }

            @Override
            public int topType() {
                return mTopType;
            }

            @Override
            public void onClickLoadFailView() {
                refreshData(true);
            }
        };
        // The adapter starts without a list; rows arrive through setData and addDatas in the
        // listener.
        mAdapter = new GiftRankAdapter(null);
        mGiftRankListView.setAdapter(mAdapter);
        // Page size is 20, and the last argument is 5 on Wi-Fi, otherwise 2.
        mPageLoader = new PageDataLoader<GiftRankListBean>(mGiftRankListView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GiftRankListBean> listener, boolean isForceRefresh, long sinceId, int offset, int count) {
                // Cancelling first keeps a single request in flight, so a tab switch or refresh
                // drops any pending page.
                cancelController(mLastController);
                if (isCharmRank()) {
                    // Only the first page forwards isForceRefresh; offset and count come from the
                    // loader.
                    registController(mLastController = GiftController.getInstance().charmRank(getLoginAccount(), isForceRefresh, mTopType, offset, count, listener));
                } else {
                    registController(mLastController = GiftController.getInstance().prideRank(getLoginAccount(), isForceRefresh, mTopType, offset, count, listener));
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftRankListBean> listener, long maxId, int offset, int count) {
                cancelController(mLastController);
                if (isCharmRank()) {
                    // Next pages always pass false for the refresh flag.
                    registController(mLastController = GiftController.getInstance().charmRank(getLoginAccount(), false, mTopType, offset, count, listener));
                } else {
                    registController(mLastController = GiftController.getInstance().prideRank(getLoginAccount(), false, mTopType, offset, count, listener));
                }
            }
        };
        // Every page result, cache hit and error is routed to this listener.
        mPageLoader.setDelegateLoadListener(getGiftRankListener());
        mPageLoader.setDepositPullToRefreshView(pullToRefreshView);

    }

    private void refreshData(final boolean userHandlerRefresh) {
        mPageLoader.loadFirstPageData(userHandlerRefresh);
    }

    private Listener<GiftRankListBean> getGiftRankListener() {
        return new Listener<GiftRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftRankListBean cache) {
                super.onCacheComplete(controller, cache);
                // The list is copied so taking out the top three leaves cache.ranks intact; a
                // cached list of 10 gives 3 header entries and 7 rows.
                if (cache.ranks != null) {
                    mGiftRankHeadItem.setLoading(false);
                    ArrayList<GiftRankBean> ranks = new ArrayList<>(cache.ranks);
                    mFirstThreeBean = getThreeBeanFromFirstList(ranks);
                    mAdapter.setData(ranks);
                    mGiftRankListBean = cache;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // The header's loading state is shown only while no rows are displayed.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setLoading(true);
                }
            }

            @Override
            public void onNext(Controller controller, GiftRankListBean cache) {
                super.onNext(controller, cache);
                mGiftRankHeadItem.setLoading(false);
                // Stored even when ranks is empty, so the header sees the latest response.
                mGiftRankListBean = cache;
                if (cache.ranks != null && !cache.ranks.isEmpty()) {
                    // A first page replaces all rows after its top three are split off; later
                    // pages are appended whole.
                    if (mPageLoader.isLoadFirstData()) {
                        ArrayList<GiftRankBean> ranks = new ArrayList<>(cache.ranks);
                        mFirstThreeBean = getThreeBeanFromFirstList(ranks);
                        mAdapter.setData(ranks);
                    } else {
                        mAdapter.addDatas(cache.ranks);
                    }
                }

                // Load-more turns off on an empty page or once rows reach cache.count. Example:
                // count 50 and a first page of 20 give 17 rows, so load-more stays on.
                if (cache.ranks == null || cache.ranks.isEmpty() || mAdapter.getDataCount() >= cache.count) {
                    if (mPageLoader.isLoadMoreEnabled()) {
                        mPageLoader.setLoadMoreEnabled(false);
                        // The header and footer are refreshed only when the load-more flag
                        // actually changes.
                        mAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mPageLoader.isLoadMoreEnabled()) {
                        mPageLoader.setLoadMoreEnabled(true);
                        mAdapter.updateHeaderAndFooter();
                    }
                    // If a first page fills fewer rows than the page size, for example 17 of 20
                    // after the top three are removed, the next page is fetched right away.
                    if (mPageLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageLoader.getPageSize()) {
                        mPageLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // An empty result is shown as the header's no-data text.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                // With no rows the error detail goes to the header's failed view, whose retry
                // calls refreshData(true); otherwise it is only shown as a toast.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setLoadedFailed(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        };
    }

    // Moves up to the first three entries out of the given list and returns them.
    private List<GiftRankBean> getThreeBeanFromFirstList(List<GiftRankBean> beans) {
        // The iterator's remove mutates the caller's list; a list of 5 returns the first 3 and
        // keeps 2, and a list of 2 returns both and is left empty.
        List<GiftRankBean> rongBean = new ArrayList<>();
        Iterator<GiftRankBean> list = beans.iterator();
        while (list.hasNext() && rongBean.size() < 3) {
            rongBean.add(list.next());
            list.remove();
        }
        return rongBean;
    }

    public void gotoListTop() {
        mGiftRankListView.smoothScrollToPosition(0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load runs with the force flag set.
        refreshData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The loader is only created in onSafeViewCreated, so it may still be null here.
        if (mPageLoader != null) {
            mPageLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void launchFirstThree(int position) {
        GiftRankBean bean = null;
        // A header slot with no entry behind it, such as the third slot when only two ranks exist,
        // opens nothing.
        if (mFirstThreeBean.size() > position) {
            bean = mFirstThreeBean.get(position);
        }
        if (bean != null) {
            UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
        }
    }

    /**
     * Rows are GiftRankItem views with one fixed header row.
     */
    class GiftRankAdapter extends CommonRcvAdapter<GiftRankBean> {

        protected GiftRankAdapter(List<GiftRankBean> list) {
            super(list);
        }

        @Override
        public AdapterItem<GiftRankBean> onCreateItem(int complexType) {
            return new GiftRankItem() {
                @Override
                public void onClickItem(GiftRankBean bean, int position) {
                    // Tapping a row opens that user's space with the user object from the bean.
                    UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
                }

                @Override
                public boolean isCharm() {
                    return isCharmRank();
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The head row reuses the fragment's single header item, which shows the top three and
            // the loading, no-data and failed states.
            return mGiftRankHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            // The header is always present, even with no rows, so those states stay visible.
            return true;
        }
    }
}
