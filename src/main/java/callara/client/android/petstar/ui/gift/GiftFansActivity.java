/*
 * Shows, for one user, the ranking of fans who sent them gifts, loaded page by page. launch passes
 * the user id, and onSafeCreate closes the screen unless the id is positive, then builds the title
 * bar, the views and the PageDataLoader in that order. The loader issues GiftController.fansRank
 * requests, and the listener from getGiftFansRankListener fills the adapter, shows the charm value
 * and turns load-more on or off. mLastController holds the one tracked request; it is cancelled
 * before each new request and on release.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftFansRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class GiftFansActivity extends PetstarActivity {

    private LoadingView mLoadingView;

    private PullToRefreshView mPullToRefreshView;

    private TitleBar mTitleBar;

    private FixedRecyclerView mGiftFansRankListView;

    private GiftFansRankAdapter mGiftFansRankAdapter;

    private TextView mValueView;

    /**
     * Only the latest fansRank request; each page load replaces it.
     */
    private Controller mLastController;

    private PageDataLoader<GiftFansRankListBean> mGiftFansRankPageDataLoader;

    private long mUserId;

    /**
     * The uid is read back under the same "userId" key in onSafeCreate.
     */
    public static void launch(Activity activity, long uid) {
        Intent intent = new Intent(activity, GiftFansActivity.class);
        intent.putExtra("userId", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mUserId = getIntent().getLongExtra("userId", -1);
        // A missing extra yields -1, so the screen closes before any view, adapter or loader
        // exists.
        if (mUserId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gift_fans);

        initTitleBar();

        initView();

        // Must run after initView, because the loader is built on the list view and given the
        // loading and pull-to-refresh views that initView looks up.
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Starts a first load, allowed from cache, only when nothing is shown and no load is
        // already running.
        if (mGiftFansRankAdapter.isDataEmpty() && !mGiftFansRankPageDataLoader.isLoadingData()) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);

        // The loader is null when onSafeCreate finished early on a bad user id.
        if (mGiftFansRankPageDataLoader != null) {
            mGiftFansRankPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        releaseCommonAdapter(mGiftFansRankAdapter);
    }

    private void loadData(boolean fromCache) {
        mGiftFansRankPageDataLoader.loadFirstPageData(fromCache);
    }

    private Listener<GiftFansRankListBean> getGiftFansRankListener() {
        return new Listener<GiftFansRankListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                // Cached data replaces the list outright; it is not merged with later pages.
                mValueView.setText(String.valueOf(result.sendCharmValue));

                mGiftFansRankAdapter.setData(result.ranks);
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mValueView.setText(String.valueOf(result.sendCharmValue));

                // A null or empty page leaves the shown list unchanged.
                if (result.ranks != null && !result.ranks.isEmpty()) {
                    if (mGiftFansRankPageDataLoader.isLoadFirstData()) {
                        mGiftFansRankAdapter.setData(result.ranks);
                    } else {
                        mGiftFansRankAdapter.addDatas(result.ranks);
                    }
                }

                // More pages exist while the last page was not empty and fewer rows are shown than
                // the total count. Example: count 45 and a first page of 20 rows gives 20 < 45, so
                // load-more is switched on.
                if (result.ranks != null && !result.ranks.isEmpty() && mGiftFansRankAdapter.getDataCount() < result.count) {
                    // The header and footer are refreshed only when load-more actually changes
                    // state.
                    if (!mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                        mGiftFansRankPageDataLoader.setLoadMoreEnabled(true);
                        mGiftFansRankAdapter.updateHeaderAndFooter();
                    }

                    if (mGiftFansRankPageDataLoader.isLoadFirstData()) {
                        // If the first page came back shorter than the page size of 20 (say 12 of
                        // 45), the next page is fetched at once so the list is not left short.
                        if (mGiftFansRankAdapter.getDataCount() < mGiftFansRankPageDataLoader.getPageSize()) {
                            mGiftFansRankPageDataLoader.loadNextPageData();
                        }
                    }
                } else if (mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                    mGiftFansRankPageDataLoader.setLoadMoreEnabled(false);
                    mGiftFansRankAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    // The empty message differs for the account's own ranking and another user's.
                    if (getLoginAccount().getUid() == mUserId) {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2090));

                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2097));
                    }
                    // The right title button, which opens the received-gifts screen, is hidden
                    // while the list is empty.
                    mTitleBar.setRightViewIsGone();
                } else {
                    mTitleBar.setRightViewIsVisible();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the failure view offers a retry that skips the cache; with
                // rows shown, a toast reports the error and the list stays.
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGiftFansRankListView = (FixedRecyclerView) findViewById(R.id.gift_fans_rank_list);
        mValueView = (TextView) findViewById(R.id.value);

        mGiftFansRankListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The own-send row and its divider are hidden when viewing the account's own ranking; the
        // icon always shows the logged-in account.
        boolean isMine = mUserId == getLoginAccount().getUid();

        View mySendLine = findViewById(R.id.my_send_line);
        View mySendLayout = findViewById(R.id.my_send_layout);
        mySendLayout.setVisibility(isMine ? View.GONE : View.VISIBLE);
        mySendLine.setVisibility(isMine ? View.GONE : View.VISIBLE);
        FrescoImageView fillheadImage = (FrescoImageView) findViewById(R.id.icon);
        fillheadImage.setImageURI(getLoginAccount().getBigIconUri());
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads the first page from the network, not the cache.
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setTitleView(getString(R.string.pet_text_2036));

        mTitleBar.setRightView(getString(R.string.pet_text_2050));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens received gifts for the same user whose fans are listed here.
                GiftReceiveActivity.launch(getActivity(), mUserId);

            }
        });
    }

    private void initPageLoader() {
        int pageSize = 20;
        // The loader gets a higher page limit on Wi-Fi (5) than on other connections (2).
        int maxLoadPage = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        mGiftFansRankPageDataLoader = new PageDataLoader<GiftFansRankListBean>(mGiftFansRankListView, true, pageSize, maxLoadPage) {

            @Override
            protected void onLoadFirstPageData(Listener<GiftFansRankListBean> listener, boolean fromCache, long lastId,
                    int startIndex, int pageSize) {
                // Cancelling first keeps a single tracked request, so an answer for a replaced
                // page load is not kept alongside the new one; lastId is not used, paging goes by
                // startIndex.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), fromCache, mUserId,
                        startIndex, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftFansRankListBean> listener, long lastId, int startIndex,
                    int pageSize) {
                cancelController(mLastController);
                // Later pages always bypass the cache.
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), false, mUserId,
                        startIndex, pageSize, listener);
                registController(mLastController);
            }
        };

        mGiftFansRankPageDataLoader.setDepositLoadingView(mLoadingView);
        mGiftFansRankPageDataLoader.setDelegateLoadListener(getGiftFansRankListener());
        mGiftFansRankPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts with no list; rows come only from the listener callbacks.
        mGiftFansRankAdapter = new GiftFansRankAdapter(null);
        mGiftFansRankListView.setAdapter(mGiftFansRankAdapter);
    }

    private class GiftFansRankAdapter extends CommonRcvAdapter<GiftFansRankBean> {

        protected GiftFansRankAdapter(List<GiftFansRankBean> dataList) {
            super(dataList);
        }

        @Override
        public AdapterItem<GiftFansRankBean> onCreateItem(int viewType) {
            return new GiftFansRankItem() {

                @Override
                public void onClickItem(GiftFansRankBean model, int position) {
                    // Opens the space of the user in the tapped rank row.
                    UserSpaceActivity.launch(getActivity(), getModel().user.uid, getModel().user);
                }
            };
        }
    }

}
