/*
 * Shows the signed-in account's walk history as a paged list with year separators. A
 * PageDataLoader drives paging through WalkPetController.getRecordList, cancelling the previous
 * request before each new one. Its results go to the delegate listener, which fills
 * RecordListAdapter and ends paging by comparing the number of loaded records with the server's
 * total. The loader is built in onSafeCreate and the first page is requested in onPostCreate.
 * Pull-to-refresh reloads it with false, while tapping the empty or failure item reloads it with
 * true.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.adapteritem.WalkRecordModel;
import callara.client.android.petstar.ui.walk.adapteritem.WalkRecordYearModel;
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

public class WalkRecordListActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetWalkListBean> mPageDataLoader;
    private RecordListAdapter mRecordListAdapter;
    /**
     * Records received since the last first-page result; compared with the server's count to end
     * paging, and year header rows are not counted.
     */
    private int mLoadedRecordCount;

    /**
     * A null origin is ignored.
     */
    public static void launch(Activity from) {
        if (from == null) {
            return;
        }

        Intent intent = new Intent(from, WalkRecordListActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_record_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onSafeCreate, which is where mPageDataLoader is created.
        mPageDataLoader.loadFirstPageData(true);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mRecordListAdapter = new RecordListAdapter();
        mRecyclerView.setAdapter(mRecordListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, read once when the
        // loader is created.
        mPageDataLoader = new PageDataLoader<GetWalkListBean>(mRecyclerView,
                true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            // Latest list request; it is cancelled before each new one, so only one list request
            // is live at a time.
            private Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<GetWalkListBean> listener, boolean isAddCache, long lastId, int start, int limit) {
                cancelController(mLastGetListController);
                mLastGetListController = WalkPetController.getInstance().getRecordList(getLoginAccount(), isAddCache, start, limit, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetWalkListBean> listener, long lastId, int start, int limit) {
                cancelController(mLastGetListController);
                // Later pages always bypass the cache.
                mLastGetListController = WalkPetController.getInstance().getRecordList(getLoginAccount(), false, start, limit, listener);
                registController(mLastGetListController);
            }
        };

        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Every page result reaches the listener built in getListener.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<GetWalkListBean> getListener() {
        return new Listener<GetWalkListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetWalkListBean getWalkListBean) {
                // Results that arrive after the activity is gone are dropped.
                if (getActivity() == null) {
                    return;
                }
                if (getWalkListBean != null && getWalkListBean.walkList != null) {
                    // Cached records replace the whole list.
                    mRecordListAdapter.addRecordModels(getWalkListBean.walkList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading item shows until the network reply arrives.
                mRecordListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetWalkListBean getWalkListBean) {
                if (getActivity() == null) {
                    return;
                }
                if (getWalkListBean == null) {
                    return;
                }

                if (getWalkListBean.walkList != null) {
                    // A first page replaces the list, cached rows included, and restarts the
                    // count.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecordListAdapter.addRecordModels(getWalkListBean.walkList, true);
                        // E.g. a first page of 20 sets the count to 20, and a following page of 20
                        // brings it to 40.
                        mLoadedRecordCount = 0;
                    } else {
                        mRecordListAdapter.addRecordModels(getWalkListBean.walkList, false);
                    }
                    mLoadedRecordCount += getWalkListBean.walkList.size();
                }

                // Paging stops on an empty or missing page, or once at least the server's total
                // count of records has been loaded (year headers not counted). An empty adapter
                // then shows the no-data item instead of the end marker.
                if (getWalkListBean.walkList == null || getWalkListBean.walkList.isEmpty() || mLoadedRecordCount >= getWalkListBean.count) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    if (!mRecordListAdapter.hasItemModel()) {
                        mRecordListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    } else {
                        mRecordListAdapter.setupLoadEnd();
                    }
                } else {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mRecordListAdapter.setupLoadHasMore();
                    // A first page that leaves fewer adapter items than one page, e.g. 12 against
                    // 20, fetches the next page at once.
                    if (mPageDataLoader.isLoadFirstData() && mRecordListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the failure item shows the error detail or a no-data
                // text; with rows already shown, only a toast appears and the list stays.
                if (!mRecordListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mRecordListAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mRecordListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_my_record));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Epoxy adapter with a loading, empty and failure item plus a load-more footer; tapping the
     * empty or failure item restarts from the first page.
     */
    private class RecordListAdapter extends YCEpoxyAdapter {
        public RecordListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * Builds one WalkRecordModel per walk and adds a WalkRecordYearModel whenever createTime's
         * year differs from the previous walk's year; isClear chooses replace over append.
         */
        public void addRecordModels(final Collection<WalkBean> walkList, boolean isClear) {
            if (walkList == null || walkList.isEmpty()) {
                return;
            }
            List models = new ArrayList<>();
            // Year tracking restarts with each batch, so no header goes before a batch's first
            // walk; e.g. years Y, Y, Y-1 give walk, walk, header Y-1, walk.
            int lastYear = 0;
            for (final WalkBean walkBean : walkList) {
                // 年份变化时插入年份分隔项
                if (lastYear > 0) {
                    int year = PetTimeUtils.getYear(walkBean.createTime);
                    if (year != lastYear) {
                        models.add(new WalkRecordYearModel(year));
                    }
                }
                WalkRecordModel recordModel = new WalkRecordModel(walkBean) {
                    @Override
                    public void onClickPet(WalkBean walkBean, PetBean myPetBean) {
                        // Opens the pet's space, passing the walk's owner as the user.
                        PetSpaceActivity.launch(getActivity(), myPetBean.id, walkBean.user.uid, walkBean.user);
                    }
                };
                recordModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Opens the walk's track in detail mode and records a statistics event.
                        WalkTrackActivity.launchToDetail(getActivity(), walkBean.walkId, walkBean);
                        UmengStatistics.addStatisticEvent(38025005);
                    }
                });
                models.add(recordModel);
                lastYear = PetTimeUtils.getYear(walkBean.createTime);
            }
            if (isClear) {
                // Replacing drops the earlier rows; appending keeps them.
                replaceItemModels(models);
            } else {
                addItemModels(models);
            }
        }
    }
}
