/*
 * Shows a paged list in a RecyclerView and handles first load, pull-to-refresh and load-more. A
 * PageDataLoader decides when to load, and a request Controller supplied by the subclass fetches
 * the data. Results come back to one Listener, which turns each bean into Epoxy models through
 * getModel and either replaces or appends them in the adapter. Setup order matters: the listener
 * and views must exist before the loader is built. After creation, onSafePostCreate loads the
 * first page with cache allowed, and onSafeCheckData reloads only when the list is empty and idle.
 */
package callara.client.android.petstar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PageBean;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PetstarListFragment<K, T extends PageBean<K>> extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private PullToRefreshView mRefreshView;

    private Listener<T> mListener;
    /**
     * Holds the only request this fragment tracks; each new load cancels it before replacing it.
     */
    private Controller mLastController;
    private PageDataLoader<T> mPageLoader;

    private YCEpoxyAdapter mEpoxyAdapter;
    private LoadMoreModel mLoadMoreModel;
    private LoadingModel mLoadingModel;

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pet_star_list_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Listener and views are created first because initPageLoader hands mListener,
        // mRecyclerView and mRefreshView to the loader.
        initListener();
        initView(view);
        initPageLoader();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // true reaches getController as loadCache, so the first load may answer from cache;
        // refresh and check-data loads pass false.
        mPageLoader.loadFirstPageData(true);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLoadingModel = new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                super.onClickLoadFailItem();
            }
        };
        mLoadMoreModel = new LoadMoreModel();
        mEpoxyAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mEpoxyAdapter);
        mRefreshView = view.findViewById(R.id.pull_to_refresh);
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageLoader.loadFirstPageData(false);
            }
        });
    }

    private void initListener() {
        mListener = new Listener<T>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, T data) {
                super.onCacheComplete(controller, data);
                // Cached data replaces the whole list; a null bean list leaves the adapter as it
                // is.
                if (data.getPageBeanList() != null) {
                    List<EpoxyModel<?>> models = new ArrayList<>();
                    for (K bean : data.getPageBeanList()) {
                        getModel(models, bean);
                    }
                    mEpoxyAdapter.replaceItemModels(models);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A failed cache read falls back to the loading state while the network request
                // continues.
                mEpoxyAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, T data) {
                super.onNext(controller, data);

                if (data.getPageBeanList() != null) {
                    List<EpoxyModel<?>> models = new ArrayList<>();
                    for (K bean : data.getPageBeanList()) {
                        getModel(models, bean);
                    }
                    // The first page (including a refresh) replaces the models, and later pages
                    // are appended to them.
                    if (mPageLoader.isLoadFirstData()) {
                        mEpoxyAdapter.replaceItemModels(models);
                    } else {
                        mEpoxyAdapter.addItemModels(models);
                    }
                }

                if (!hasData(data)) {
                    mPageLoader.setLoadMoreEnabled(false);
                    mEpoxyAdapter.setupLoadEnd();
                } else {
                    mPageLoader.setLoadMoreEnabled(true);
                    mEpoxyAdapter.setupLoadHasMore();
                    // Compares adapter model count, not bean count, with the loader's page size.
                    // For example, a first page that yields 8 models with page size 20 triggers an
                    // immediate next-page load, so a short first screen still fills.
                    if (mPageLoader.isLoadFirstData() && getItemCount() < mPageLoader.getPageSize()) {
                        mPageLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    /**
     * True only for a non-empty bean list while the adapter holds fewer models than data.count.
     * For example, count 45 with 40 models gives true, and 45 models gives false. getModel may add
     * more or fewer than one model per bean, which shifts this comparison.
     */
    protected boolean hasData(T data) {
        return data.getPageBeanList() != null
                && data.getPageBeanList().size() > 0
                && getItemCount() < data.count;
    }

    protected int getItemCount() {
        return mEpoxyAdapter.getItemModelsCount();
    }

    private void initPageLoader() {
        // The loader is built with the literal page size 20 and the load-more offset read once, at
        // this moment.
        mPageLoader = new PageDataLoader<T>(mRecyclerView, usePageNo(), 20, getLoadMoreOffset()) {
            @Override
            protected void onLoadFirstPageData(Listener<T> listener, boolean loadCache, long minId, int pageNo, int pageSize) {
                // Cancels whatever request is still tracked so that only one is outstanding before
                // the new one is registered.
                cancelController(mLastController);
                mLastController = getController(listener, loadCache, minId, pageNo, pageSize);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<T> listener, long maxId, int pageNo, int pageSize) {
                cancelController(mLastController);
                // A next-page load never reads cache, and it passes maxId in the minId slot of
                // getController.
                mLastController = getController(listener, false, maxId, pageNo, pageSize);
                registController(mLastController);
            }
        };
        mPageLoader.setDepositPullToRefreshView(mRefreshView);
        mPageLoader.setDelegateLoadListener(mListener);
    }

    /**
     * Offset is 5 on Wi-Fi and 2 otherwise; it is only consulted when the loader is created.
     */
    protected int getLoadMoreOffset() {
        int offset;
        if (NetworkUtils.isWifiConnected(getContext())) {
            offset = 5;
        } else {
            offset = 2;
        }
        return offset;
    }

    protected int getPageSize() {
        return 20;
    }

    protected boolean usePageNo() {
        return true;
    }

    /**
     * Subclasses build the request; the listener passed in must receive its results for the list
     * to update.
     */
    protected abstract Controller getController(Listener<T> listener, boolean loadCache, long minId, int pageNo, int pageSize);

    protected RecyclerView getRecylerView() {
        return mRecyclerView;
    }

    protected void onNoMoreData() {

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the outstanding request before the loader is released.
        cancelController(mLastController);
        if (mPageLoader != null) {
            mPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        mEpoxyAdapter.release();
    }

    public LoadingModel getLoadingModel() {
        return mLoadingModel;
    }

    public LoadMoreModel getLoadMoreModel() {
        return mLoadMoreModel;
    }

    /**
     * May append zero or more models for one bean; those models are what getItemCount counts.
     */
    public abstract void getModel(List<EpoxyModel<?>> epoxyModels, K bean);

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads without cache only when the adapter has no models and no load is in progress, so
        // repeated checks do not stack requests.
        if (!mEpoxyAdapter.hasItemModel()) {
            if (!mPageLoader.isLoadingData()) {
                mPageLoader.loadFirstPageData(false);
            }
        }
    }
}
