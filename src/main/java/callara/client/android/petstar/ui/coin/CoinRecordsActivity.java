/*
 * Shows the user's coin history as a paged list with pull-to-refresh. A PageDataLoader drives the
 * requests through ShopController, asking for 20 records per call from the given lastId, and sends
 * the results to the delegate listener. That listener turns each page into Epoxy models with year
 * headers and first-of-day flags. It replaces the list on the first page and appends on later
 * pages, and it sets the adapter footer to loading, has-more, end, empty or failure. Reloads come
 * from pull-to-refresh, a SynTaskEvent, or a data check while the list is empty and idle.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.coin.model.CoinRecordsModel;
import callara.client.android.petstar.ui.coin.model.CoinRecordsYearModel;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinRecordsActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * Only the latest request is kept; each new page request cancels the previous one before
     * registering its own.
     */
    private Controller mLastController;

    private PageDataLoader<GetUserCoinHistoryListBean> mCoinListPageLoader;

    private YCEpoxyAdapter mCoinRecordsAdapter;

    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    /**
     * Running total of records received since the last first-page load, compared with result.count
     * to decide when paging ends.
     */
    private int mLoadedRecordCount;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CoinRecordsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_score_statement);
        initTitleBar();
        initView();
        // initLoadingModel must run before initPageLoader, because the adapter built there takes
        // mLoadingModel and mLoadMoreModel.
        initLoadingModel();
        initPageLoader();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initPageLoader() {
        mCoinListPageLoader = new PageDataLoader<GetUserCoinHistoryListBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserCoinHistoryListBean> listener, boolean checkLocalCache, long lastId, int pageIndex, int pageCount) {
                cancelController(mLastController);
                mLastController = ShopController.getInstance().getUserScoreStatements(getLoginAccount(),
                        lastId, 20, checkLocalCache, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCoinHistoryListBean> listener, long lastId, int pageIndex, int pageCount) {
                cancelController(mLastController);
                mLastController = ShopController.getInstance().getUserScoreStatements(getLoginAccount(),
                        lastId, 20, false, listener);
                registController(mLastController);
            }
        };
        // Every response goes to the listener from getUserCoinHistoryListener, and the loader is
        // given the pull-to-refresh view.
        mCoinListPageLoader.setDelegateLoadListener(getUserCoinHistoryListener());
        mCoinListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);

        mCoinRecordsAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mCoinRecordsAdapter);

    }

    private void initLoadingModel() {
        // Tapping the failure footer reloads the first page with the cache check on; tapping the
        // empty footer opens SharePublishActivity.
        mLoadingModel = new LoadingModel() {

            @Override
            public void onClickLoadFailItem() {
                mCoinListPageLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease, so SynTaskEvent refreshes
        // arrive only between those two points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads automatically only when the adapter has no item models and no load is running, so
        // a screen that already shows records is not reloaded.
        if (!mCoinRecordsAdapter.hasItemModel() && !mCoinListPageLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCoinListPageLoader != null) {
            mCoinListPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mCoinRecordsAdapter.release();
    }

    /**
     * Delivered on the main thread; reloads the first page without checking the cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        refreshData(false);
    }

    private void refreshData(boolean checkLocalCache) {
        mCoinListPageLoader.loadFirstPageData(checkLocalCache);
    }

    // Inserts a year header whenever the year changes between consecutive records
    private List<EpoxyModel<?>> getModels(GetUserCoinHistoryListBean bean) {
        List<EpoxyModel<?>> modelList = new ArrayList<>();
        // A null record list yields an empty model list, not an exception.
        if (bean.coinHistoryList == null) {
            return modelList;
        }
        for (int i = 0; i < bean.coinHistoryList.size(); i++) {
            UserCoinHistoryBean userCoinHistoryBean = bean.coinHistoryList.get(i);
            // The first record never has a previous record to compare with, so isSameDay stays
            // false and the record is always marked as the start of a day.
            boolean isSameDay = false;
            if (i > 0) {
                UserCoinHistoryBean preUserCredibilityHistory = bean.coinHistoryList.get(i - 1);
                isSameDay = DateUtils.isSameDay(userCoinHistoryBean.getDate(), preUserCredibilityHistory.getDate());
                // A year header is added only between two records whose years differ, never before
                // the first record. Example: records A and B on the same day, then C in an earlier
                // year, give A(start of day), B(not start), year header for C, C(start of day).
                if (!DateUtils.isSameYear(userCoinHistoryBean.getDate(), preUserCredibilityHistory.getDate())) {
                    modelList.add(new CoinRecordsYearModel(TimeUtils.getYear(userCoinHistoryBean.getDate())));
                }
            }
                modelList.add(new CoinRecordsModel(userCoinHistoryBean, !isSameDay));
        }
        return modelList;
    }

    private Listener<GetUserCoinHistoryListBean> getUserCoinHistoryListener() {
        return new Listener<GetUserCoinHistoryListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, GetUserCoinHistoryListBean result) {
                // An empty or missing cached list puts the adapter into its loading state while
                // the network request runs; otherwise the cached rows are shown at once with a
                // line background.
                if (result.coinHistoryList == null || result.coinHistoryList.isEmpty()) {
                    mCoinRecordsAdapter.setupLoading();
                } else {
                    mCoinRecordsAdapter.replaceItemModels(getModels(result));
                    mPullToRefreshView.setBackgroundDrawable(new LineDrawable(getContext()));
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mCoinRecordsAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserCoinHistoryListBean result) {
                // Responses that arrive once getActivity() returns null are dropped.
                if (getActivity() == null) {
                    return;
                }
                mPullToRefreshView.setBackgroundDrawable(new LineDrawable(getContext()));
                // The first page replaces all rows and resets the counter before this page's size
                // is added, so after it the counter equals that page's record count.
                if (mCoinListPageLoader.isLoadFirstData()) {
                    mCoinRecordsAdapter.replaceItemModels(getModels(result));
                    mLoadedRecordCount = 0;
                } else {
                    mCoinRecordsAdapter.addItemModels(getModels(result));
                }
                // Example: with result.count 45 and pages of 20, 20 and 5 records, the counter
                // goes 20, 40, 45, and only the third response stops paging.
                mLoadedRecordCount += result.coinHistoryList == null ? 0 : result.coinHistoryList.size();
                // Paging stops on an empty page or once at least result.count records have been
                // loaded. In that case the list shows the end marker when rows exist, and the
                // empty message when none do.
                if (result.coinHistoryList == null || result.coinHistoryList.isEmpty() || mLoadedRecordCount >= result.count) {
                    mCoinListPageLoader.setLoadMoreEnabled(false);
                    if (mCoinRecordsAdapter.hasItemModel()) {
                        mCoinRecordsAdapter.setupLoadEnd();
                    } else {
                        mCoinRecordsAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    mCoinListPageLoader.setLoadMoreEnabled(true);
                    mCoinRecordsAdapter.setupLoadHasMore();
                    // When the first page yields fewer models than the loader's page size, the
                    // next page is requested at once. Year headers count toward that model total.
                    if (mCoinListPageLoader.isLoadFirstData() && mCoinRecordsAdapter.getItemModelsCount() < mCoinListPageLoader.getPageSize()) {
                        mCoinListPageLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                // With no rows on screen the failure footer appears, and tapping it retries
                // through onClickLoadFailItem. With rows already shown, they are kept and only a
                // toast with the error detail is shown.
                if (!mCoinRecordsAdapter.hasItemModel()) {
                    mCoinRecordsAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }
}
