/*
 * Shows the logged-in user's communities as a paged list with pull-to-refresh. A PageDataLoader
 * issues each page request through UserController.getUserCommunity, and every result, cached or
 * from the network, goes to the one listener from getListener, which fills the adapter and
 * switches between load-more, end, empty and failure states. The first load runs from
 * onSafeCheckData, and only while the adapter is empty, with the cache flag true; pull-to-refresh
 * reloads with it false. Tapping a row opens a topic or a channel detail screen, depending on the
 * bean.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CommunityBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyCommunityModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Collection;

public class MyCommunityActivity extends PetstarActivity {

    RecyclerView mRecyclerView;

    /**
     * Holds the latest page request. Both loader callbacks cancel it before registering a new one,
     * so a refresh and a next-page load never both deliver into the list.
     */
    private Controller mController;

    /**
     * Built with page size 20; its last constructor argument is 5 on Wi-Fi and 2 otherwise.
     */
    private PageDataLoader<UserCommunityBean> mUserMommunityPageDataLoader;


    private RecyclerAdapter mRecyclerAdapter;

    /**
     * A null activity is ignored, and nothing is launched.
     */
    public static void launch(Activity activity) {
        if(activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MyCommunityActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        initView();
        initTitleBar();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Item animations are off, so clearing and re-adding rows redraws them directly.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false for the cache flag, while the first load and the failure retry pass
                // true.
                loadFirstPageData(false);
            }
        });

        mUserMommunityPageDataLoader = new PageDataLoader<UserCommunityBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserCommunityBean> listener, boolean needRefresh, long cursor, int pageSize, int pageNum) {
                // Cursor and needRefresh are not used; paging relies only on pageSize and pageNum,
                // as in onLoadNextPageData below.
                cancelController(mController);
                mController = registController(UserController.getInstance().getUserCommunity(getLoginAccount(), listener, pageSize, pageNum));
            }

            @Override
            protected void onLoadNextPageData(Listener<UserCommunityBean> listener, long cursor, int pageSize, int pageNum) {
                cancelController(mController);
                mController = registController(UserController.getInstance().getUserCommunity(getLoginAccount(), listener, pageSize, pageNum));
            }
        };
        // Results of both page callbacks reach the adapter through the delegate listener from
        // getListener.
        mUserMommunityPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUserMommunityPageDataLoader.setDelegateLoadListener(getListener());

        mRecyclerAdapter = new RecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private Listener<UserCommunityBean> getListener() {
        return new Listener<UserCommunityBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserCommunityBean userCommunityBean) {
                // Results that arrive after getActivity returns null are dropped and never touch
                // the adapter.
                if(getActivity() == null) {
                    return;
                }

                if (userCommunityBean != null) {
                    // On the first page, old rows are cleared before appending. A cached first
                    // page followed by its network copy therefore replaces the rows rather than
                    // doubling them.
                    if (mUserMommunityPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.clearAllItemModel();
                    }
                    mRecyclerAdapter.addMallModels(userCommunityBean.communityList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached data, the list shows its loading state until onNext or onError
                // arrives.
                mRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserCommunityBean userCommunityBean) {
                if(getActivity() == null) {
                    return;
                }

                if (userCommunityBean != null) {
                    if (mUserMommunityPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.clearAllItemModel();
                    }

                    mRecyclerAdapter.addMallModels(userCommunityBean.communityList);
                    // More pages are assumed while the last page was non-empty and the adapter
                    // holds fewer rows than the server's count. With count 45 and pages of 20,
                    // this is true after 20 and 40 rows; at 45 the else branch ends paging.
                    if (userCommunityBean.communityList != null && !userCommunityBean.communityList.isEmpty() && (mRecyclerAdapter.getItemModelsCount() < userCommunityBean.count)) {
                        mUserMommunityPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.setupLoadHasMore();

                        // A first page shorter than pageSize that still claims more data fetches
                        // the next page at once. With pageSize 20, 12 rows and count 30, for
                        // example, loadNextPageData runs without waiting for a scroll.
                        if (mUserMommunityPageDataLoader.isLoadFirstData()
                                && mRecyclerAdapter.getItemModelsCount() < mUserMommunityPageDataLoader.getPageSize()) {
                            //如果第一页获取到的数据跟一页显示的数据数目不匹配, 自动加载下一页
                            mUserMommunityPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Paging stops. An empty adapter gets the empty-state row, with a "find
                        // more" action handled by the adapter's LoadingModel; otherwise an end
                        // footer is shown.
                        mUserMommunityPageDataLoader.setLoadMoreEnabled(false);
                        if(!mRecyclerAdapter.hasItemModel()) {
                            mRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.community_no_data), PetStringUtil.getString(R.string.find_more));
                        } else {
                            mRecyclerAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows yet, the failure row shows the error detail, or a default text if
                // the detail is empty. With rows already shown, they stay and the detail appears
                // only as a toast.
                if (!mRecyclerAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mRecyclerAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Loads only while the adapter is empty, so coming back to a filled screen does not fetch
        // again.
        if (!mRecyclerAdapter.hasItemModel()) {
            loadFirstPageData(true);
        }
    }

    private void loadFirstPageData(boolean isCache) {
        mUserMommunityPageDataLoader.loadFirstPageData(isCache);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        //设置标题
        titleBar.setTitleView(PetStringUtil.getString(R.string.community));

        //返回键事件
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The LoadingModel handles taps on the empty and failure rows, and the LoadMoreModel is the
     * paging footer.
     */
    private class RecyclerAdapter extends YCEpoxyAdapter {
        public RecyclerAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    // The empty-row action opens MainActivity and closes every other activity. The
                    // two jump events are posted on the common event bus 200 ms later on the main
                    // thread, rather than immediately.
                    MainActivity.launchToShow(getActivity());
                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                        }
                    }, 200);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    // Retrying after a failure uses the same cache-first load as the initial one.
                    loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * A null or empty collection adds nothing. Each bean becomes a row whose tap opens
         * TopicDetailActivity for topics or MomentsDetailActivity for channels, and does nothing
         * otherwise.
         */
        public void addMallModels(Collection<CommunityBean> collection) {
            if (collection != null && !collection.isEmpty()) {
                for (CommunityBean communityBean : collection) {
                    addItemModel(new MyCommunityModel(communityBean) {
                        @Override
                        public void onClickItem(CommunityBean bean) {
                            if(bean.isTopic()) {
                                TopicDetailActivity.launch(getActivity(), bean.id);
                            } else if(bean.isChannel()) {
                                MomentsDetailActivity.launch(getActivity(), bean.id);
                            }
                        }
                    });
                }
            }
        }
    }
}
