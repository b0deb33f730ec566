/*
 * Shows a feed of selected dynamics in a RecyclerView backed by an Epoxy adapter. The feed has
 * pull-to-refresh with a pull-down advert, an ad carousel and a shortcut header, ads inserted
 * between dynamics, and a recommended-users card. A feed request through DynamicController returns
 * a ChoiceDynamicBean, which the inner SharesListAdapter turns into a title model, an optional
 * content and vote model, and an info model per dynamic. onSafeCheckData starts that load when the
 * list is empty or a refresh was forced. Event-bus handlers, registered in onSafePostCreate and
 * unregistered in onSafeRelease, change the adapter's DynamicBean objects in place (likes,
 * reviews, follow state, user notes, deletions) and then rebind the affected model types.
 */
package callara.client.android.petstar.ui.dynamic.choice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.events.ShowPullRefreshAdEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.DynamicRecommendActivity;
import callara.client.android.petstar.ui.dynamic.SectionListActivity;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicAdModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceHeadModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceRecommendUserModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceSingleImageModel;
import callara.client.android.petstar.ui.dynamic.choice.decoration.ChoiceDynamicStickyHeadDecoration;
import callara.client.android.petstar.ui.dynamic.choice.view.AdsPullToRefreshView;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.RefreshModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicListActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AuthUserListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.DynamicRefreshAnimView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 精选列表页
 */
public class ChoiceShareListFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {
    /**
     * Set in initView, so it is null until onSafeViewCreated has run; the public entry points that
     * touch it check for null first.
     */
    private RecyclerView mShareListView;
    /**
     * Created in onSafeViewCreated right after initView. It owns the list of DynamicBean objects
     * that every event handler reads and changes.
     */
    private SharesListAdapter mSharesListAdapter;

    /**
     * Pull-to-refresh container whose pull gesture also shows the advert image set by
     * showPullRefreshAd.
     */
    private AdsPullToRefreshView mPullToRefreshView;

    /**
     * Shortcut header model, built once; the guard in initHeadModels keeps a second call from
     * adding a duplicate header.
     */
    private ChoiceHeadModel mRecommendHeadModel;

    /**
     * Feed request in flight. It is cancelled before each new request and in onSafeRelease, so at
     * most one feed response writes into the adapter at a time.
     */
    private Controller mLastController;
    /**
     * Recommended-users request in flight, cancelled the same way before each new request and in
     * onSafeRelease.
     */
    private Controller mGetRecommendListController;
    /**
     * Latest like or unlike request; clickLike cancels the previous one before sending the next,
     * so rapid taps leave only the last toggle running.
     */
    private Controller mLastLikeController;
    /**
     * Built in initView from the list view. It is told about scrolling, about idle state and when
     * a load completes, and it stops all videos when the page is hidden.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * True from the feed request's onStart until onError or onComplete. It keeps onSafeCheckData
     * from starting a second load over an empty list and keeps the recommend card's change button
     * from refetching during a load.
     */
    private boolean isLoadingData;

    //是否需要强制刷新数据
    private boolean isNeedForceRefreshData = false;
    /**
     * Set by the pull-to-refresh listener before the request starts. onNext reads it to decide on
     * the update-count animation and the recommended-users fetch; onError and onComplete clear it.
     */
    private boolean isPullRefresh = false;

    //吸顶悬浮view
    private ChoiceDynamicStickyHeadDecoration mStickyHeadDecoration;

    /**
     * Takes no arguments; the fragment needs no bundle because all state comes from requests and
     * events.
     */
    public static ChoiceShareListFragment newInstance() {
        ChoiceShareListFragment fragment = new ChoiceShareListFragment();
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onSafeViewCreated through initView.
        return inflater.inflate(R.layout.fragment_choice_share, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before the adapter is attached because it sets the list view and
        // layout manager. The scroll listener it installs reads mSharesListAdapter with a null
        // check because the adapter is only assigned on the next line.
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
        mSharesListAdapter = new SharesListAdapter();
        mShareListView.setAdapter(mSharesListAdapter);
        // Must follow adapter creation, since it adds the shortcut header to the adapter after the
        // ad carousel header that the adapter constructor already added.
        initHeadModels();

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Both buses deliver to the @Subscribe methods below. This pairs with the two unregister
        // calls in onSafeRelease, so events stop once the fragment is released.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        // Loads the pull-down advert from cache as soon as the fragment is created, before the
        // feed itself is requested.
        getPullRefreshAdverts();

    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isFirstShow) {
        super.onSafeVisibilityChanged(isVisibleToUser, isFirstShow);
        // When the page becomes visible it may load data and resumes the carousel. When hidden it
        // stops the carousel and deactivates every playing video, so nothing plays off screen.
        if (isVisibleToUser) {
            checkData();
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
            stopPlayVideo();
        }

    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // An invisible page returns before the reset below, so a forced refresh requested while
        // hidden stays pending until the next visible check.
        if (!isVisibleToUser()) {
            return;
        }
        // By Java precedence, && binds tighter than ||, so this loads when (adapter exists, has no
        // items and is not loading) or a refresh is forced. isNeedCache is true only for an empty
        // list. Example: first show with an empty list calls getChoiceDynamic(true) so cached data
        // can fill the screen; a forced refresh over a filled list calls getChoiceDynamic(false).
        if (mSharesListAdapter != null && !mSharesListAdapter.hasItemModel() && !isLoadingData || isNeedForceRefreshData) {
            getChoiceDynamic(!mSharesListAdapter.hasItemModel());
        }
        if (mSharesListAdapter != null) {
            // The carousel checks its own data on every visible check, whether or not a feed load
            // starts.
            mSharesListAdapter.checkAdsData();
        }
        // The force flag is consumed once, so one CheckDataEvent causes at most one forced load.
        isNeedForceRefreshData = false;
    }

    /**
     * Scrolls to the top before starting the refresh indicator, so the pull-to-refresh header is
     * in view. The refresh model's tap handler calls this.
     */
    public void refreshData() {
        if (null != mShareListView) {
            mShareListView.scrollToPosition(0);
        }
        if (null != mPullToRefreshView) {
            mPullToRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onSafeRelease() {
        // Unregisters from both buses, stops the recommend card's rotate animation, cancels the
        // feed and recommended-users requests, and releases any share panel that was built.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        if (mSharesListAdapter != null) {
            mSharesListAdapter.stopRotateView();
        }
        cancelController(mLastController);
        cancelController(mGetRecommendListController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private void initView(View view) {
        // Prefetching three items ahead lets the tall title, content and info rows of the next
        // dynamic be prepared before they scroll in.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(3);
        mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
        mShareListView.setLayoutManager(layoutManager);
        //添加间隔色块
        mShareListView.addItemDecoration(YCDecoration.withSpaceAndColor(ScreenUtils.dp2px(getContext(), 12.0F), R.color.skin_bg).afterViewType(R.layout.choice_dynamic_info_model, R.layout.share_recomment_user_model));
        // One listener feeds both the payload refresh and video autoplay, which is why both depend
        // on the scroll state here.
        mShareListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Autoplay is told about movement only when EpoxyAutoPlayCalculator.canAutoPlay
                // allows it; otherwise scrolling does not touch video state.
                if (EpoxyAutoPlayCalculator.canAutoPlay())
                    mAutoPlayCalculator.scrolling();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, visible models that ask for a payload are rebound and the
                // autoplay calculator may start a video. The same pair runs again 300 ms after a
                // load completes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mSharesListAdapter != null)
                        mSharesListAdapter.payLoadDisplayModel();
                    if (EpoxyAutoPlayCalculator.canAutoPlay())
                        mAutoPlayCalculator.idle();
                }
            }
        });
        //悬浮头
        mStickyHeadDecoration = new ChoiceDynamicStickyHeadDecoration(mShareListView) {
            @Override
            public void onClickShareTitle(DynamicBean bean) {
                clickContent(bean);
            }

            @Override
            public void onClickUser(DynamicBean bean) {
                UserSpaceActivity.launch(getActivity(), bean.getUser().uid, bean.getUser());
                UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 1L);
            }

            @Override
            public void onClickPet(DynamicBean bean) {
                PetSpaceActivity.launch(getActivity(), bean.getPet().id, bean.getUser().uid, bean.getUser());
                UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 2L);
            }

            @Override
            public void onClickAttention(DynamicBean bean) {
                clickFollow(bean);
                UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 3L);
            }

            @Override
            public void onClickTopicLink(DynamicBean bean, TopicBean topic) {
                // A tap on a null topic does nothing and records no statistic.
                if (topic != null) {
                    TopicDetailActivity.launch(getActivity(), topic.id);
                    UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 8L);
                }
            }
        };
        // Registered both as a decoration, which draws the header, and as a touch listener, which
        // receives taps on that drawn header.
        mShareListView.addItemDecoration(mStickyHeadDecoration);
        mShareListView.addOnItemTouchListener(mStickyHeadDecoration);
        //滑动停止自动播放视频
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mShareListView);

        // The layout must hold an AdsPullToRefreshView at this id, because the cast assumes the
        // subclass that supports pull-down adverts.
        mPullToRefreshView = (AdsPullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        //下拉刷新
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so onNext sees it and can treat the response as a pull
                // refresh.
                isPullRefresh = true;
                // false skips the cache, so a pull refresh always waits for the network result.
                getChoiceDynamic(false);
                //友盟统计下拉刷新
                UmengStatistics.addStatisticEvent(40001011);
            }
        });

        // Animation view that shows how many new dynamics a pull refresh brought in.
        mDynamicRefreshAnimView = (DynamicRefreshAnimView) view.findViewById(R.id.refresh_anim_View);
    }

    private DynamicRefreshAnimView mDynamicRefreshAnimView;

    /**
     * A count of zero or less shows nothing. For example, when a refresh returns only dynamics
     * already on screen, no animation plays.
     */
    private void showUpdateCountView(int updateCount) {
        if (updateCount > 0) {
            mDynamicRefreshAnimView.start(updateCount);
        }
    }

    /**
     * 获取精选列表
     */
    private void getChoiceDynamic(final boolean isNeedCache) {
        // Cancelling first means a slow earlier response cannot overwrite a newer one.
        cancelController(mLastController);
        registController(mLastController = DynamicController.getInstance().getChoiceDynamic(getLoginAccount(), isNeedCache, new Listener<ChoiceDynamicBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // Callbacks can arrive after the fragment has left its activity, so every UI
                // callback in this listener returns early when there is no activity.
                if (null == getActivity()) {
                    return;
                }
                isLoadingData = true;
                // Shows the loading model while the request runs.
                mSharesListAdapter.setupLoading();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                if (null == getActivity()) {
                    return;
                }
                // Clears both flags so the next check or pull can start a new request.
                isPullRefresh = false;
                isLoadingData = false;
                mPullToRefreshView.setRefreshFail();
                // With an empty list, the failure model replaces the list: it shows the server
                // detail when there is one, otherwise two default strings. With data already
                // shown, the list is kept and only a toast appears.
                if (!mSharesListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mSharesListAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mSharesListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail), PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

            @Override
            public void onCacheComplete(Controller controller, ChoiceDynamicBean data) {
                super.onCacheComplete(controller, data);
                if (null == getActivity()) {
                    return;
                }
                // A cache with no dynamics is ignored, and the loading state stays until the
                // network answers.
                if (data == null || data.dynamics == null || data.dynamics.isEmpty()) {
                    return;
                }
                // Cached data is shown without the refresh model or count animation, since nothing
                // was actually refreshed.
                mSharesListAdapter.setDynamics(data, false);
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (null == getActivity()) {
                    return;
                }
                // On a cache miss, the loading model is shown only when the cache was asked for,
                // which happens only when the list was empty.
                if (isNeedCache) {
                    mSharesListAdapter.setupLoading();
                }
            }

            @Override
            public void onNext(Controller controller, ChoiceDynamicBean data) {
                super.onNext(controller, data);
                if (null == getActivity()) {
                    return;
                }
                // A null result ends here. An empty dynamics list keeps the current models but
                // still allows the recommended-users fetch below.
                if (data == null) {
                    return;
                } else if (data.dynamics != null && !data.dynamics.isEmpty()) {
                    mSharesListAdapter.setDynamics(data, isPullRefresh);
                }

                // The card is fetched only on a pull refresh and only when hasRecommendUsersModel
                // no longer finds it among the adapter's models after setDynamics replaced them.
                if (isPullRefresh && !mSharesListAdapter.hasRecommendUsersModel()) {
                    getRecommendListRequest();
                }

            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                if (null == getActivity()) {
                    return;
                }
                // The flags are reset on completion as well as on error, so a request always
                // releases the loading guard.
                isPullRefresh = false;
                isLoadingData = false;
                mPullToRefreshView.setRefreshComplete();
                // Puts the end-of-data footer text in place, since this feed has no paging.
                mSharesListAdapter.setupLoadEnd(PetStringUtil.getString(R.string.choice_data_already_read_tip));
                // Runs the same payload refresh and autoplay check as a scroll stop, 300 ms after
                // completion, so the newly shown rows get them without the user scrolling.
                mShareListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSharesListAdapter.payLoadDisplayModel();
                        if (EpoxyAutoPlayCalculator.canAutoPlay())
                            mAutoPlayCalculator.idle();
                    }
                }, 300);
            }
        }));
    }

    /**
     * Stops the carousel of the ad header when the page is hidden.
     */
    private void stopViewpagerScroll() {
        if (mSharesListAdapter != null) {
            mSharesListAdapter.stopScrollView();
        }
    }

    /**
     * Restarts the carousel when the page becomes visible.
     */
    private void startViewpagerScroll() {
        if (mSharesListAdapter != null) {
            mSharesListAdapter.startScrollView();
        }
    }

    /**
     * Public so the host can stop videos. It also runs whenever the page is hidden.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * Created on first share and reused afterwards; each share call overwrites all of its
     * parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Panel from the last share. onSafeRelease releases it and onBackKeyDown checks it.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Example: with the first visible item at position 10, scrollToPosition jumps straight to the
     * top. At position 2, smoothScrollToPosition animates there.
     */
    public void jumpToListHead() {
        if (mShareListView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mShareListView.getLayoutManager();
            if (linearLayoutManager.findFirstVisibleItemPosition() > 3) {
                mShareListView.scrollToPosition(0);
            } else {
                mShareListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public String getTitle() {
        // Tab title shown by the host DynamicMainFragment.
        return PetStringUtil.getString(R.string.pet_text_533);
    }

    /**
     * 喜欢
     *
     * @return true 发起http请求  false 请求被Intercept拦截
     */
    private boolean clickLike(final MediaBean bean) {
        // Visitors and users rejected by the avatar check get false back, meaning no request was
        // sent.
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        // Only the newest like or unlike stays in flight.
        cancelController(mLastLikeController);
        // Toggles on the bean's current liked state and passes no listener, so the list is not
        // changed here.
        if (bean.isLiked()) {
            registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), bean.getId(), bean.getDynamicType(), null));
        } else {
            registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), bean.getId(), bean.getDynamicType(), null));
        }
        // Action 4 marks a like tap. It is only recorded when the request was actually sent.
        UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 4L);
        return true;
    }

    /**
     * 跳转动态详情
     */
    private void clickContent(final MediaBean bean) {
        // Callers pass DynamicBean instances, which the cast relies on.
        DynamicBean dynamicBean = (DynamicBean) bean;
        // For type 1 with a non-blank redirect URL: open type 2 runs the command handler, 1 opens
        // the in-app web view, 3 sends an ACTION_VIEW intent if some activity can handle it. Any
        // other case, or type 3 with no handler, falls through to the share detail page.
        if (dynamicBean.getDynamicType() == 1) {
            ShareBean shareBean = dynamicBean.getShareBean();
            if (shareBean != null) {
                if (!StringUtils.isEmptyOrBlank(shareBean.redirectUrl)) {
                    if (shareBean.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(shareBean.redirectUrl);
                        return;
                    } else if (shareBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), shareBean.redirectUrl, "");
                        return;
                    } else if (shareBean.openType == 3) {
                        Uri uri = UriUtils.parseUri(shareBean.redirectUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
            // Also the default when the share bean is null or has no usable redirect.
            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
        } else if (dynamicBean.getDynamicType() == 2) {
            MomentPostBean momentPostBean = dynamicBean.getMomentPostBean();
            // Type 2 opens the post detail by the moment post's own id.
            MomentsPostDetailActivity.launch(getActivity(), momentPostBean.getId());
        }
        // Reached only when none of the redirect branches returned, so redirects record no content
        // statistic.
        UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 8L);
    }

    /**
     * Picks the statistic id from the dynamic type, then whether the author is a special user or a
     * media-type user, and for type 2 whether an article is attached. Example: type 2 with an
     * article by a media-type user gives 40003010; any type other than 1 or 2 gives 0.
     */
    private int getStatisticEventId(MediaBean bean) {
        if (bean.getDynamicType() == 1) {
            if (bean.getUser() != null && UserController.getInstance().isSpecialUser(bean.getUser().uid)) {
                return 39001003;
            }
            if (bean.getUser() != null && bean.getUser().isMediaType()) {
                return 40001008;
            }
            return 38001016;
        } else if (bean.getDynamicType() == 2) {
            if (bean.getArticleBean() == null) {
                if (bean.getUser() != null && bean.getUser().isMediaType()) {
                    return 40002009;
                }
                return 38001034;
            }else{
                if (bean.getUser() != null && bean.getUser().isMediaType()) {
                    return 40003010;
                }
                return 40001001;
            }
        }
        return 0;
    }


    /**
     * 关注callback
     */
    private void clickFollow(final MediaBean bean) {
        // Visitors can neither follow nor unfollow.
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        //取关特别关注
        if (bean.isSpecialAttention()) {
            registController(UserController.getInstance().delFriend(getLoginAccount(), bean.getUser(), new Listener<Boolean>() {

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        } else if (bean.isAttention()) {//只取消关注
            registController(UserController.getInstance().delFriend(getLoginAccount(), bean.getUser(), new Listener<Boolean>() {

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        } else {
            // The avatar check applies only to a new follow. This branch also passes the pet,
            // unlike the unfollow calls.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            registController(UserController.getInstance().addFriend(getLoginAccount(), bean.getUser(), bean.getPet(), new Listener<Boolean>() {

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }

    private void getRecommendListRequest() {
        // Visitors never get recommendations, so the card is not added for them.
        if (getLoginAccount().isVistor()) {
            return;
        }
        //获取到当前位置的经纬度
        long longLat = 0;
        long longLng = 0;
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            longLat = clientLocation.getLongLat();
            longLng = clientLocation.getLongLng();
        }
        // Pressing change repeatedly cancels the previous recommendation request.
        cancelController(mGetRecommendListController);
        registController(mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(getLoginAccount(), true,
                longLat, longLng, new Listener<AttentionsBean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The rotate animation of the card's change button stops on both error and
                        // completion, so it cannot keep spinning.
                        super.onError(controller, error);
                        if (mSharesListAdapter != null) {
                            mSharesListAdapter.stopRotateView();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, AttentionsBean data) {
                        // An empty result leaves the card as it is, or leaves it out of the list.
                        if (data == null || data.attentions == null || data.attentions.isEmpty()) {
                            return;
                        }
                        mSharesListAdapter.addRecommendUsers(data);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        if (mSharesListAdapter != null) {
                            mSharesListAdapter.stopRotateView();
                        }
                    }
                }));
    }

    /**
     * Rebinds every model and redraws the list so skin colours apply, then lets the sticky header
     * redraw with the new skin.
     */
    public void onSkinChange() {
        LogUtils.e("choiceShareListFragment : onSkinChange");
        if (mSharesListAdapter != null) {
            mSharesListAdapter.notifyDataSetChanged();
            mShareListView.invalidate();
        }
        if (mStickyHeadDecoration != null) {
            mStickyHeadDecoration.onSkinChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        if (null == getActivity()) {
            return;
        }
        // The force flag makes the next visible check reload even when the list already has data.
        isNeedForceRefreshData = true;
        checkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (null == getActivity()) {
            return;
        }
        // getDynamics returns a copy of the list, but the beans are the same objects, so changing
        // one here changes what the models show. Only the first matching id gets the count, and
        // the updated bean is written back through updateChoiceDynamic.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getId() == event.share.id) {
                dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                if (mSharesListAdapter != null) {
                    mSharesListAdapter.updateInfoModel();
                }
                DynamicController.getInstance().updateChoiceDynamic(getLoginAccount(), dynamicBean, null);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // Same as for share reviews, matched by moment post id only.
                if (dynamicBean.getId() == event.momentsPostId) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    if (mSharesListAdapter != null) {
                        mSharesListAdapter.updateInfoModel();
                    }
                    DynamicController.getInstance().updateChoiceDynamic(getLoginAccount(), dynamicBean, null);
                    return;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // Bumps the count and rebinds, but unlike the other review handlers does not write
                // the bean back through updateChoiceDynamic.
                if (dynamicBean.getId() == event.momentsPostId) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    if (mSharesListAdapter != null) {
                        mSharesListAdapter.updateInfoModel();
                    }
                    return;
                }
            }
        }
    }

    /**
     * 动态评论删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // Only type 1 dynamics match. The count is clamped at 0 and the deleted review is
                // also removed from the preview reviews.
                if (dynamicBean.getDynamicType() != 1 || dynamicBean.getId() != event.share.id) {
                    continue;
                }
                dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                if (dynamicBean.hasReview() && event.review != null) {
                    dynamicBean.removeReview(event.review.id);
                }
                if (mSharesListAdapter != null) {
                    mSharesListAdapter.updateInfoModel();
                }
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // Subtracts event.count, clamped at 0. Example: count 5 and event.count 3 gives 2;
                // event.count 7 gives 0.
                if (dynamicBean.getDynamicType() != 2 || dynamicBean.getId() != event.momentsPostId) {
                    continue;
                }
                dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - event.count));
                if (dynamicBean.hasReview()) {
                    dynamicBean.removeReview(event.momentsPostReviewId);
                }
                if (mSharesListAdapter != null) {
                    mSharesListAdapter.updateInfoModel();
                }
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // A deleted reply lowers the count by one and removes that id from the preview
                // reviews.
                if (dynamicBean.getDynamicType() != 2 || dynamicBean.getId() != event.momentsPostId) {
                    continue;
                }
                dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                if (dynamicBean.hasReview()) {
                    dynamicBean.removeReview(event.momentsPostReviewId);
                }
                if (mSharesListAdapter != null) {
                    mSharesListAdapter.updateInfoModel();
                }
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mSharesListAdapter != null) {
            Account account = getLoginAccount();
            for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
                // Matches on both type and id, since ids of different dynamic types are compared
                // separately throughout this class.
                if (dynamicBean.getDynamicType() != event.dynamicType || dynamicBean.getId() != event.targetId) {
                    continue;
                }
                if (event.isLike) {
                    dynamicBean.setLike(true);
                    dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                    // A like puts the current account at the head of the likers list. An unlike
                    // clamps the count at 0 and removes every entry with the account's uid.
                    dynamicBean.getLikes().addFirst(account.makeUserBean());
                } else {
                    dynamicBean.setLike(false);
                    dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                    if (dynamicBean.getLikes() != null) {
                        Iterator<UserBean> iterator = dynamicBean.getLikes().iterator();
                        while (iterator.hasNext()) {
                            UserBean bean = iterator.next();
                            if (bean.uid == account.getUid()) {
                                iterator.remove();
                            }
                        }
                    }
                }
                if (mSharesListAdapter != null) {
                    mSharesListAdapter.updateInfoModel();
                }
                // The changed bean is written back so the stored feed keeps the new like state.
                DynamicController.getInstance().updateChoiceDynamic(getLoginAccount(), dynamicBean, null);
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        // Unlike the review handlers, this loop does not stop at the first match: every dynamic by
        // the followed user is marked, then matching users in the recommend card, then titles,
        // card and sticky header are rebound.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getUser().uid == event.user.uid) {
                dynamicBean.setAttention(true);
            }
        }
        AttentionsBean recommendAttentionsBean = mSharesListAdapter.getRecommendAttentions();
        if (recommendAttentionsBean != null && recommendAttentionsBean.attentions != null) {
            for (AttentionBean attentionBean : recommendAttentionsBean.attentions) {
                if (attentionBean.user.uid == event.user.uid) {
                    attentionBean.user.setAttention(true);
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mSharesListAdapter.updateRecommendUserModel();
        mStickyHeadDecoration.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        // Mirror of the follow handler, clearing attention on all dynamics and card entries for
        // that user.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getUser().uid == event.user.uid) {
                dynamicBean.setAttention(false);
            }
        }
        AttentionsBean recommendAttentionsBean = mSharesListAdapter.getRecommendAttentions();
        if (recommendAttentionsBean != null && recommendAttentionsBean.attentions != null) {
            for (AttentionBean attentionBean : recommendAttentionsBean.attentions) {
                if (attentionBean.user.uid == event.user.uid) {
                    attentionBean.user.setAttention(false);
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mSharesListAdapter.updateRecommendUserModel();
        mStickyHeadDecoration.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicInfoChangeEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }

        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            // Replaces the share or post object inside each matching bean with the event's
            // version, then rebinds all info models.
            if (dynamicBean.getDynamicType() == event.dynamic.getDynamicType() && dynamicBean.getId() == event.dynamic.getId()) {
                if (dynamicBean.getDynamicType() == 1) {
                    dynamicBean.setObject(event.dynamic.getShareBean());
                } else if (dynamicBean.getDynamicType() == 2) {
                    dynamicBean.setObject(event.dynamic.getMomentPostBean());
                }
            }
        }
        mSharesListAdapter.updateInfoModel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OtherUserInfoChangeEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }

        // Swaps in the new user object on every dynamic by that user. Only titles and the sticky
        // header show user info, so only they are rebound.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getUser().uid == event.user.uid) {
                if (dynamicBean.getDynamicType() == 1) {
                    dynamicBean.getShareBean().user = event.user;
                } else if (dynamicBean.getDynamicType() == 2) {
                    dynamicBean.getMomentPostBean().user = event.user;
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mStickyHeadDecoration.invalidate();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        // Marks special attention on every dynamic and card entry of that user.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getUser().uid == event.user.uid) {
                dynamicBean.setSpecialAttention(true);
            }
        }
        AttentionsBean recommendAttentionsBean = mSharesListAdapter.getRecommendAttentions();
        if (recommendAttentionsBean != null && recommendAttentionsBean.attentions != null) {
            for (AttentionBean attentionBean : recommendAttentionsBean.attentions) {
                if (attentionBean.user.uid == event.user.uid) {
                    attentionBean.user.setSpecialAttention(true);
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mSharesListAdapter.updateRecommendUserModel();
        mStickyHeadDecoration.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        // Clears special attention on every dynamic and card entry of that user.
        for (DynamicBean dynamicBean : mSharesListAdapter.getDynamics()) {
            if (dynamicBean.getUser().uid == event.user.uid) {
                dynamicBean.setSpecialAttention(false);
            }
        }
        AttentionsBean recommendAttentionsBean = mSharesListAdapter.getRecommendAttentions();
        if (recommendAttentionsBean != null && recommendAttentionsBean.attentions != null) {
            for (AttentionBean attentionBean : recommendAttentionsBean.attentions) {
                if (attentionBean.user.uid == event.user.uid) {
                    attentionBean.user.setSpecialAttention(false);
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mSharesListAdapter.updateRecommendUserModel();
        mStickyHeadDecoration.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        List<DynamicBean> dynamicBeans = mSharesListAdapter.getDynamics();
        // The bound comes from the adapter's live list while indexing uses the snapshot taken just
        // before. Both have the same length at this point, since nothing changes the list in
        // between.
        for (int i = 0; i < mSharesListAdapter.getDynamicsCount(); i++) {
            DynamicBean dynamicBean = dynamicBeans.get(i);
            // Updates the note on each dynamic's author and on the author of every preview review,
            // so both title and info rows are rebound afterwards.
            checkTitleUserNote(dynamicBean.getUser(), event);
            if (dynamicBean.getReviews() != null && dynamicBean.getReviews().size() > 0) {
                for (ChoiceDynamicReviewBean reviewBean : dynamicBean.getReviews()) {
                    checkInfoUserNote(reviewBean.user, event);
                }
            }
        }
        mSharesListAdapter.updateTitleModel();
        mSharesListAdapter.updateInfoModel();
        mStickyHeadDecoration.invalidate();
    }

    private void checkTitleUserNote(UserBean userBean, UserNoteEvent event) {
        // Copies the note only when the uid matches the event's user.
        if (userBean.uid == event.user.uid) {
            userBean.updateUserNote(event.user);
        }
    }

    private void checkInfoUserNote(UserBean userBean, UserNoteEvent event) {
        // Same check as checkTitleUserNote, used for review authors.
        if (userBean.uid == event.user.uid) {
            userBean.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (null == getActivity()) {
            return;
        }

        if (mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        List<DynamicBean> dynamicBeans = mSharesListAdapter.getDynamics();
        for (int i = 0; i < dynamicBeans.size(); i++) {
            DynamicBean dynamicBean = dynamicBeans.get(i);
            // Finds the deleted dynamic by type and id, then hands removal to the adapter, which
            // drops all of its models.
            if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                mSharesListAdapter.removeDynamic(dynamicBean.getDynamicType(), dynamicBean.getId());
                return;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (null == getActivity()) {
            return;
        }
        // Only confirms publishing; the feed itself is not refreshed.
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_success));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (null == getActivity()) {
            return;
        }
        // Same confirmation for a completed moment post.
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_success));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowPullRefreshAdEvent event) {
        // Unlike the other handlers this does not check for an activity, and passes the event's
        // advert straight on.
        showPullRefreshAd(event.adBean);
    }

    private void getPullRefreshAdverts() {
        // Only the cached result is used, and only its first advert is shown.
        BusinessControllers.getInstance().getAdverts(getLoginAccount(), true, true, 24, new Listener<AdListBean>() {
            @Override
            public void onCacheComplete(Controller controller, AdListBean data) {
                if (data != null && data.ads != null && !data.ads.isEmpty()) {
                    showPullRefreshAd(data.ads.get(0));
                }
            }
        });
    }


    public void showPullRefreshAd(final AdBean adBean) {
        // A null advert leaves the current image and listener unchanged. Each call replaces both,
        // so the latest advert wins.
        if (adBean != null) {
            mPullToRefreshView.setAdsImageUri(adBean.imageUrl);
            mPullToRefreshView.setOnAdsPullListener(new AdsPullToRefreshView.OnAdsPullListener() {
                @Override
                public void onPullToCheckAds() {
                    // Open type 1 opens the in-app web view with the advert content, 2 runs a
                    // command, 3 opens externally. The statistic is recorded even for an unknown
                    // open type.
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                    }
                    UmengStatistics.addStatisticEvent(40101016);
                }
            });
        }
    }

    private void initHeadModels() {
        if (null != mRecommendHeadModel) {
            return;
        }
        mRecommendHeadModel = new ChoiceHeadModel() {
            @Override
            protected void onClickRecommendItem(String totalString) {
                //话题
                if (isMomentsTopics(totalString)) {
                    TopicListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(40101002, 1L);
                } else if (isSnsTopics(totalString)) {   //宠物圈子
                    SectionListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(40101002, 2L);
                } else if (isMomentsArticles(totalString)) { //精选美文
                    DynamicRecommendActivity.launchToArticle(getActivity());
                    UmengStatistics.addStatisticEvent(40101002, 3L);
                } else if (isUsersAuth(totalString)) {  //优质用户
                    AuthUserListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(40101002, 4L);
                }
            }
        };
        mSharesListAdapter.addHeaderModel(mRecommendHeadModel);
    }

    private boolean isMomentsTopics(String str) {
        // Exact string equality, so the header model must pass the same resource text it displays.
        String string = getString(R.string.choice_list_recommend_head_moments_topic_title);
        return string.equals(str);
    }

    private boolean isSnsTopics(String str) {
        String string = getString(R.string.choice_list_recommend_head_sns_topic_title);
        return string.equals(str);
    }

    private boolean isMomentsArticles(String str) {
        String string = getString(R.string.choice_list_recommend_head_moments_article_title);
        return string.equals(str);
    }

    private boolean isUsersAuth(String str) {
        String string = getString(R.string.choice_list_recommend_head_users_auth_title);
        return string.equals(str);
    }


    /**
     * 分享
     */
    private void share(final DynamicBean dynamicBean) {
        // The dynamic's image doubles as the thumbnail for every share target.
        String thumbnail = dynamicBean.getImageUrl();
        String text = "";
        // Share text falls back to a formatted line with the author's display name when the
        // dynamic has no content. It stays empty when there is neither content nor user.
        if (!TextUtils.isEmpty(dynamicBean.getContent())) {
            text = dynamicBean.getContent();
        } else {
            if (dynamicBean.getUser() != null) {
                text = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), dynamicBean.getUser().getDisplayName());
            }
        }
        String pander = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        // In-app deep link for the dynamic, built from its type and id.
        String dravidorTargetLink = PetLinkConfig.getDynamicInfoLink(dynamicBean.dynamicType, dynamicBean.getId());
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each target gets a web URL built from the same type, id and author uid, differing only
        // in the source constant, so the landing page can tell where the share came from.
        mThirdShareBuilder.setDravidorParams(text, pander, thumbnail, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_DRAVIDOR), dravidorTargetLink);
        mThirdShareBuilder.setWeiboParams(text, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WEIBO), thumbnail);
        mThirdShareBuilder.setQQParams(text, pander, thumbnail, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_QQ));
        // This target takes a single space in its first text slot, as does the moments target in
        // its second slot below.
        mThirdShareBuilder.setQzoneParams(" ", text, thumbnail, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(text, pander, thumbnail, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(text, " ", thumbnail, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(text, WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_FACEBOOK), thumbnail);
        // Any type other than 2 is sent as 1.
        mThirdShareBuilder.setType(dynamicBean.getDynamicType() != 2 ? 1 : 2);
        mThirdShareBuilder.setTargetId(dynamicBean.getId());
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int shareType) {
                // Action 7 marks a completed share; the share type is passed along with it.
                UmengStatistics.addStatisticEvent(getStatisticEventId(dynamicBean), 7L, shareType);
            }

            @Override
            public void onShareError(int errorCode) {

            }
        });
        // A new panel is built on every share and replaces the earlier reference.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    public boolean onBackKeyDown() {
        // Consumes the back key only while the share sheet is showing; the host has to call this
        // for it to take effect.
        if (null != mThirdSharePannel && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        }
        return false;
    }

    /**
     * Adapter
     */
    private class SharesListAdapter extends YCEpoxyAdapter {

        /**
         * Feed dynamics in display order. setDynamics replaces it and clearAllItemModel empties
         * it, so it always matches the current title models.
         */
        private List<DynamicBean> dynamicBeanList;
        /**
         * Created on the first pull refresh. On later refreshes it is removed and reinserted
         * before the first dynamic that was already shown.
         */
        private RefreshModel mRefreshModel;//精选更新view
        /**
         * Created by the first addRecommendUsers call, and null until then.
         */
        private ChoiceRecommendUserModel choiceRecommendUserModel;
        /**
         * 精选顶部广告轮播
         */
        private ChoiceDynamicAdModel choiceDynamicAdModel;


        private SharesListAdapter() {
            // A tap on the failure view retries without cache.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    //重新加载精选数据
                    getChoiceDynamic(false);
                }
            }, new LoadMoreModel());
            dynamicBeanList = new ArrayList<>();
            // A click records two statistics, one with the banner id and one with place and banner
            // id, then opens the target by open type as the pull-down advert does.
            choiceDynamicAdModel = new ChoiceDynamicAdModel() {
                @Override
                public void onClickAd(AdBean bean) {
                    //友盟统计
                    UmengStatistics.addStatisticEvent(12016, bean.id);
                    //YC统计
                    Map<String, Object> attrs1 = new ArrayMap<>();
                    attrs1.put("place", bean.placeType);
                    attrs1.put("bannerId", bean.id);
                    StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", attrs1));

                    if (bean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.content);
                    } else if (bean.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(bean.redirectUrl);
                    } else if (bean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                    }
                }
            };
            // The carousel is the first header, and initHeadModels adds the shortcut header after
            // it.
            addHeaderModel(choiceDynamicAdModel);

        }


        private int getDynamicsCount() {
            // Size of the live list; the user-note handler uses it as its loop bound.
            return dynamicBeanList.size();
        }

        public List<DynamicBean> getDynamics() {
            // Returns a copy, so callers can iterate while the adapter replaces its list; the
            // beans inside are the same objects.
            return new ArrayList<>(dynamicBeanList);
        }

        public AttentionsBean getRecommendAttentions() {
            // null until the card is first built.
            if (null != choiceRecommendUserModel) {
                return choiceRecommendUserModel.getData();
            }
            return null;
        }

        @Override
        public void clearAllItemModel() {
            // Keeps dynamicBeanList in step with the cleared item models.
            super.clearAllItemModel();
            dynamicBeanList.clear();
        }

        private void checkAdsData() {
            // Lets the carousel decide whether it needs new data.
            choiceDynamicAdModel.checkData();
        }

        private void updateInfoModel() {
            // Rebinds every info model rather than finding the changed one, so any per-bean update
            // is shown whatever the bean.
            List<com.airbnb.epoxy.EpoxyModel<?>> listModels = ChoiceShareListFragment.this.mSharesListAdapter.getItemModels();
            for (int i = 0; i < listModels.size(); i++) {
                EpoxyModel<?> model = listModels.get(i);
                if (model != null && model instanceof ChoiceDynamicInfoModel) {
                    notifyModel(model);
                }
            }
        }

        private void updateTitleModel() {
            // Same full rebind for title models after follow, note or user changes.
            List<com.airbnb.epoxy.EpoxyModel<?>> listModels = ChoiceShareListFragment.this.mSharesListAdapter.getItemModels();
            for (int i = 0; i < listModels.size(); i++) {
                EpoxyModel<?> model = listModels.get(i);
                if (model != null && model instanceof ChoiceDynamicTitleModel) {
                    notifyModel(model);
                }
            }
        }

        private void updateRecommendUserModel() {
            // The card is rebound only while it is in the list, since a card built earlier may
            // have been dropped with the item models.
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                notifyModel(choiceRecommendUserModel);
            }
        }

        private void payLoadDisplayModel() {
            // Only rows currently attached to the list view are checked, so off-screen models wait
            // until they scroll in. The empty-string payload triggers a partial rebind.
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                RecyclerView.ViewHolder viewHolder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                if (viewHolder != null && viewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) viewHolder).getModel();
                    if (model != null && model instanceof IYCModel && ((IYCModel) model).needPayload()) {
                        notifyModel(model, "");
                    }
                }
            }
        }

        /**
         * 动态删除
         */
        private void removeDynamic(int dynamicType, long targetId) {
            // Removes every IYCModel whose data matches type and id, so the title, content and
            // info models of one dynamic all go. The data of each IYCModel is cast to DynamicBean.
            List<com.airbnb.epoxy.EpoxyModel<?>> listModels = getItemModels();
            for (int i = 0; i < listModels.size(); i++) {
                EpoxyModel<?> model = listModels.get(i);
                if (model != null && model instanceof IYCModel) {
                    IYCModel iycModel = (IYCModel) model;
                    if (((DynamicBean) iycModel.getData()).getDynamicType() == dynamicType && ((DynamicBean) iycModel.getData()).getId() == targetId) {
                        removeModel(model);
                    }
                }
            }
        }

        private void setDynamics(ChoiceDynamicBean choiceDynamicBean, boolean showUpdateCount) {

            //showUpdateCount true 下拉刷新有数据才显示动画
            List<EpoxyModel<?>> loadedModels = getItemModels();

            // The old models are read before the clear as the baseline for counting updates. New
            // models are built from the response, then replace all item models, and
            // dynamicBeanList becomes a copy of the response list.
            List<EpoxyModel<?>> models = getDynamicModel(choiceDynamicBean.dynamics);

            clearAllItemModel();
            addItemModels(models);
            dynamicBeanList = new ArrayList<>(choiceDynamicBean.dynamics);
            //获取更新的条数
            if (showUpdateCount) {

                // count is the number of new title models before the first one whose type and id
                // were already shown; titles with an insert position above 0, or pinned, are
                // skipped. Example: old A, B and new X, Y, A, B gives count 2, and the refresh
                // model goes before A's title.
                int count = 0;
                EpoxyModel<?> insertMode = null;

                for (int index = 0; index < models.size(); index++) {
                    EpoxyModel<?> model = models.get(index);
                    if (model instanceof ChoiceDynamicTitleModel) {
                        ChoiceDynamicTitleModel model1 = (ChoiceDynamicTitleModel) model;
                        // Inserted and pinned items sit outside the new-at-top run, so they
                        // neither count nor end the scan.
                        if (model1.getData().getInsertPosition() > 0 || model1.getData().isTop()) {
                            //更新位置大于0的暂不处理
                            //置顶数据不做处理
                            continue;
                        }
                        for (EpoxyModel<?> item : loadedModels) {
                            if (item instanceof ChoiceDynamicTitleModel) {
                                ChoiceDynamicTitleModel titleModel = (ChoiceDynamicTitleModel) item;
                                if (titleModel.getData().getDynamicType() == model1.getData().getDynamicType() &&
                                        titleModel.getData().getId() == model1.getData().getId()) {
                                    insertMode = model;
                                    break;
                                }
                            }
                        }
                        // Only a title that matched nothing in the old list counts as new.
                        if (insertMode == null) {
                            count++;
                        }
                    }
                    // Stops at the first already-shown title, so later new titles are not counted.
                    if (insertMode != null) {
                        break;
                    }
                }
                // The refresh model is placed only when there is both a match and at least one new
                // title. With no match, no divider is inserted but the count animation still
                // plays.
                if (null == mRefreshModel) {
                    mRefreshModel = new RefreshModel() {
                        @Override
                        public void onClickItem() {
                            refreshData();
                        }
                    };
                    if (insertMode != null && count > 0) {
                        insertItemModelBefore(mRefreshModel, insertMode);
                    }
                } else {
                    // Removed before reinsertion so it does not appear twice.
                    removeModel(mRefreshModel);
                    if (insertMode != null && count > 0) {
                        insertItemModelBefore(mRefreshModel, insertMode);
                    }
                }
                // Plays only for counts above zero.
                showUpdateCountView(count);
            }
            // Ads are added after the dynamics, because their positions are counted in title
            // models.
            addAdsModel(choiceDynamicBean);

        }

        /**
         * 广告
         * <p>
         * styleType 2：单个广告，styleType 3：一组广告
         */
        private void addAdsModel(ChoiceDynamicBean dynamicBean) {
            // With no ad positions, or after a response that left the list empty, nothing is
            // added.
            if (dynamicBean == null || dynamicBean.positionAds == null || dynamicBean.positionAds.isEmpty()) {
                return;
            }
            if (!mSharesListAdapter.hasItemModel()) {
                return;
            }
            // positionAdsBean.position is 1-based and is converted to a title index. Example:
            // position 3 gives index 2, so the ad goes before the third dynamic's title.
            for (PositionAdsBean positionAdsBean : dynamicBean.positionAds) {
                //position 从1开始，转换为下标
                int index = positionAdsBean.position - 1;
                int styleType = positionAdsBean.styleType;
                // Style 2 uses only the first ad item and style 3 the whole list; other styles are
                // skipped. Both records the same statistic and open the ad by open type.
                if (styleType == 2) {
                    DynamicAdModel dynamicAdModel = new DynamicAdModel(positionAdsBean.adItems.get(0), index == 1, 1) {
                        @Override
                        public void onClickItem(AdsBean adsBean) {
                            UmengStatistics.addStatisticEvent(39001001, 1L, adsBean.id);
                            if (adsBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                            } else if (adsBean.openType == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                            } else if (adsBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                            }
                        }
                    };
                    addAdModelToPosition(dynamicAdModel, index);
                } else if (positionAdsBean.styleType == 3) {
                    DynamicAdModel dynamicAdModel = new DynamicAdModel(positionAdsBean.adItems, index == 1, 1) {
                        @Override
                        public void onClickItem(AdsBean adsBean) {
                            UmengStatistics.addStatisticEvent(39001001, 1L, adsBean.id);
                            if (adsBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                            } else if (adsBean.openType == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                            } else if (adsBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                            }
                        }
                    };
                    addAdModelToPosition(dynamicAdModel, index);
                }
            }
        }

        /**
         * @param position 显示到第该位置，从0开始
         */
        private void addAdModelToPosition(EpoxyModel<?> model, int position) {
            // Counts title models as it walks the list and inserts before the one at the given
            // index. Example: position 0 goes before the first title; a position past the last
            // title adds nothing.
            List<EpoxyModel<?>> loadedModels = getItemModels();
            //插到第position条动态标题之前
            int index = 0;
            for (int count = 0; count < loadedModels.size(); count++) {
                EpoxyModel<?> loadedModel = loadedModels.get(count);
                if (loadedModel instanceof ChoiceDynamicTitleModel) {
                    if (position == index) {
                        insertItemModelBefore(model, loadedModel);
                        return;
                    }
                    index++;
                }
            }
        }

        /**
         * 精选更新数据结构
         */
        private List<EpoxyModel<?>> getDynamicModel(List<DynamicBean> dynamicBeanList) {
            // Each dynamic yields, in order, a title model, then either an article model or a
            // video or single-image model plus an optional vote model, then an info model.
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (int i = 0; i < dynamicBeanList.size(); i++) {
                DynamicBean dynamicBean = dynamicBeanList.get(i);

                //title内容
                ChoiceDynamicTitleModel titleModel = new ChoiceDynamicTitleModel(dynamicBean) {
                    @Override
                    public void onClickShareTitle(DynamicBean bean) {
                        clickContent(bean);
                    }

                    @Override
                    public void onClickUser(DynamicBean bean) {
                        UserSpaceActivity.launch(getActivity(), bean.getUser().uid, bean.getUser());
                        UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 1L);
                    }

                    @Override
                    public void onClickPet(DynamicBean bean) {
                        PetSpaceActivity.launch(getActivity(), bean.getPet().id, bean.getUser().uid, bean.getUser());
                        UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 2L);
                    }

                    @Override
                    public void onClickAttention(DynamicBean bean) {
                        clickFollow(bean);
                        UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 3L);
                    }

                    @Override
                    public void onClickTopicLink(DynamicBean bean, TopicBean topic) {
                        if (topic != null) {
                            TopicDetailActivity.launch(getActivity(), topic.id);
                            UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 8L);
                        }
                    }

                    @Override
                    public boolean isShowContent(DynamicBean dynamic) {
                        // The title shows the text content only when no article is attached,
                        // because the article model shows it instead.
                        return dynamic.getArticleBean() == null ? true : false;
                    }
                };
                models.add(titleModel);

                //主要内容： 文章、图片或者视频
                if (dynamicBean.getArticleBean() != null) {
                    // Article dynamics open the post detail directly on tap rather than going
                    // through clickContent.
                    ArticleModel articleModel = new ArticleModel(dynamicBean, ArticleModel.getLayoutId(true)) {
                        @Override
                        public void onClickContent(DynamicBean bean) {
                            //跳转详情
                            MomentsPostDetailActivity.launch(getActivity(), bean.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean bean) {
                            // Content-area taps can only like; on an already liked item they
                            // report success without a request. Only the info model toggles back
                            // to unliked.
                            if (!bean.isLiked()) {      //喜欢
                                return clickLike(bean);
                            }
                            return true;
                        }
                    };
                    models.add(articleModel);
                } else {
                    // A dynamic that is neither video nor image gets no content model, only title,
                    // optional vote and info.
                    if (dynamicBean.isVideo()) {
                        //视频
                        DynamicSampleVideoModel videoModel = new DynamicSampleVideoModel(getActivity(), dynamicBean,
                                DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Full)) {

                            @Override
                            public void onClickContent(MediaBean bean) {
                                clickContent(bean);
                            }

                            @Override
                            public boolean onClickLike(MediaBean bean) {
                                //喜欢,只处理未like的情况
                                if (!bean.isLiked()) {
                                    return clickLike(bean);
                                }
                                return true;
                            }
                        };
                        models.add(videoModel);
                    } else if (dynamicBean.isImage()) {
                        //单个图片
                        ChoiceSingleImageModel imageModel = new ChoiceSingleImageModel(dynamicBean, true) {
                            @Override
                            public void onClickContent(MediaBean bean) {
                                clickContent(bean);
                            }

                            @Override
                            public boolean onClickLike(MediaBean bean) {
                                // Records action 4 before checking the liked state, so the
                                // statistic is logged even when no request follows.
                                UmengStatistics.addStatisticEvent(getStatisticEventId(bean), 4L);
                                //喜欢,只处理未like的情况
                                if (!bean.isLiked()) {
                                    return clickLike(bean);
                                }
                                return true;
                            }
                        };
                        models.add(imageModel);
                    }
                    //添加话题投票
                    if (dynamicBean.getMomentPostBean() != null && dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                        // Added only for posts with a selected tool. Select type 1 records the
                        // topic and opens its detail; other types do nothing.
                        PostVoteModel postVoteModel = new PostVoteModel(dynamicBean.getMomentPostBean()) {
                            @Override
                            public void onClickContent(int selectType, long topicId) {
                                if (selectType == 1) {
                                    UmengStatistics.addStatisticEvent(39003006, topicId);
                                    TopicDetailActivity.launch(getActivity(), topicId);
                                }
                            }
                        };
                        models.add(postVoteModel);
                    }
                }
                //info view,  like share comment
                ChoiceDynamicInfoModel infoModel = new ChoiceDynamicInfoModel(getActivity(), dynamicBean) {
                    // Footer row for like, share and comments. Its like goes through clickLike in
                    // both directions.
                    @Override
                    public boolean onClickLike(DynamicBean dynamic) {
                        return ChoiceShareListFragment.this.clickLike(dynamic);
                    }

                    @Override
                    public void onClickShareTo(DynamicBean dynamic) {
                        share(dynamic);
                    }

                    @Override
                    public void onClickComment(DynamicBean dynamic) {
                        // Commenting requires passing the visitor and avatar checks; viewing more
                        // comments does not.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        if (dynamic.getDynamicType() == 1) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), dynamic.getId());
                        } else if (dynamic.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), dynamic.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 6L);
                    }

                    @Override
                    public void onClickMoreComment(DynamicBean dynamic) {
                        if (dynamic.getDynamicType() == 1) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), dynamic.getId());
                        } else if (dynamic.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), dynamic.getId());
                        }
                    }

                    @Override
                    public void onClickContent(DynamicBean dynamic) {
                        clickContent(dynamic);
                    }

                };
                models.add(infoModel);
            }
            return models;
        }

        public boolean hasRecommendUsersModel() {
            // True only when the card exists and is still among the adapter's models.
            if (null != choiceRecommendUserModel && hasModel(choiceRecommendUserModel)) {
                return true;
            }
            return false;
        }

        /**
         * 添加推荐关注用户
         */
        private void addRecommendUsers(AttentionsBean attentionsBean) {
            if (choiceRecommendUserModel == null) {
                // Three cases: the first call builds the card and inserts it; a built card no
                // longer in the list gets new data and is reinserted; a card still in the list
                // gets new data and is rebound.
                choiceRecommendUserModel = new ChoiceRecommendUserModel(attentionsBean) {
                    @Override
                    public void onClickChange() {
                        UmengStatistics.addStatisticEvent(38001017, 2L);
                        // Change fetches a new batch only while no feed load is running.
                        if (!isLoadingData) {
                            getRecommendListRequest();
                        }
                    }

                    @Override
                    public void onClickUser(AttentionBean attentionBean) {
                        UmengStatistics.addStatisticEvent(38001017, 1L);
                        UserSpaceActivity.launch(getActivity(), attentionBean.user.uid, attentionBean.user);
                    }

                    @Override
                    public void onClickAttention(AttentionBean attentionBean) {
                        //游客直接返回
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        //未关注则关注，否则取消关注
                        if (!attentionBean.user.isSpecialAttention() && !attentionBean.user.isAttentionOrFriend()) {
                            if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            registController(UserController.getInstance().addFriend(getLoginAccount(), attentionBean.user, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                        } else {
                            registController(UserController.getInstance().delFriend(getLoginAccount(), attentionBean.user, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                        }
                    }
                };
                // Inserted after the first info model, which puts it after the first dynamic. With
                // no info model in the list the card is not inserted.
                for (EpoxyModel<?> model : getItemModels()) {
                    if (model instanceof ChoiceDynamicInfoModel) {
                        mSharesListAdapter.insertItemModelAfter(choiceRecommendUserModel, model);
                        break;
                    }
                }

            } else if (getModelPosition(choiceRecommendUserModel) < 0) {
                // Refills a card that was dropped when the item models were replaced, then puts it
                // back after the first dynamic.
                choiceRecommendUserModel.setup(attentionsBean);
                for (EpoxyModel<?> model : getItemModels()) {
                    if (model instanceof ChoiceDynamicInfoModel) {
                        mSharesListAdapter.insertItemModelAfter(choiceRecommendUserModel, model);
                        break;
                    }
                }
            } else {
                // The card is still shown, so new data and a rebind are enough.
                choiceRecommendUserModel.setup(attentionsBean);
                notifyModel(choiceRecommendUserModel);
            }

        }

        private void stopRotateView() {
            // Safe to call before the card exists; it only stops the change button's rotation.
            if (null != choiceRecommendUserModel) {
                choiceRecommendUserModel.stopRotateView();
            }
        }

        private void startScrollView() {
            // Resumes the carousel's automatic paging.
            if (choiceDynamicAdModel != null) {
                choiceDynamicAdModel.startScrollView();
            }
        }

        private void stopScrollView() {
            // Pauses the carousel's automatic paging while the page is hidden.
            if (choiceDynamicAdModel != null) {
                choiceDynamicAdModel.stopScrollView();
            }
        }

    }
}
