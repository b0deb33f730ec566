/*
 * Shows a paged, pull-to-refresh list of raising topics and opens a topic's detail screen when a
 * row is tapped. onSafeCreate builds the title bar, the RecyclerView with its adapter and a
 * PageDataLoader, and onPostCreate then asks that loader for the first page. The loader fetches
 * each page through RaiseController and hands results to the listener from getListener. That
 * listener fills the adapter, switches its footer between loading, has-more, end, empty and
 * failure, and turns load-more on or off. The adapter is released when the activity is destroyed.
 */
package callara.client.android.petstar.ui.raise.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.raise.topic.model.RaiseTopicModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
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

public class RaiseTopicListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;

    private PageDataLoader<RaiseTopicListBean> mPageDataLoader;
    private TopicListAdapter mTopicListAdapter;

    /**
     * Opens this screen from another activity; a null activity is ignored rather than throwing.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RaiseTopicListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_topic_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs in onPostCreate so that mPageDataLoader, which initView assigns during
        // onSafeCreate, is already non-null; pull-to-refresh calls the same method with false
        // instead of true.
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mTopicListAdapter != null) {
            mTopicListAdapter.release();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_topic));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an item animator, replacing the whole list of item models on a refresh redraws
        // rows in place instead of animating each change.
        mRecyclerView.setItemAnimator(null);
        mTopicListAdapter = new TopicListAdapter();
        mRecyclerView.setAdapter(mTopicListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page; onNext then replaces the list
                // instead of appending to it.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise, read once when the view is built, so a
        // later network change does not alter it.
        mPageDataLoader = new PageDataLoader<RaiseTopicListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Both load methods share this field, so starting any page request first cancels the
            // previous one; a stale page cannot then arrive after a refresh and be mixed into the
            // new list.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<RaiseTopicListBean> listener, boolean fromCache, long lastMemberId, int page, int count) {
                cancelController(mLastGetListController);
                mLastGetListController = RaiseController.getInstance().topicList(getLoginAccount(), fromCache, page, count, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<RaiseTopicListBean> listener, long lastMemberId, int page, int count) {
                cancelController(mLastGetListController);
                // Next pages always pass false for the cache flag, so only the first page can be
                // served from cache.
                mLastGetListController = RaiseController.getInstance().topicList(getLoginAccount(), false, page, count, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<RaiseTopicListBean> getListener() {
        return new Listener<RaiseTopicListBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseTopicListBean model) {
                // Guards against callbacks that arrive after the activity is gone.
                if (getActivity() == null) {
                    return;
                }
                if (model != null && model.topics != null) {
                    // A cached result replaces the whole list, and the network result that follows
                    // replaces it again through onNext.
                    mTopicListAdapter.addTopicModels(model.topics, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mTopicListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, RaiseTopicListBean model) {
                if (getActivity() == null) {
                    return;
                }
                if (model != null) {
                    if (model.topics != null) {
                        // The first page replaces the list and later pages append, so a refresh
                        // drops rows from earlier pages.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mTopicListAdapter.addTopicModels(model.topics, true);
                        } else {
                            mTopicListAdapter.addTopicModels(model.topics, false);
                        }
                    }

                    // Loading stops on an empty page or once the adapter holds at least the
                    // server's total; for example, with count 45, two full pages of 20 and then a
                    // page of 5 give 45, which ends paging.
                    if (model.topics == null || model.topics.isEmpty() || mTopicListAdapter.getItemModelsCount() >= model.count) {
                        //加载完毕
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mTopicListAdapter.hasItemModel()) {
                            mTopicListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                        } else {
                            mTopicListAdapter.setupLoadEnd();
                        }
                    } else {
                        //有更多数据
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mTopicListAdapter.setupLoadHasMore();

                        // If the first page is shorter than the page size but the server reports
                        // more, the next page is fetched at once; for example, 12 rows against a
                        // page size of 20 with count 30 triggers a second request.
                        if (mPageDataLoader.isLoadFirstData() && mTopicListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // With no rows shown, the failure goes into the list (the exception detail, or a
                // fallback string); with rows present, existing content stays and only a toast is
                // shown.
                if (!mTopicListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mTopicListAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mTopicListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * The LoadingModel's empty and failure rows both reload the first page when clicked, and the
     * LoadMoreModel serves as the footer.
     */
    private class TopicListAdapter extends YCEpoxyAdapter {

        public TopicListAdapter() {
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
         * Wraps each bean in a row model; all=true replaces every item model and false appends.
         * Null or empty input leaves the adapter's current rows untouched.
         */
        private void addTopicModels(Collection<RaiseTopicBean> models, boolean all) {
            if (models == null || models.isEmpty()) {
                return;
            }

            List<RaiseTopicModel> addModels = new ArrayList<>();
            for (final RaiseTopicBean model : models) {

                RaiseTopicModel raiseTopicModel = new RaiseTopicModel(model);
                // Each listener captures its own bean through the final loop variable, so a tap
                // opens the detail screen for that row's topicId and records a statistics event by
                // its numeric id.
                raiseTopicModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        RaiseTopicDetailActivity.launch(getActivity(), model.topicId);
                        UmengStatistics.addStatisticEvent(40037020);
                    }
                });
                addModels.add(raiseTopicModel);
            }
            if (all) {
                replaceItemModels(addModels);
            } else {
                addItemModels(addModels);
            }
        }

    }
}
