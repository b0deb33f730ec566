/*
 * Shows a paged, pull-to-refresh list of topics, where tapping a row opens that topic's detail
 * screen. initView builds the adapter and a PageDataLoader whose two hooks both request topics
 * from MomentsController. Results from either hook go to the listener from getListener, which
 * fills the adapter and sets its empty, end, has-more or failure state. The loader is created in
 * initView, so onSafeCreate must finish before onPostCreate starts the first load, and the refresh
 * and reload handlers rely on that field being set.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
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

public class TopicListActivity extends PetstarActivity {

    /**
     * Returns without starting anything when no activity is given.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, TopicListActivity.class);
        activity.startActivity(intent);
    }

    private RecyclerView mRecyclerView;
    private TopicListAdapter mTopicListAdapter;
    private PageDataLoader<TopicDetailListBean> mPageDataLoader;

    private TitleBar mTitleBar;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Starts the first load only after onSafeCreate has built the loader; pull-to-refresh
        // passes false here instead of true.
        mPageDataLoader.loadFirstPageData(true);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, replacing or appending models redraws rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mTopicListAdapter = new TopicListAdapter();
        mRecyclerView.setAdapter(mTopicListAdapter);
        PullToRefreshView pullToRefresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, read once when the view is
        // built.
        mPageDataLoader = new PageDataLoader<TopicDetailListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            // Shared by both hooks, so each new request cancels the one before it and only the
            // latest one can deliver results.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<TopicDetailListBean> listener, boolean hasCache, long nextId, int nextCount, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = MomentsController.getInstance().getTopicList(getLoginAccount(), hasCache, nextCount, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<TopicDetailListBean> listener, long nextId, int nextCount, int pageSize) {
                cancelController(mLastGetListController);
                // Unlike the first-page hook, this hook always passes false for the cache flag.
                mLastGetListController = MomentsController.getInstance().getTopicList(getLoginAccount(), false, nextCount, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        // The loader now drives the pull-to-refresh view, and every page result is routed to the
        // listener built by getListener.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefresh);
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private void initTitleBar () {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_moments_topic_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Wraps a loading row and a load-more row; tapping the loading row in its empty or failed
     * state reloads the first page.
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
         * Builds one model per bean, then either replaces every topic row (isReplace) or appends
         * them. A null or empty collection returns without touching the adapter, so onNext sets
         * the empty or end state itself.
         */
        private void addTopicModels(Collection<TopicDetailBean> topicDetailBeanList, boolean isReplace) {
            if (topicDetailBeanList == null || topicDetailBeanList.isEmpty()) {
                return;
            }

            List<TopicListModel> itemModels = new ArrayList<>();
            TopicListModel topicListModel;
            for (final TopicDetailBean topicDetailBean : topicDetailBeanList) {
                topicListModel = new TopicListModel(topicDetailBean);
                topicListModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Rows whose bean has no topic do nothing on tap; otherwise the detail
                        // screen opens with the topic id and a statistics event is recorded.
                        if (topicDetailBean.topic != null) {
                            TopicDetailActivity.launch(getActivity(), topicDetailBean.topic.id);
                            UmengStatistics.addStatisticEvent(40101003);
                        }
                    }
                });
                itemModels.add(topicListModel);
            }
            if (isReplace) {
                replaceItemModels(itemModels);
            } else {
                addItemModels(itemModels);
            }
        }

    }

    private Listener<TopicDetailListBean> getListener () {
        return new Listener<TopicDetailListBean>() {

            @Override
            public void onCacheComplete(Controller controller, TopicDetailListBean result) {
                // Drops results that arrive after the activity is gone.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    // Cached data always replaces the list, because it stands for the first page.
                    mTopicListAdapter.addTopicModels(result.topics, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mTopicListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, TopicDetailListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.topics != null) {
                        // The first page replaces any cached rows; later pages append to them.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mTopicListAdapter.addTopicModels(result.topics, true);
                        } else {
                            mTopicListAdapter.addTopicModels(result.topics, false);
                        }
                    }

                    // Paging stops when a page is empty or the adapter already holds result.count
                    // items. For example, with count 45 and pages of 20, 20 and 5, the count
                    // reaches 45 after the third page, so load-more is turned off and the end
                    // state is shown. If no rows exist at all, the no-data message is shown
                    // instead.
                    if (result.topics == null || result.topics.isEmpty() || mTopicListAdapter.getItemModelsCount() >= result.count) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mTopicListAdapter.hasItemModel()) {
                            mTopicListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mTopicListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mTopicListAdapter.setupLoadHasMore();

                        // If the first page held fewer rows than the page size but more remain,
                        // the next page is fetched at once. For example, with a page size of 20, a
                        // first page of 12 and a count of 40, a second request starts straight
                        // away.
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
                // With no rows on screen, the failure state shows the error detail or a fallback
                // text; with rows present, only a toast is shown so the list stays visible.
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

}
