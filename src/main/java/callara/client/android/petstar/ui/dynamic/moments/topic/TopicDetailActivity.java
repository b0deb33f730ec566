/*
 * Shows one topic's detail page: a header built from the topic detail, optional banner and
 * vote-tool rows, a new/hot tab, and a paged list of the topic's posts. Each post is rendered as a
 * title row, an optional media row, an optional vote row and an info row. Loading runs in two
 * stages: loadTopicData fetches the topic detail, and a successful detail (or a failed refresh
 * once a detail is already held) starts the PageDataLoader, whose delegate listener fills
 * PostAdapter and decides whether more pages exist. mTopicId, mShowType and mTopicDetailBean are
 * shared by the tab model, the loader callbacks and the event bus handlers, which patch the header
 * and post rows in place when posts are liked, deleted or published or the topic is joined or
 * left.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.dynamic.moments.MagazineListActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentSearchActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicDetailModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicTabModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicVoteToolsModel;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a positive "topicId" extra. The base class drives the onSafe* hooks: views and the loader
 * are built in onSafeCreate, the event bus is registered in onSafePostCreate, the first load
 * starts in onSafeCheckData, and requests, bus, loader and share panel are released in
 * onSafeRelease.
 */
public class TopicDetailActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    /**
     * Tab value sent with every post list request. It starts at 1, and the tab model sets it to 1
     * or 2 before reloading the first page, so a page fetch always uses the tab shown at that
     * moment.
     */
    private int mShowType = 1;
    /**
     * Read from the intent in onSafeCreate. It is also returned as the activity key, which launch
     * compares to find an already open page for the same topic.
     */
    private long mTopicId;

    private PageDataLoader<GetTopicPostListBean> mPostsPageDataLoader;
    private PostAdapter mPostAdapter;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Latest topic detail from cache or network, or null until one arrives. Publishing, sharing,
     * joining and the event handlers check it first. onError also uses null here to choose between
     * a full-page failure view and a toast.
     */
    private TopicDetailBean mTopicDetailBean;
    /**
     * Publish bar. It is hidden when the topic's isOver is 1, and it slides 300 px down while the
     * list scrolls and back up when scrolling stops.
     */
    private LinearLayout mPublicLayout;

    /**
     * Holds the pending post page request. A new page request cancels it, and loadTopicData
     * cancels it too, so an older page cannot arrive after a new detail load has started.
     */
    private Controller mLastController;
    /**
     * Pending like or unlike request. A new like tap cancels it before sending its own request.
     */
    private Controller mLastLikeController;

    /**
     * Runs video auto-play for the visible rows. It is called only when
     * EpoxyAutoPlayCalculator.canAutoPlay() is true.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Created on the first share and reused. Its parameters are overwritten on every share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Rebuilt from the builder on each share, and released in onSafeRelease if one was built.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Opens the detail page for a topic. A null caller does nothing. If an open
     * TopicDetailActivity already has the key String.valueOf(topicId), that instance is handed to
     * closeToTarget and no new activity starts. For example, with a page for topic 42 open,
     * launch(activity, 42) goes back to it, while launch(activity, 43) starts a new one.
     */
    public static void launch(Activity activity, long topicId) {
        if (activity == null) {
            return;
        }
        // Return to an already open page of the same topic instead of opening a new one
        List targetActivities = ActivitiesHelper.getInstance().getTargetActivity(TopicDetailActivity.class);
        if (targetActivities != null) {
            // The helper returns a raw List, cast here to activities of this class because the
            // lookup was made by TopicDetailActivity.class.
            for (Activity target : (List<Activity>) targetActivities) {
                TopicDetailActivity topicDetailActivity = (TopicDetailActivity) target;
                if (String.valueOf(topicId).equals(topicDetailActivity.getActivityKey())) {
                    ActivitiesHelper.getInstance().closeToTarget(target);
                    return;
                }
            }
        }
        // The id travels as the long extra "topicId", which onSafeCreate reads with a default of
        // 0.
        activity.startActivity(new Intent(activity, TopicDetailActivity.class).putExtra("topicId", topicId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra gives 0. Any id of 0 or less finishes the activity before a layout or
        // view is set up.
        mTopicId = getIntent().getLongExtra("topicId", 0);
        if (mTopicId <= 0) {
            finish();
            return;
        }
        // The order matters: initView creates mRecyclerView, mPostAdapter and mPullToRefreshView,
        // and initPageLoader needs the first and last of these.
        setContentView(R.layout.activity_topic_detail);
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initView() {
        mPublicLayout = findViewById(R.id.publish_layout);
        // Opens the publish screen for this topic. The click passes two interception checks first,
        // and it does nothing until a detail with a topic has loaded or when that topic's isOver
        // is 1.
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                // When InterceptUtils reports an interception for a visitor, the click stops here.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }

                // A second check, this time on the avatar, can also stop the click before
                // publishing.
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }

                // The same isOver rule decides the bar's visibility in loadTopicData, so a tap on
                // an ended topic does nothing.
                if (mTopicDetailBean != null && mTopicDetailBean.topic != null && mTopicDetailBean.topic.isOver != 1) {
                    MomentPostPublishActivity.launchFromTopic(getActivity(), String.valueOf(mTopicId), mTopicDetailBean.topic.title);
                }
            }
        });
        mRecyclerView = findViewById(R.id.post_list_view);
        // Draws a divider after each post info row. The info row is the last row of a post, so the
        // divider separates posts.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        // Adds a 12 dp gap in the skin background colour after the topic header, vote tools and
        // banner rows. The decoration is inserted at index 1, behind the divider in the decoration
        // order.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), ScreenUtils.dp2px(getContext(), 12), R.color.skin_bg).afterViewType(R.layout.topic_detail_item, R.layout.topic_vote_tools_model, R.layout.sample_ads_model), 1);
        mPostAdapter = new PostAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mPostAdapter);
        // The calculator is bound to this RecyclerView and later receives its scrolling and idle
        // signals.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mPullToRefreshView = findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the detail without cache. On success that detail load reloads
        // the first page of posts, also without cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopicData(false);
            }
        });
    }

    private void initPageLoader() {
        // The scroll listener animates the publish bar and feeds auto-play. The anonymous subclass
        // supplies the two fetch methods, which the loader calls with its own offset and count.
        mPostsPageDataLoader = new PageDataLoader<GetTopicPostListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // On every scrolling callback the bar animates from 0 to 300 px down, and the
                // calculator is told that the list is moving.
                ObjectAnimator.ofFloat(mPublicLayout, "translationY", new float[]{0.0F, 300.0F}).start();
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.scrolling();
                }
            }

            @Override
            public void onScrollEnd() {
                // On scroll end the bar animates back to 0, auto-play goes idle, and rows now in
                // view that need a payload are re-notified.
                ObjectAnimator.ofFloat(mPublicLayout, "translationY", new float[]{300.0F, 0.0F}).start();
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
                if (mPostAdapter != null) {
                    mPostAdapter.payLoadDisplayModel();
                }
            }
        }, null), true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetTopicPostListBean> listener, boolean isCacheView, long lastId, int offset, int count) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(), isCacheView, mTopicId, mShowType, offset, count, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetTopicPostListBean> listener, long lastId, int offset, int count) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(), false, mTopicId, mShowType, offset, count, listener));
            }
        };
        // The loader handles the refresh view's state, and every page result is also sent to
        // getTopicPostListListener.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getTopicPostListListener());
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mTopicId);
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Subscribes the @Subscribe handlers below. onSafeRelease undoes this.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Records the page view as a statistics event tagged with this topic id.
        UmengStatistics.addStatisticEvent(37003007, mTopicId);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Loads only when the adapter has no models and no page is loading, so coming back to a
        // filled page does not reload it. This first load asks for cache.
        if (!mPostAdapter.hasModels() && !mPostsPageDataLoader.isLoadingData()) {
            loadTopicData(true);
        }
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Both pending requests are cancelled before the loader and share panel are released.
        cancelController(mLastController);
        cancelController(mLastLikeController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mPostsPageDataLoader != null) {
            mPostsPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Detaches the adapter from the list when the activity is destroyed.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Fetches the topic detail, and on success the first post page. needCache is true for the
     * first load from onSafeCheckData and false for refresh and retry. A cached detail only
     * updates the header. The network detail updates the header and then starts the post list with
     * the same needCache.
     */
    private void loadTopicData(final boolean needCache) {
        // Cancels the pending page request so an older page cannot land while the detail reloads.
        cancelController(mLastController);
        registController(MomentsController.getInstance().getTopicDetail(getLoginAccount(), needCache, mTopicId, new Listener<TopicDetailBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading placeholder is shown only on the cache-backed first load. A refresh
                // keeps the current rows visible.
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    if (needCache) {
                        mPostAdapter.setupLoading();
                    }
                    return;
                }
            }

            @Override
            public void onCacheComplete(Controller controller, TopicDetailBean topicDetailBean) {
                // The cached detail shows the bar only when it has a topic whose isOver is not 1.
                // A null detail or topic hides the bar here, while onNext below shows it in that
                // case.
                if (topicDetailBean != null && topicDetailBean.topic != null && topicDetailBean.topic.isOver != 1) {
                    mPublicLayout.setVisibility(View.VISIBLE);
                } else {
                    mPublicLayout.setVisibility(View.GONE);
                }
                // The cached value is stored even when it is null. addTopicDetailModel ignores
                // null, so the header is left as it was.
                mTopicDetailBean = topicDetailBean;
                mPostAdapter.addTopicDetailModel(topicDetailBean);
            }

            @Override
            public void onNext(Controller controller, TopicDetailBean topicDetailBean) {
                // Network result: the bar is hidden only for a topic with isOver equal to 1.
                if (topicDetailBean != null && topicDetailBean.topic != null && topicDetailBean.topic.isOver == 1) {
                    mPublicLayout.setVisibility(View.GONE);
                } else {
                    mPublicLayout.setVisibility(View.VISIBLE);
                }
                mTopicDetailBean = topicDetailBean;
                mPostAdapter.addTopicDetailModel(topicDetailBean);
                // Posts are requested only after the detail has arrived. Passing needCache lets
                // the first load show cached posts before the network page.
                mPostsPageDataLoader.loadFirstPageData(needCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The refresh indicator is marked failed in both branches.
                mPullToRefreshView.setRefreshFail();
                // With no detail ever received, the page shows a failure view with the error
                // detail, or the no-data text if the detail is empty, plus a retry label. Tapping
                // the failure row calls loadTopicData(false).
                if (mTopicDetailBean == null) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                    } else {
                        mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data), PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    // With a detail already on screen, the error is only toasted and the first
                    // page is still loaded, with cache allowed.
                    ToastUtils.show(getContext(), error.getDetail());
                    mPostsPageDataLoader.loadFirstPageData(true);
                }
            }
        }));
    }

    /**
     * Listener for every page result. Each callback returns early once the activity, loader or
     * adapter is gone. A non-empty first page replaces the item rows, and later pages are
     * appended.
     */
    private Listener<GetTopicPostListBean> getTopicPostListListener() {
        return new Listener<GetTopicPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetTopicPostListBean getTopicPostListBean) {

                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (getTopicPostListBean != null) {
                    if (getTopicPostListBean.posts != null && !getTopicPostListBean.posts.isEmpty()) {
                        // Cached posts always replace the item rows, because a cache result can
                        // only come from a first page fetch.
                        mPostAdapter.addPostModel(getTopicPostListBean.posts, true);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetTopicPostListBean getTopicPostListBean) {

                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (getTopicPostListBean != null) {
                    if (getTopicPostListBean.posts != null && !getTopicPostListBean.posts.isEmpty()) {
                        // Network posts replace the rows when the loader reports a first page, and
                        // are appended to them otherwise.
                        mPostAdapter.addPostModel(getTopicPostListBean.posts, mPostsPageDataLoader.isLoadFirstData());
                    }
                    // More pages exist when this page had posts and the posts held so far are
                    // fewer than the server's count. For example, with count 45, holding 20 posts
                    // enables load-more, and holding 45 ends the list.
                    if (getTopicPostListBean.posts != null && !getTopicPostListBean.posts.isEmpty() && mPostAdapter.getPostsCount() < getTopicPostListBean.count) {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.setupLoadHasMore();
                        // A first page shorter than the page size, while the server reports more,
                        // fetches the next page at once. For example, with a page size of 20, a
                        // first page of 8 posts and count 30, loadNextPageData runs straight away.
                        if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getPostsCount() < mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or a reached total turns load-more off. The list then
                        // shows the empty view if it holds no item rows, or the end footer
                        // otherwise.
                        mPostsPageDataLoader.setLoadMoreEnabled(false);
                        if (!mPostAdapter.hasItemModel()) {
                            mPostAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mPostAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {

                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // Runs 300 ms after the request completes. payLoadDisplayModel and the calculator
                // only look at child views that are attached, so the new rows need to be in the
                // list first. Rows are refreshed only after a first page.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPostsPageDataLoader.isLoadFirstData()) {
                            mPostAdapter.payLoadDisplayModel();
                        }
                        if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.idle();
                        }
                    }
                }, 300);
            }

            @Override
            public void onError(Controller controller, ClientException error) {

                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // The failure view replaces the list only when it has no item rows. Otherwise the
                // error is shown as a toast and the loaded posts stay.
                if (!mPostAdapter.hasItemModel()) {
                    mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * The back button finishes the activity, the right icon shares, and the right image opens
     * search and records a statistics event with the topic id.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.topic_detail));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        titleBar.setRightView(R.drawable.moment_share_icon);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                share();
            }
        });
        titleBar.setRightImageView(R.drawable.moment_search_icon);
        titleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                MomentSearchActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37003010, mTopicId);
            }
        });
    }

    /**
     * Sends a join request if the user has not joined the topic, and a quit request if they have.
     * Only errors are handled here. In this class, the join flag and activityCount change only in
     * the TopicLikeEvent and TopicUnlikeEvent handlers. Nothing is sent before a detail has
     * loaded.
     */
    private void joinTopic() {
        if (mTopicDetailBean != null) {
            if (!mTopicDetailBean.isJoin()) {
                registController(MomentsController.getInstance().joinTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            } else {
                registController(MomentsController.getInstance().quitTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
    }

    /**
     * Header models are kept in fields so a later detail can update them in place instead of
     * adding duplicates. Item models are the post rows. postBeans mirrors the loaded posts,
     * because one post yields several rows and the server count is a count of posts.
     */
    private class PostAdapter extends YCEpoxyAdapter {

        private TopicDetailModel mHeadModel;
        private SampleAdModel mAdModel;
        private TopicVoteToolsModel mVoteToolsModel;
        private TopicTabModel mTopicTabModel;
        /**
         * Counts posts, not rows. getPostsCount is compared with the server count and the page
         * size.
         */
        private List<MomentPostBean> postBeans = new ArrayList<>();

        public PostAdapter() {
            // The loading model's failure row retries the detail load without cache, and
            // LoadMoreModel is the footer.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadTopicData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Can be called again and again: the first non-null detail creates the header and tab
         * models, and later calls update them. The banner and vote models are added, updated or
         * removed to match the detail. The header order becomes detail, banner, vote tools, tab,
         * because the banner is inserted after the detail and the vote tools after the banner, or
         * after the detail when there is no banner.
         */
        private void addTopicDetailModel(TopicDetailBean topicBean) {
            if (topicBean == null) {
                return;
            }
            if (mHeadModel != null) {
                mHeadModel.setup(topicBean);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new TopicDetailModel(topicBean) {
                    @Override
                    public void onClickTopicLink(TopicDetailBean topicDetailBean) {
                        if (topicDetailBean != null && topicDetailBean.topic != null) {
                            // openType 1 opens the in-app web view, 2 runs the URL as a command
                            // through DraviDorCommandHandlers, and 3 opens it externally. Other
                            // values do nothing.
                            if (topicDetailBean.topic.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), topicDetailBean.topic.redirectUrl, "");
                            } else if (topicDetailBean.topic.openType == 2) {
                                DraviDorCommandHandlers handler = new DraviDorCommandHandlers(getActivity());
                                handler.executeCommand(topicDetailBean.topic.redirectUrl);
                            } else if (topicDetailBean.topic.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), topicDetailBean.topic.redirectUrl);
                            }
                        }
                    }

                    @Override
                    public void onClickJoinButton() {
                        joinTopic();
                    }
                };
                addHeaderModel(mHeadModel);
            }
            // The tab model is created once and kept across refreshes, so the selected tab and
            // mShowType stay in step.
            if (mTopicTabModel == null) {
                mTopicTabModel = new TopicTabModel() {
                    @Override
                    public void onTopicTabClick(int tab) {
                        // Tapping the tab already selected does nothing. mShowType is set before
                        // loadFirstPageData, so onLoadFirstPageData sends the new tab, and the
                        // page is fetched without cache.
                        if (tab == 1 && mShowType != 1) {
                            mShowType = tab;
                            switchToNew();
                            mPostsPageDataLoader.loadFirstPageData(false);
                        } else if (tab == 2 && mShowType != 2) {
                            mShowType = tab;
                            switchToHot();
                            mPostsPageDataLoader.loadFirstPageData(false);
                        }
                    }
                };
                addHeaderModel(mTopicTabModel);
            }
            // With banners, the model is created if needed and inserted if it is not in the
            // adapter, or updated and re-notified if it is. Without banners, an attached model is
            // removed and cleared, so the next banner list builds a new one.
            if (topicBean.banners != null && !topicBean.banners.isEmpty()) {
                if (mAdModel == null || !hasModel(mAdModel)) {
                    if (mAdModel == null) {
                        mAdModel = new SampleAdModel(topicBean.banners) {
                            @Override
                            public void onClickItem(AdBean adBean) {
                                // Records the banner click with the banner id, then routes it by
                                // openType in the same way as the topic link.
                                if (adBean != null) {
                                    UmengStatistics.addStatisticEvent(40003014, adBean.id);
                                    if (adBean.openType == 1) {
                                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                                    } else if (adBean.openType == 2) {
                                        DraviDorCommandHandlers handler = new DraviDorCommandHandlers(getActivity());
                                        handler.executeCommand(adBean.redirectUrl);
                                    } else if (adBean.openType == 3) {
                                        PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                                    }
                                }
                            }
                        };
                    }
                    if (!hasModel(mAdModel)) {
                        insertHeadModelAfter(mAdModel, mHeadModel);
                    }
                } else {
                    mAdModel.setup(topicBean.banners);
                    notifyModel(mAdModel);
                }
            } else {
                if (mAdModel != null && hasModel(mAdModel)) {
                    removeModel(mAdModel);
                    mAdModel = null;
                }
            }
            // Uses the same create, insert, update or remove pattern as the banner, based on
            // whether the detail has a tool.
            if (topicBean.tool != null) {
                if (mVoteToolsModel == null || !hasModel(mVoteToolsModel)) {
                    if (mVoteToolsModel == null) {
                        mVoteToolsModel = new TopicVoteToolsModel(topicBean.tool) {
                            @Override
                            public void onClickVote(long toolId, List<Long> contentsIds) {
                                // Reads the topic id from mTopicDetailBean, which is set before
                                // addTopicDetailModel is called from loadTopicData.
                                UmengStatistics.addStatisticEvent(39003005, mTopicDetailBean.topic.id);
                                // A successful vote refreshes the vote display and then offers to
                                // publish a post. Confirming runs the same checks as the publish
                                // bar. The request is not registered with the activity, so
                                // onSafeRelease does not cancel it.
                                MomentsController.getInstance().supportTopicVoteTool(AccountManager.getInstance().getLoginAccount(), toolId, contentsIds, new Listener<TopicToolResultBean>() {
                                    @Override
                                    public void onNext(Controller controller, TopicToolResultBean data) {
                                        refreshVoteData(data);
                                        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.topic_vote_tools_dialog_content), PetStringUtil.getString(R.string.topic_vote_tools_dialog_ok), PetStringUtil.getString(R.string.topic_vote_tools_dialog_cancel), new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                if (InterceptUtils.interceptVistor()) {
                                                    return;
                                                }

                                                if (InterceptUtils.interceptAvatar()) {
                                                    return;
                                                }

                                                if (mTopicDetailBean != null && mTopicDetailBean.topic != null && mTopicDetailBean.topic.isOver != 1) {
                                                    MomentPostPublishActivity.launchFromTopic(getActivity(), String.valueOf(mTopicId), mTopicDetailBean.topic.title);
                                                }
                                            }
                                        }, null);
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        // The error toast uses the application context instead of
                                        // the activity.
                                        ToastUtils.show(BaseApplication.app, error.getDetail());
                                    }
                                });
                            }
                        };
                    }
                    if (!hasModel(mVoteToolsModel)) {
                        // The vote tools go right after the banner when it is in the adapter, and
                        // right after the topic header otherwise.
                        insertHeadModelAfter(mVoteToolsModel, mAdModel != null && hasModel(mAdModel) ? mAdModel : mHeadModel);
                    }
                } else {
                    mVoteToolsModel.setup(topicBean.tool);
                    notifyModel(mVoteToolsModel);
                }
            } else {
                if (mVoteToolsModel != null && hasModel(mVoteToolsModel)) {
                    removeModel(mVoteToolsModel);
                    mVoteToolsModel = null;
                }
            }
        }

        /**
         * For each post, adds a title row, zero or one media row, a vote row when a tool is
         * selected, and an info row. For example, a video post with a selected tool gives 4 rows,
         * and a text post without one gives 2. A first page replaces both postBeans and the item
         * rows, and later pages append to both.
         */
        private void addPostModel(List<MomentPostBean> posts, boolean isLoadFirstData) {
            // Null or empty input changes nothing, so neither the rows nor the post count are
            // reset.
            if (posts == null || posts.isEmpty()) return;

            List<EpoxyModel<?>> models = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                MomentPostBean momentPostBean = posts.get(i);
                models.add(getTitleModel(momentPostBean));
                models.addAll(getMediaModel(momentPostBean));
                if (momentPostBean.getSelectedToolBean() != null) {
                    models.add(getVoteModel(momentPostBean));
                }
                models.add(getInfoModel(momentPostBean));
            }

            if (isLoadFirstData) {
                postBeans.clear();
                postBeans.addAll(posts);
                replaceItemModels(models);
            } else {
                postBeans.addAll(posts);
                addItemModels(models);
            }
        }

        /**
         * Title row. A user tap opens that user's space, and a topic tag goes through launch.
         * Content taps follow the same openType routing as elsewhere, and any other type opens the
         * post detail.
         */
        private MomentPostTitleModel getTitleModel(MomentPostBean momentPostBean) {
            return new MomentPostTitleModel(momentPostBean) {
                @Override
                public void onClickUser() {
                    if (momentPostBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), momentPostBean.user.uid, momentPostBean.user);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean topicBean) {
                    if (topicBean != null) {
                        // Goes through launch, so tapping this same topic's tag finds this page by
                        // its key and does not open a copy.
                        TopicDetailActivity.launch(getActivity(), topicBean.id);
                    }
                }

                @Override
                public boolean isShowContent() {
                    // The content text is hidden when the post carries an article.
                    return momentPostBean.getArticleBean() == null;
                }

                @Override
                public void onClickContent(MomentPostBean postBean) {
                    if (postBean != null) {
                        if (postBean.getOpenType() == 1) {
                            PublicWebViewActivity.launch(getActivity(), postBean.getRedirectUrl(), postBean.getContent());
                        } else if (postBean.getOpenType() == 2) {
                            DraviDorCommandHandlers handler = new DraviDorCommandHandlers(getActivity());
                            handler.executeCommand(postBean.getRedirectUrl());
                        } else if (postBean.getOpenType() == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), postBean.getRedirectUrl());
                        } else {
                            MomentsPostDetailActivity.launch(getActivity(), postBean.getId());
                        }
                    }
                }

                @Override
                public boolean isShowTime() {
                    return true;
                }

                @Override
                public boolean isSortReplyTime() {
                    return true;
                }

            };
        }

        /**
         * Returns one video row in small mode for a video post, one multi-image row for an image
         * post that has images, and an empty list otherwise. The image layout depends on the image
         * count.
         */
        private List<EpoxyModel<?>> getMediaModel(MomentPostBean momentPostBean) {

            List<EpoxyModel<?>> models = new ArrayList<>();
            if (momentPostBean.isVideo()) {
                models.add(new DynamicSampleVideoModel(getActivity(), momentPostBean, false, DynamicSampleVideoModel
                        .getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        // Content taps are handled only for dynamic type 2, and are routed by
                        // openType, falling back to the post detail.
                        if (mediaBean != null && mediaBean.getDynamicType() == 2) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                DraviDorCommandHandlers handler = new DraviDorCommandHandlers(getActivity());
                                handler.executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean mediaBean) {
                        // A like from the media row sends a request only when the post is not
                        // liked yet. If it is already liked, the tap returns true without a
                        // request.
                        if (!mediaBean.isLiked()) {
                            return clickLike(mediaBean);
                        }
                        return true;
                    }
                });
            } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                models.add(new DynamicMultiImageModel(momentPostBean, DynamicMultiImageModel.getDynamicListLayoutId(momentPostBean.getImageCount())) {
                    @Override
                    public void onClickImage(MediaBean mediaBean, int position) {
                        if (mediaBean.isImage() && mediaBean.hasImage()) {
                            // Opens the image viewer at the tapped position with a watermark of
                            // the poster's nickname.
                            ShowImagesActivity.launchToPositionWithWatermark(getActivity(), mediaBean.getImageUrls(), position, mediaBean.getUser().nickName);
                        }
                    }

                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        if (mediaBean != null && mediaBean.getDynamicType() == 2) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                DraviDorCommandHandlers handler = new DraviDorCommandHandlers(getActivity());
                                handler.executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean mediaBean) {
                        if (!mediaBean.isLiked()) {
                            return clickLike(mediaBean);
                        }
                        return true;
                    }
                });
            }
            return models;
        }

        private PostVoteModel getVoteModel(MomentPostBean momentPostBean) {
            // The vote row takes the post, and taps on its content do nothing here.
            return new PostVoteModel(momentPostBean) {
                @Override
                public void onClickContent(int position, long id) {

                }
            };
        }

        private MomentPostInfoModel getInfoModel(MomentPostBean momentPostBean) {
            // Info row for the post, with likes, comments, circle and delete.
            return new MomentPostInfoModel(momentPostBean, true, false) {
                @Override
                public void onClickContent() {

                    // Post types 1 to 3 open from the title row, so a tap on the info row does
                    // nothing for them. Other types open the post detail.
                    if (momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3) {
                        MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                    }
                }

                @Override
                public void onClickCircle() {

                    // Routes by circle type: 1 opens that circle's detail, 2 the adopt page, 3 the
                    // mate page and 4 the magazine list. Types 2 and 3 also record their own
                    // statistics events, and other types only record the shared event.
                    UmengStatistics.addStatisticEvent(3021021);
                    if (momentPostBean.circle != null) {
                        if (momentPostBean.circle.circleType == 1) {
                            MomentsDetailActivity.launch(TopicDetailActivity.this.getActivity(), momentPostBean.id, momentPostBean.circle);
                        } else if (momentPostBean.circle.circleType == 2) {
                            AdoptPetActivity.launch(TopicDetailActivity.this.getActivity());
                            UmengStatistics.addStatisticEvent(37003008);
                        } else if (momentPostBean.circle.circleType == 3) {
                            MatePetActivity.launch(TopicDetailActivity.this.getActivity());
                            UmengStatistics.addStatisticEvent(37003009);
                        } else if (momentPostBean.circle.circleType == 4) {
                            MagazineListActivity.launch(getActivity());
                        }
                    }
                }

                @Override
                public void onClickLike() {
                    // Unlike the media rows, this toggles the like: clickLike unlikes an already
                    // liked post.
                    clickLike(momentPostBean);
                }

                @Override
                public void onClickReview() {
                    // Opens the post detail at its comments, but not for post types 1 to 3.
                    if (momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3) {
                        MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.id);
                    }
                }

                @Override
                public void onClickDelete() {
                    showDeletePostDialog(momentPostBean);
                }

                @Override
                public boolean isShowDeleteBtn() {
                    // The delete button is shown on every post's info row here.
                    return true;
                }
            };
        }

        /**
         * Number of posts held, not rows.
         */
        private int getPostsCount() {
            return postBeans.size();
        }

        @Override
        public void clearAllItemModel() {
            super.clearAllItemModel();
            postBeans.clear();
        }

        /**
         * Walks only the attached child views, and re-notifies each IYCModel whose needPayload()
         * is true, with an empty payload. Rows that are scrolled off screen are left alone.
         */
        private void payLoadDisplayModel() {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder == null) {
                    continue;
                }
                if (holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) holder;
                    EpoxyModel epoxyModel = epoxyViewHolder.getModel();
                    if (epoxyModel == null) {
                        continue;
                    }
                    if (epoxyModel instanceof IYCModel) {
                        IYCModel model = (IYCModel) epoxyModel;
                        if (!model.needPayload()) {
                            continue;
                        }
                        notifyModel(epoxyModel, "");
                    }
                }
            }
        }

        /**
         * Removes every item row whose IYCModel data is the post with this id, so the title,
         * media, vote and info rows of one post all go. The cast assumes each IYCModel item holds
         * a MomentPostBean.
         */
        private void removePost(long id) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel epoxyModel = models.get(i);
                if (epoxyModel == null) {
                    continue;
                }
                if (epoxyModel instanceof IYCModel) {
                    MomentPostBean momentPostBean = (MomentPostBean) ((IYCModel) epoxyModel).getData();
                    if (momentPostBean.id == id) {
                        removeModel(epoxyModel);
                    }
                }
            }
        }

        /**
         * Changes only the info row on screen for the post: the shared bean is edited in place,
         * re-notified, and the search stops at the first match. A like adds one, and an unlike
         * subtracts one but never goes below 0, so likeNum 0 stays 0. Rows off screen are not
         * updated.
         */
        private void updateInfoModelLikeState(long id, boolean isLike) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder == null) {
                    continue;
                }
                if (holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) holder;
                    EpoxyModel epoxyModel = epoxyViewHolder.getModel();
                    if (epoxyModel == null) {
                        continue;
                    }
                    if (epoxyModel instanceof MomentPostInfoModel) {
                        MomentPostBean momentPostBean = ((MomentPostInfoModel) epoxyModel).getData();
                        if (momentPostBean == null) {
                            continue;
                        }
                        if (momentPostBean.id == id) {
                            if (isLike) {
                                momentPostBean.isLike = 1;
                                momentPostBean.likeNum += 1;
                            } else {
                                momentPostBean.isLike = 0;
                                momentPostBean.likeNum = Math.max(0, momentPostBean.likeNum - 1);
                            }
                            notifyModel(epoxyModel);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null bean or when an interception check stops the like. Otherwise it
     * cancels the previous like request, sends unlike if the item is liked or like if it is not,
     * and returns true. The listener is null, so visible counts change only through the
     * DynamicLikeChangeEvent handler.
     */
    private boolean clickLike(MediaBean mediaBean) {
        if (mediaBean == null) {
            return false;
        }
        if (InterceptUtils.interceptVistor()) {
            return false;
        }

        if (InterceptUtils.interceptAvatar()) {
            return false;
        }

        cancelController(mLastLikeController);
        if (mediaBean.isLiked()) {
            registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
        } else {
            registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
        }
        return true;
    }

    /**
     * Does nothing until a detail with a topic has loaded. Every channel gets the topic's title,
     * content, icon and a share URL from WebUrlConfig with that channel's source constant. Two
     * channels receive the title and content joined into one text. The type is 2 and the target is
     * mTopicId, and a new panel is built and shown each time.
     */
    private void share() {
        if (mTopicDetailBean == null || mTopicDetailBean.topic == null) {
            return;
        }
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        String shareTitle = mTopicDetailBean.topic.title;
        String shareContent = mTopicDetailBean.topic.content;
        String icon = mTopicDetailBean.topic.icon;

        mThirdShareBuilder.setDravidorParams(shareTitle, shareContent, icon, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getTopicInfoLink(mTopicDetailBean.topic.id));
        mThirdShareBuilder.setWeiboParams(shareTitle + shareContent, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(shareTitle, shareContent, icon, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(shareTitle, shareContent, icon, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(shareTitle, shareContent, icon, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, shareContent, icon, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(shareTitle + shareContent, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
        mThirdShareBuilder.setType(2);
        mThirdShareBuilder.setTargetId(mTopicId);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();

    }

    /**
     * Confirming sends the delete with the post's topics and records the event with 1. Cancelling
     * records it with 2. The rows are removed later, in the DynamicDeleteEvent handler, not here.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title), PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (model != null) {
                    registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id, model.topics, null));
                    UmengStatistics.addStatisticEvent(37003005, model.id, 1L);
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UmengStatistics.addStatisticEvent(37003005, model.id, 2L);
            }
        });
    }

    /**
     * When the joined topic matches this one, activityCount goes up by one, the join flag is set,
     * and the header is rebuilt from the same detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicLikeEvent event) {

        if (isDestroyedActivity()) {
            return;
        }

        // Ignores events that arrive before a detail is loaded, or that are about another topic.
        if (mPostAdapter == null || mTopicDetailBean == null || mTopicDetailBean.topic == null || mTopicDetailBean.topic.id != event.topic.id) {
            return;
        }

        mTopicDetailBean.activityCount++;
        mTopicDetailBean.setJoin(true);
        mPostAdapter.addTopicDetailModel(mTopicDetailBean);
    }

    /**
     * When the topic left is this one, activityCount goes down by one but is kept at 0 or more,
     * and the join flag is cleared. For example, a count of 0 stays 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicUnlikeEvent event) {

        if (isDestroyedActivity()) {
            return;
        }

        if (mPostAdapter == null || mTopicDetailBean == null || mTopicDetailBean.topic == null || mTopicDetailBean.topic.id != event.topicId) {
            return;
        }

        mTopicDetailBean.activityCount--;
        if (mTopicDetailBean.activityCount < 0) {
            mTopicDetailBean.activityCount = 0;
        }
        mTopicDetailBean.setJoin(false);
        mPostAdapter.addTopicDetailModel(mTopicDetailBean);
    }

    /**
     * Reloads the first page without cache when the published post lists this topic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsTopicPublishCompleteEvent event) {

        if (isDestroyedActivity()) {
            return;
        }

        if (mPostAdapter == null || mTopicDetailBean == null || mTopicDetailBean.topic == null || event == null || StringUtils.isEmpty(event.topicId) || event.momentPostBean == null || mPostsPageDataLoader == null) {
            return;
        }

        boolean needRefresh = false;
        // topicId is a comma-separated list of ids. For example, "12,42" reloads the page for
        // topic 42. A part that is not a number makes Long.parseLong throw NumberFormatException.
        String[] strings = event.topicId.split(",");
        for (String string : strings) {
            long id = Long.parseLong(string);
            if (id == mTopicDetailBean.topic.id) {
                needRefresh = true;
                break;
            }
        }
        if (needRefresh) {
            mPostsPageDataLoader.loadFirstPageData(false);
        }

    }

    /**
     * Handles deletes of dynamic type 2 only. If any topic of the deleted post is this one,
     * postCount goes down by one, with a minimum of 0, and every row of that post is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {

        if (isDestroyedActivity()) {
            return;
        }

        if (event.dynamicType != 2) {
            return;
        }
        if (mPostAdapter == null || mTopicDetailBean == null) {
            return;
        }
        if (event.topicIds == null || event.topicIds.isEmpty()) {
            return;
        }
        for (TopicBean topicBean : event.topicIds) {
            if (topicBean.id == mTopicId) {
                mTopicDetailBean.postCount = Math.max(0, mTopicDetailBean.postCount - 1);
                mPostAdapter.removePost(event.targetId);
                return;
            }
        }
    }

    /**
     * Updates the like state of the visible info row for the post named by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {

        if (getActivity() == null || mPostAdapter == null || mTopicDetailBean == null) {
            return;
        }
        mPostAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
    }
}
