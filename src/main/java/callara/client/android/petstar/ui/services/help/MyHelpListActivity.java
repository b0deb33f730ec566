/*
 * Shows the logged-in account's own help requests in a paged, pull-to-refresh list whose rows show
 * category icons looked up by type. Creation builds the title bar, the RecyclerView, a
 * HelpListAdapter and a PageDataLoader whose page callbacks call
 * ExpertHelpController.getUserHelpList. Every page result goes through the one listener from
 * getListener, which replaces or appends rows and switches the adapter between its loading, empty,
 * failure, has-more and end states. onPostCreate requests categories and the first page, then
 * registers on the common event bus so a delete event removes the matching row; onSafeRelease
 * unregisters.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.services.help.adapteritem.MyHelpModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyHelpListActivity extends PetstarActivity {
    private HelpListAdapter mHelpListAdapter;
    private PageDataLoader<GetExpertHelpListBean> mPageDataLoader;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;

    /**
     * A null activity is ignored; no extras are put on the intent, so the screen always lists
     * helps for getLoginAccount().
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyHelpListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Loading starts here, after onSafeCreate has built mPageDataLoader and mHelpListAdapter,
        // which the listeners use as soon as results arrive.
        super.onPostCreate(savedInstanceState);
        loadCategoryData(true);
        mPageDataLoader.loadFirstPageData(true);
        // Registration comes after the load requests, so a delete event posted before this line
        // does not reach deleteData.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Pairs with the registration in onPostCreate, so delete events stop reaching the adapter
        // of a released screen.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows changed by notifyDataSetChanged or removeModel redraw
        // without animation.
        mRecyclerView.setItemAnimator(null);
        mHelpListAdapter = new HelpListAdapter();
        mRecyclerView.setAdapter(mHelpListAdapter);
        PullToRefreshView pullToRefresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes false, while the first load in onPostCreate and the retry
                // taps in HelpListAdapter pass true.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is chosen once here, 5 when Wi-Fi is connected at creation and 2
        // otherwise, and is not re-evaluated if the network later changes.
        mPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView,
                true, 20, NetworkUtils.isWifiConnected(getContext())
                ? 5 : 2) {
            // Holds the latest list request so that the next first-page or next-page load can
            // cancel it before starting its own.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean fromCache, long loadTimestamp, int pageNumber, int pageSize) {
                // Cancelling first means a refresh started while a page is still loading
                // supersedes that older request.
                cancelController(mLastGetListController);
                mLastGetListController = ExpertHelpController.getInstance().getUserHelpList(getLoginAccount(),
                        fromCache, pageNumber, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long loadTimestamp, int pageNumber, int pageSize) {
                cancelController(mLastGetListController);
                // Later pages are always requested with fromCache false; only the first page may
                // use the cache.
                mLastGetListController = ExpertHelpController.getInstance().getUserHelpList(getLoginAccount(),
                        false, pageNumber, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefresh);
        // Results reach the listener from getListener, which decides the rows and footer state;
        // the loader also drives the pull-to-refresh view given above.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private void loadCategoryData(boolean isFromCache) {
        // Category requests are neither registered nor cancelled; the cache reply and the network
        // reply each merge into the adapter's map by type.
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), isFromCache, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mHelpListAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mHelpListAdapter.setCategoryMap(result.categorys);
                }
            }
        });
    }

    /**
     * One listener serves first and later pages; isLoadFirstData tells them apart, and every
     * callback but onCacheFail returns early once getActivity() is null.
     */
    private Listener<GetExpertHelpListBean> getListener() {
        return new Listener<GetExpertHelpListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.helps != null) {
                        // A cached page always replaces the whole list, since it only answers a
                        // first-page load.
                        mHelpListAdapter.addHelpModels(result.helps, true);
                    }
                }

            }

            @Override
            public void onCacheFail(Controller controller) {
                // When no cached page is available, the adapter shows its loading state instead.
                mHelpListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.helps != null) {
                        // The first page replaces all rows and later pages append; a null or empty
                        // batch leaves the rows unchanged.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mHelpListAdapter.addHelpModels(result.helps, true);
                        } else {
                            mHelpListAdapter.addHelpModels(result.helps, false);
                        }
                    }
                    // Stops paging on an empty batch or once the row count reaches the server
                    // total. Example: count 45 with pages of 20 gives 20, then 40, then 45, and 45
                    // >= 45 turns load-more off and shows the end state.
                    if (result.helps == null || result.helps.isEmpty() || mHelpListAdapter.getItemModelsCount() >= result.count) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        // An empty list gets the full empty state, whose tap reloads the first
                        // page; a non-empty one gets the end footer.
                        if (!mHelpListAdapter.hasItemModel()) {//没有数据
                            mHelpListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.my_help_no_data));
                        } else {
                            mHelpListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mHelpListAdapter.setupLoadHasMore();
                        // If the first page holds fewer rows than the page size while the server
                        // reports more, the next page is fetched at once. Example: count 30 and a
                        // first page of 15 rows with size 20 gives 15 < 30 and 15 < 20, so
                        // loadNextPageData runs.
                        if (mPageDataLoader.isLoadFirstData() && mHelpListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                // The full failure state, whose tap retries the first page, replaces only an empty
                // list; when rows are already shown they stay and the error detail is toasted.
                if (!mHelpListAdapter.hasItemModel()) {//没有数据
                    // Falls back to the generic loading string when the exception carries no
                    // detail text.
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mHelpListAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mHelpListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_help));
        mTitleBar.setLeftViewIsBack();
        // OnNotFastClickListener is used so that repeated fast taps on back go through its filter
        // before finish runs.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Adapter for MyHelpModel rows plus a LoadingModel for loading, empty and failure states and a
     * LoadMoreModel for the paging footer.
     */
    private class HelpListAdapter extends YCEpoxyAdapter {
        /**
         * Maps category type to its small icon. Every row model reads this same map through
         * getCategoryMap, so rows built before the categories arrive still get their icons on the
         * next redraw.
         */
        private Map<Integer, String> mCategoryMap = new TreeMap<>();

        public HelpListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {//空数据点击
                    super.onClickLoadEmptyItem();
                    // Both retry taps reload the first page with true, the same as the first load.
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {//加载失败点击
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * Entries are added or overwritten by type and never removed; notifyDataSetChanged redraws
         * rows already on screen with the new icons.
         */
        private void setCategoryMap(List<HelpCategoryBean> list) {
            for (HelpCategoryBean categoryBean : list) {
                mCategoryMap.put(categoryBean.type, categoryBean.smallIcon);
            }
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose help id matches and returns right away, so iteration
         * stops once the list has changed; an unknown id changes nothing.
         */
        private void deleteData(long helpId) {
            List<EpoxyModel<?>> modelList = getItemModels();
            for (int i = 0, size = modelList.size(); i < size; ++i) {
                EpoxyModel<?> epoxyModel = modelList.get(i);
                if (epoxyModel instanceof MyHelpModel) {
                    MyHelpModel myHelpModel = (MyHelpModel) epoxyModel;
                    if (myHelpModel.model != null && myHelpModel.model.id == helpId) {
                        removeModel(epoxyModel);
                        return;
                    }
                }
            }
        }

        private void addHelpModels(Collection<ExpertHelpBean> models, boolean isReset) {
            // A null or empty batch returns early, so even with isReset true it does not clear
            // rows already shown.
            if (models == null || models.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> helpModelList = new ArrayList<>();
            for (final ExpertHelpBean helpBean : models) {
                // The anonymous subclass hands the row the adapter's map itself rather than a
                // copy, so later setCategoryMap calls reach it.
                MyHelpModel myHelpModel = new MyHelpModel(helpBean) {
                    @Override
                    public Map<Integer, String> getCategoryMap() {
                        return mCategoryMap;
                    }
                };
                myHelpModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Opens the detail screen with the id captured from this row's bean.
                        ExpertHelpDetailActivity.launch(getActivity(), helpBean.id);
                    }
                });
                helpModelList.add(myHelpModel);
            }
            if (isReset) {
                replaceItemModels(helpModelList);
            } else {
                addItemModels(helpModelList);
            }
        }

    }

    /**
     * Delivered on the main thread, so deleteData changes the adapter on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mHelpListAdapter.deleteData(event.helpId);
    }
}
