/*
 * Lists the experts of one category page by page and opens an expert's space on tap. The category
 * type comes from the intent, and a zero type finishes the screen before any view is set up. A
 * PageDataLoader drives the paging. Its two overrides send list requests through
 * ExpertHelpController and keep only the latest one in mLastController. The listener from
 * getExpertListListener fills the adapter, turns load-more on or off from the server's total
 * count, and shows the no-data or failure state. Pull-to-refresh reloads the first page without
 * the cache.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 专家名录
 */
public class ExpertListActivity extends PetstarActivity {

    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "category_name";
    /**
     * Category whose experts are listed; 0 means none was passed.
     */
    private int mCategoryType;
    private ExpertAdapter mExpertsAdapter;
    /**
     * Holds the latest list request so it can be cancelled before the next page request and again
     * in onSafeRelease.
     */
    private Controller mLastController;
    private PageDataLoader<ExpertListBean> mExpertsPageDataLoader;

    /**
     * Does nothing when activity is null; the category name is also put into the intent.
     */
    public static void launch(Activity activity, int categoryType, String categoryName) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertListActivity.class)
            .putExtra(CATEGORY_TYPE, categoryType).putExtra(CATEGORY_NAME, categoryName));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mCategoryType = getIntent().getIntExtra(CATEGORY_TYPE, 0);

        // Returning here leaves the adapter and the loader null, which is why onSafeRelease checks
        // the loader before releasing it.
        if (mCategoryType == 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_expert);

        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        recyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache, so the list is rebuilt from the server.
                mExpertsPageDataLoader.loadFirstPageData(false);
            }
        });

        // page size 20; pages loaded ahead: 5 on Wi-Fi, 2 otherwise
        mExpertsPageDataLoader = new PageDataLoader<ExpertListBean>(recyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Only the first page may come from the cache; later pages always pass false.
            @Override
            protected void onLoadFirstPageData(Listener<ExpertListBean> listener, boolean isCache, long lastId, int start, int limit) {
                cancelController(mLastController);
                mLastController = ExpertHelpController.getInstance().getExpertList(getLoginAccount(), mCategoryType, start, limit, isCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<ExpertListBean> listener, long lastId, int start, int limit) {
                cancelController(mLastController);
                mLastController = ExpertHelpController.getInstance().getExpertList(getLoginAccount(), mCategoryType, start, limit, false, listener);
            }
        };
        mExpertsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mExpertsPageDataLoader.setDepositLoadingView(loadingView);
        // This listener is where request results reach the adapter, so all row updates happen in
        // getExpertListListener.
        mExpertsPageDataLoader.setDelegateLoadListener(getExpertListListener());

        mExpertsAdapter = new ExpertAdapter(null);
        recyclerView.setAdapter(mExpertsAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips the load when rows exist or a request is already running, so resuming does not
        // start a duplicate first-page request.
        if (mExpertsAdapter.isDataEmpty() && !mExpertsPageDataLoader.isLoadingData()) {
            mExpertsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mExpertsPageDataLoader != null) {
            mExpertsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mExpertsAdapter);
    }

    /**
     * isLoadFirstData separates a first-page result, which replaces the rows, from a later page,
     * which is appended.
     */
    private Listener<ExpertListBean> getExpertListListener() {
        return new Listener<ExpertListBean>() {
            @Override
            public void onCacheComplete(Controller controller, ExpertListBean result) {
                // A null or empty cached list leaves the rows unchanged.
                if (result.expertList != null && !result.expertList.isEmpty()) {
                    if (mExpertsPageDataLoader.isLoadFirstData()) {
                        mExpertsAdapter.setData(result.expertList);
                    } else {
                        mExpertsAdapter.addDatas(result.expertList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, ExpertListBean result) {
                if (result != null) {
                    if (result.expertList != null && !result.expertList.isEmpty()) {
                        if (mExpertsPageDataLoader.isLoadFirstData()) {
                            mExpertsAdapter.setData(result.expertList);
                        } else {
                            mExpertsAdapter.addDatas(result.expertList);
                        }
                    }
                    // More pages exist while a non-empty page arrived and fewer rows are shown
                    // than result.count. For example, a first page of 8 with a count of 30 turns
                    // load-more on, and because 8 is below the page size of 20, the next page is
                    // requested at once.
                    if (result.expertList != null && !result.expertList.isEmpty() && mExpertsAdapter.getDataCount() < result.count) {
                        // The header and footer are refreshed only when the load-more flag
                        // actually changes.
                        if (!mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(true);
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                        if (mExpertsPageDataLoader.isLoadFirstData() && mExpertsAdapter.getDataCount() < mExpertsPageDataLoader.getPageSize()) {
                            mExpertsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page, or a row count that reached result.count, turns load-more
                        // off.
                        if (mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(false);
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-data view only when the finished request left no rows at all.
                if(mExpertsAdapter.isDataEmpty()) {
                    mExpertsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_600));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows, the loader shows its failure state; otherwise the error is toasted
                // and the current rows remain.
                if (mExpertsAdapter.isDataEmpty()) {
                    mExpertsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(),e.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_753));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class ExpertAdapter extends CommonRcvAdapter<ExpertBean> {

        protected ExpertAdapter(List<ExpertBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExpertBean> onCreateItem(int i) {
            return new ExpertItem() {
                @Override
                public void onClickItem(ExpertBean model, int position) {
                    // Opens the tapped expert's space, identified by the expert's uid.
                    ExpertSpaceActivity.launch(getActivity(), model.uid);
                }
            };
        }
    }

}
