/*
 * Shows a paged list of past weekly party entries and opens a detail screen for the tapped entry.
 * A PageDataLoader subclass built in initView asks PartyController for each page, keeping only one
 * request alive in mListDataController, and passes results to the listener from getListener, which
 * fills PastWeeklyListAdapter. onSafeCheckData starts the first load when the adapter is empty and
 * nothing is loading, and dereferences both the adapter and the loader unchecked, so it relies on
 * initView having run. onSafeRelease stops the loader and the current request, while onSafeDestroy
 * releases the adapter.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyPastWeeklyItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class PartyPastWeeklyActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private PastWeeklyListAdapter mPastWeeklyListAdapter;
    private PageDataLoader<PartyPastWeeklyListBean> mGetPageDataLoader;

    private Controller mListDataController;

    /**
     * Opens this screen from the given activity; a null activity is ignored without error.
     */
    public static void launch(Activity activity){
        if (activity != null){
            Intent intent = new Intent(activity, PartyPastWeeklyActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_party_past_weekly);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loading only when the list is empty and no request is in flight means returning to a
        // filled screen keeps its rows instead of reloading them.
        if (mPastWeeklyListAdapter.isDataEmpty() && !mGetPageDataLoader.isLoadingData()){
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mGetPageDataLoader != null){
            mGetPageDataLoader.release();
        }
        cancelController(mListDataController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPastWeeklyListAdapter);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.party_past_weekly));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView(){
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows replaced by setData or appended by addDatas are redrawn
        // without change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one with false, while the automatic load from
                // onSafeCheckData passes true; the flag is forwarded to getPastWeeklyList as its
                // isFirst argument.
                loadFirstPageData(false);
            }
        });

        // The last constructor argument is fixed once here: 5 when Wi-Fi is connected, otherwise
        // 2; a later network change does not alter it.
        mGetPageDataLoader = new PageDataLoader<PartyPastWeeklyListBean>(mRecyclerView,
                true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<PartyPastWeeklyListBean> listener,
                                               boolean isFirst, long targetId, int targetPage, int pageSize) {
                // Cancelling the previous controller first keeps a single request registered, so a
                // slower older response cannot reach the listener after a newer one.
                cancelController(mListDataController);
                mListDataController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(),
                        isFirst, targetPage, pageSize, listener);
                registController(mListDataController);
            }

            @Override
            protected void onLoadNextPageData(Listener<PartyPastWeeklyListBean> listener,
                                              long targetId, int targetPage, int pageSize) {
                cancelController(mListDataController);
                // Later pages always pass false as the first-load flag.
                mListDataController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(),
                        false, targetPage, pageSize, listener);
                registController(mListDataController);
            }
        };
        mGetPageDataLoader.setDepositPullToRefreshView(pullToRefresh);
        mGetPageDataLoader.setDepositLoadingView(loadingView);
        // Results that reach the loader are delegated to the listener from getListener, which
        // updates the adapter.
        mGetPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no rows; the first page fills it through setData.
        mPastWeeklyListAdapter = new PastWeeklyListAdapter(null);
        mRecyclerView.setAdapter(mPastWeeklyListAdapter);
    }

    private class PastWeeklyListAdapter extends CommonRcvAdapter<PartyPastWeeklyBean> {

        protected PastWeeklyListAdapter(List<PartyPastWeeklyBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while more pages may follow, at least one row is
            // shown and a request is running, so it vanishes once each page has arrived.
            return mGetPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mGetPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyPastWeeklyBean> onCreateItem(int viewType) {
            return new PartyPastWeeklyItem() {
                @Override
                public void onClickItem(PartyPastWeeklyBean bean, int position) {
                    super.onClickItem(bean, position);

                    // If the activity returned by getSecondActivity is a PartyWeeklyDetailActivity
                    // it is finished first, so that detail screen is not kept alongside the newly
                    // launched one.
                    Activity activity = ActivitiesHelper.getInstance().getSecondActivity();
                    if (activity instanceof PartyWeeklyDetailActivity) {
                        activity.finish();
                    }

                    PartyWeeklyDetailActivity.launch(getActivity(), bean.id);
                }
            };
        }
    }

    private void loadFirstPageData(boolean isFirst){
        mGetPageDataLoader.loadFirstPageData(isFirst);
    }

    private Listener<PartyPastWeeklyListBean> getListener(){
        return new Listener<PartyPastWeeklyListBean>() {

            @Override
            public void onCacheComplete(Controller controller,
                                        PartyPastWeeklyListBean bean) {
                // Cached data replaces the whole list; a null cache result leaves the adapter
                // unchanged.
                if (bean != null) {
                    mPastWeeklyListAdapter.setData(bean.weeklys);
                }
            }

            @Override
            public void onNext(Controller controller,
                               PartyPastWeeklyListBean bean) {
                if (bean != null){
                    if (bean.weeklys != null) {
                        // A first-page response replaces the rows, while any later page is
                        // appended to them.
                        if (mGetPageDataLoader.isLoadFirstData()) {
                            mPastWeeklyListAdapter.setData(bean.weeklys);
                        } else {
                            mPastWeeklyListAdapter.addDatas(bean.weeklys);
                        }
                    }

                    // Paging stops once a page comes back null or empty, or the adapter holds at
                    // least bean.count rows; for example count 45 after pages of 20, 20 and 5
                    // gives 45 >= 45. The footer is refreshed only when the enabled flag actually
                    // flips.
                    if (bean.weeklys == null || bean.weeklys.isEmpty() ||
                            mPastWeeklyListAdapter.getDataCount() >= bean.count){
                        if (mGetPageDataLoader.isLoadMoreEnabled()){
                            mGetPageDataLoader.setLoadMoreEnabled(false);
                            mPastWeeklyListAdapter.updateHeaderAndFooter();
                        }
                    }else {
                        if (!mGetPageDataLoader.isLoadMoreEnabled()){
                            mGetPageDataLoader.setLoadMoreEnabled(true);
                            mPastWeeklyListAdapter.updateHeaderAndFooter();
                        }

                        // A short first page triggers the next page at once: with a page size of
                        // 20 and 10 rows, 10 + 1 < 20 calls loadNextPageData.
                        if (mGetPageDataLoader.isLoadFirstData() &&
                                mPastWeeklyListAdapter.getDataCount() + 1 < mGetPageDataLoader.getPageSize()){
                            mGetPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // After a load completes with no rows at all, the loader shows the no-data
                // message.
                if (mPastWeeklyListAdapter.isDataEmpty()){
                    mGetPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure an empty list gets the full-page error state, while a list that
                // already has rows keeps them and shows a toast instead.
                if (mPastWeeklyListAdapter.isDataEmpty()) {
                    mGetPageDataLoader.setUILoadFail(error.getDetail());
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }
}
