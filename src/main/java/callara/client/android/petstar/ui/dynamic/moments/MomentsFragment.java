/*
 * Shows a pull-to-refresh feed of moment posts headed by a banner-and-circles header, built from
 * three server requests that run one after another. A load starts with the adverts request, whose
 * result is kept in a field; when it finishes or fails, the circle list is fetched and merged with
 * those adverts into the header, and when that finishes or fails, the recommended posts are
 * fetched and turned into list models. The inner adapter turns each post into a fixed run of
 * models, places position adverts between posts and counts newly arrived posts after a pull
 * refresh. Event-bus subscribers registered after creation patch like, review, delete and author
 * changes into models already on screen.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentAdModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.RefreshModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainActivity;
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
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.DynamicRefreshAnimView;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment shown as one titled page of a parent container; the adapter, head model and loading
 * flags are shared between the fragment's request callbacks and the inner adapter.
 */
public class MomentsFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mRecyclerView;
    private MomentAdapter mMomentAdapter;

    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * True from the start of the posts request until it completes or fails; onSafeCheckData reads
     * it so a check during a load does not start a second chain.
     */
    private boolean isLoadingData;
    /**
     * Set by CheckDataEvent so that the next data check reloads even when the list already has
     * content; cleared at the end of each onSafeCheckData that gets past the visibility check.
     */
    private boolean isNeedForceRefreshData;
    /**
     * Header model created lazily by the adapter on the first circle result; the fragment reads it
     * for the guide tip and for post-count updates, and events that need the header return early
     * while it is null.
     */
    private MomentHeadModel mHeadModel;

    private DynamicRefreshAnimView mDynamicRefreshAnimView;

    /**
     * Raised only by a user pull and read by the posts callback to decide whether to count new
     * posts; the posts request resets it when it completes or fails, so it covers a single load.
     */
    private boolean isPullRefresh = false;

    public static MomentsFragment newInstance() {
        return new MomentsFragment();
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The skin module's record flag is raised before inflation and lowered in
        // onSafeViewCreated after createSkinView, so these two callbacks must run in this order
        // for the inflated views to be handled by the skin module.
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_moments, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initView(view);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean firstCall) {
        super.onSafeVisibilityChanged(isVisibleToUser, firstCall);
        if (isVisibleToUser) {
            // Each time the page becomes visible the data check runs, which may start a load when
            // the list is empty or a refresh was requested.
            checkData();

            if (mHeadModel != null) {
                // The guide tip stays visible until the stored flag is set to true, which happens
                // in the header's onClickMore handler.
                LocalPreferencesHelper preferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "common");
                boolean isShowGuideTip = preferencesHelper.getBoolean("isShowMonentFragmentGuideTip");
                mHeadModel.setGuideTipView(!isShowGuideTip);
            }
        } else {
            // Leaving the page deactivates every auto-playing video so none keeps playing off
            // screen.
            stopPlayVideo();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registration here is paired with the unregister call in onSafeRelease; the subscriber
        // methods below receive nothing outside that span.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads happen only while the page is visible; an invisible check returns before the force
        // flag is cleared, so a pending forced refresh survives until the page is shown.
        if (!isVisibleToUser()) {
            return;
        }
        // Loads when a refresh was forced, or when nothing is loading and the adapter holds no
        // models. The cache argument is true only for an empty list, so a first load can show
        // cached data and a loading model, while a forced reload of a filled list skips the cache.
        if (isNeedForceRefreshData ||
                (isVisibleToUser() && !isLoadingData && mMomentAdapter != null && !mMomentAdapter.hasModels())) {
            loadAdvertsData(!mMomentAdapter.hasModels());
        }

        isNeedForceRefreshData = false;
    }

    /**
     * Scrolls to the top and puts the pull view into its refreshing state; the refresh model in
     * the list calls this when tapped.
     */
    public void refreshData(){
        //滚动至首部
        if(mRecyclerView != null){
            mRecyclerView.scrollToPosition(0);
        }
        //更新帖子列表
        if(mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing();
        }

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the like request and all three steps of the load chain, so no callback touches
        // the views after release.
        cancelController(mLastLikeController);
        cancelController(mGetAdsDataController);
        cancelController(mGetCircleListController);
        cancelController(mGetPostsListController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView(View view) {
        // setup RecyclerView
        mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A divider is drawn after each view of the post info layout, and every post ends with
        // exactly one info model, so each post gets one divider.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, models that asked for a payload update are refreshed and
                // the auto-play calculator picks videos to play; while scrolling it is only told
                // that the list is moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mMomentAdapter != null) {
                        mMomentAdapter.payLoadDisplayModel();
                    }
                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                        mAutoPlayCalculator.idle();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.scrolling();
                }
            }
        });

        mMomentAdapter = new MomentAdapter();
        mRecyclerView.setAdapter(mMomentAdapter);
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        // setup PullToRefreshView
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag must be set before the chain starts because the posts callback reads it
                // to count new posts; passing false skips cached data for a manual pull.
                isPullRefresh = true;
                loadAdvertsData(false);
                UmengStatistics.addStatisticEvent(40003013);
            }
        });

        mDynamicRefreshAnimView = (DynamicRefreshAnimView) view.findViewById(R.id.refresh_anim_View);
    }

    /**
     * Adverts from the latest adverts response, cached or fresh; the circle callbacks pass them to
     * the header, so they must be stored before the circle request starts, which the chain order
     * ensures.
     */
    private List<AdBean> mAdBeans;

    private Controller mGetAdsDataController;
    private void loadAdvertsData(final boolean isNeedCache) {
        // Cancelling the previous adverts request first means only one load chain runs at a time
        // from this entry point.
        cancelController(mGetAdsDataController);
        mGetAdsDataController = BusinessControllers.getInstance().getAdverts(getLoginAccount(), isNeedCache, false, 12, new Listener<AdListBean>(){
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading model is shown only for an initial or empty-list load; pull
                // refreshes keep the current list on screen.
                if (isNeedCache) {
                    mMomentAdapter.setupLoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, AdListBean data) {
                if (getActivity() == null) {
                    return;
                }
                // A later fresh response in onNext overwrites the cached adverts.
                mAdBeans = data.ads;
            }

            @Override
            public void onNext(Controller controller, AdListBean data) {
                if (getActivity() == null) {
                    return;
                }
                mAdBeans = data.ads;
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // Both completion and failure continue to the circle request, so an adverts
                // failure still lets the header and posts load, just with whatever adverts were
                // stored before.
                loadCircleData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                loadCircleData(isNeedCache);
            }
        });
        registController(mGetAdsDataController);
    }

    private Controller mGetCircleListController;
    private void loadCircleData(final boolean isNeedCache) {
        cancelController(mGetCircleListController);
        mGetCircleListController = MomentsController.getInstance().getMomentsHomePageList(getLoginAccount(), isNeedCache, new Listener<MomentsMainCirclesBean>(){
            @Override
            public void onCacheComplete(Controller controller, MomentsMainCirclesBean data) {
                if (getActivity() == null) {
                    return;
                }
                // Cached circles build the header and the loading model is shown again below it
                // while fresh data is fetched.
                mMomentAdapter.setupHeadModel(mAdBeans, data);
                mMomentAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, MomentsMainCirclesBean data) {
                if (getActivity() == null) {
                    return;
                }
                mMomentAdapter.setupHeadModel(mAdBeans, data);
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // Completion and failure both move on to the posts request with the same cache
                // choice, so a circle failure does not block the post list.
                getRecommendPostsList(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                getRecommendPostsList(isNeedCache);
            }
        });
        registController(mGetCircleListController);
    }

    private Controller mGetPostsListController;
    private void getRecommendPostsList(final boolean isNeedCache) {
        cancelController(mGetPostsListController);
        mGetPostsListController = MomentsController.getInstance().getChoiceMomentsPostsList(getLoginAccount(), isNeedCache, new Listener<GetMomentListBean>(){
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (getActivity() == null) {
                    return;
                }
                // Marks a load in progress so onSafeCheckData does not start another chain until
                // this request ends.
                isLoadingData = true;
            }

            @Override
            public void onCacheComplete(Controller controller, GetMomentListBean data) {
                super.onCacheComplete(controller, data);
                if (getActivity() == null) {
                    return;
                }
                // Empty or missing post lists leave the current models untouched, so a blank
                // response does not wipe the visible feed.
                if (data != null && data.posts != null && !data.posts.isEmpty()) {
                    // Cached posts are never counted as new; only the fresh result of a pull
                    // refresh passes the flag through.
                    mMomentAdapter.setPostModel(data, false);
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentListBean data) {
                super.onNext(controller, data);
                if (getActivity() == null) {
                    return;
                }
                if (data != null && data.posts != null && !data.posts.isEmpty()) {
                    mMomentAdapter.setPostModel(data, isPullRefresh);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                if (getActivity() == null) {
                    return;
                }
                // Both flags are reset here and in onError, so whichever way the request ends the
                // next check and the next pull start from a clean state.
                isPullRefresh = false;
                isLoadingData = false;

                mPullToRefreshView.setRefreshComplete();
                // The footer shows the already-read message, as this feed has no paging and the
                // whole list arrives in one response.
                mMomentAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moment_data_already_read_tip));

                // The 300 ms delay lets the list lay out the new models before payload refreshes
                // and auto-play look at which items are on screen.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMomentAdapter.payLoadDisplayModel();
                        if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.idle();
                        }
                    }
                }, 300);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                if (getActivity() == null) {
                    return;
                }

                isPullRefresh = false;
                isLoadingData = false;
                mPullToRefreshView.setRefreshFail();
                // With no post models the failure is shown in the list, using the server detail
                // when present or two default strings otherwise; with posts already shown only a
                // toast appears and the old list stays.
                if (!mMomentAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mMomentAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mMomentAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail),
                                PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        });
        registController(mGetPostsListController);
    }

    private void showUpdateCountView(int updatePostCount) {
        // The count animation runs only for a positive count; zero or negative counts show
        // nothing.
        if (updatePostCount > 0) {
            mDynamicRefreshAnimView.start(updatePostCount);
        }
    }

    /**
     * Holds the most recent like or unlike request; each new click cancels it, so only the last
     * toggle stays in flight.
     */
    private Controller mLastLikeController;
    /**
     * Picks the statistic id from whether the item carries an article: one id for plain posts,
     * another for article posts, and 0 when the item is null. The second argument at each call
     * site tells which action was taken.
     */
    private int getStasticEventId(MediaBean item) {
        int stasticEventId = 0;
        if (item != null) {
            if (item.getArticleBean() == null) {
                stasticEventId = 38003003;
            } else {
                stasticEventId = 40003003;
            }
        }
        return stasticEventId;
    }
    /**
     * Returns false without sending anything for a null item or when a visitor or avatar check
     * intercepts the click; otherwise sends like or unlike depending on the current state and
     * returns true. The list itself is not changed here; like counts are adjusted when a
     * DynamicLikeChangeEvent reaches updateInfoModelLikeState.
     */
    private boolean clickLike(MediaBean item) {
        if (item == null) {
            return false;
        }
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        cancelController(mLastLikeController);
        if (item.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), item.getId(), item.getDynamicType(), null);
            registController(mLastLikeController);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), item.getId(), item.getDynamicType(), null);
            registController(mLastLikeController);
        }
        UmengStatistics.addStatisticEvent(getStasticEventId(item), 4L);
        return true;
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.channel);
    }

    public void jumpToListHead() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    public void onSkinChange() {
        if(mRecyclerView != null && mMomentAdapter != null) {
            mMomentAdapter.notifyDataSetChanged();
        }
    }

    private void showDeletePostDialog(final MomentPostBean model) {
        // The delete request is sent only from the confirm button; the dialog has no cancel
        // callback and the list is not changed here, so removal relies on a DynamicDeleteEvent
        // reaching removePost.
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title),
                PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (model != null) {
                    registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id,
                            model.topics, null));
                    UmengStatistics.addStatisticEvent(getStasticEventId(model), 11L);
                }
            }
        }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        // The force flag is set even when the page is hidden, so the reload happens on the next
        // visible check instead of being lost.
        isNeedForceRefreshData = true;
        if (getActivity() == null || !isVisibleToUser()) {
            return;
        }
        checkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }

        // Finds the circle the post was published to among the user's own circles and adds one to
        // its post count, then rebuilds the header; only the first matching circle is changed, and
        // nothing happens when the user has no circles.
        if (mHeadModel != null){
            MomentsMainCirclesBean circlesBean = mHeadModel.getCirclesBean();
            if (circlesBean == null || circlesBean.myCircles == null
                    || circlesBean.myCircles.isEmpty()) {
                return;
            }
            for (int i = 0; i < circlesBean.myCircles.size(); i ++) {
                MomentMineBean mineBean = circlesBean.myCircles.get(i);
                if (mineBean.circle.id == event.momentsId) {
                    mineBean.postCount ++;
                    mHeadModel.setup(circlesBean);
                    break;
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        if (mHeadModel == null) {
            return;
        }
        // Only dynamic type 2 is handled here; any other type returns without touching the list.
        switch (event.dynamicType) {
            case 2:
                break;
            default:
                return;
        }
        mMomentAdapter.removePost(event.targetId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        // The adapter updates the counter of the first matching info model and also writes the
        // changed post back through the moments controller.
        mMomentAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicInfoChangeEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        // As with deletes, only type 2 dynamics are copied into the list.
        switch (event.dynamic.getDynamicType()) {
            case 2:
                break;
            default:
                return;
        }
        mMomentAdapter.updateInfoModel(event.dynamic.getMomentPostBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OtherUserInfoChangeEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        // Every post by that user gets the new user data, not just the first one.
        mMomentAdapter.updateTitleModel(event.user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        // A reply and a top-level review both add one to the post's review count; the delete
        // events below subtract the number they carry.
        mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, false, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, false, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        // This delete event carries its own count, for example 3 when a review with replies is
        // removed, while a single reply delete always subtracts 1.
        mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, true, event.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null) {
            return;
        }
        mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, true, 1);
    }


    /**
     * Epoxy adapter whose item list holds, for each post, a title model, an optional media model,
     * an optional vote model and one info model, plus inserted advert and refresh models; a header
     * model sits above and a loading or load-more model below.
     */
    private class MomentAdapter extends YCEpoxyAdapter {

        private RefreshModel mRefreshModel;
        /**
         * Copy of the posts from the last setPostModel call; replaced on each new result and
         * emptied whenever the item models are cleared.
         */
        private List<MomentPostBean> postBeans = new ArrayList<>();

        private MomentAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    // Tapping the failure item restarts the full chain without the cache, as a
                    // pull refresh would but without setting the pull flag, so no new-post count
                    // is shown.
                    loadAdvertsData(false);
                }
            }, new LoadMoreModel());
        }

        private void setupHeadModel(List<AdBean> adBeans, MomentsMainCirclesBean circlesBean) {
            // An existing header is updated in place and redrawn; otherwise a header with its
            // click handlers is created once and added, so repeated results never stack headers.
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(adBeans, circlesBean);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new MomentHeadModel() {
                    @Override
                    public void onClickAdView(AdBean adsBean) {
                        if (adsBean != null) {
                            // Visitors are stopped before any statistics are sent, so blocked
                            // clicks are not counted.
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            Map<String, Object> info0 = new ArrayMap<>();
                            info0.put("place", adsBean.placeType);
                            info0.put("bannerId", adsBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", info0));

                            Map<String, Object> info = new ArrayMap<>();
                            info.put("bannerId", String.valueOf(adsBean.id));
                            info.put("openType", String.valueOf(adsBean.openType));
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003002, info));

                            // Open type 1 opens the link in the in-app web view, 2 passes it to
                            // the command handlers, 3 opens it outside the app; any other value
                            // only records the statistics.
                            if (adsBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, adsBean.content);
                            } else if (adsBean.openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(adsBean.redirectUrl);
                            } else if (adsBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(MomentMineBean item) {
                        if (item != null && item.circle != null) {
                            // Circle type 1 opens that circle's detail, types 2 and 3 open the
                            // adopt and mate screens, type 4 opens the magazine list, and other
                            // types do nothing.
                            if (item.circle.circleType == 1) {
                                MomentsDetailActivity.launch(getActivity(), item.circle.id);
                            } else if (item.circle.circleType == 2) {
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003008);
                            } else if (item.circle.circleType == 3) {
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003009);
                            } else if (item.circle.circleType == 4) {
                                MagazineListActivity.launch(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onClickMore() {
                        MomentsListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(37003001);

                        LocalPreferencesHelper preferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "common");
                        boolean isShowGuideTip = preferencesHelper.getBoolean("isShowMonentFragmentGuideTip");
                        // Writing the flag once hides the guide tip on later visits, as
                        // onSafeVisibilityChanged reads the same key.
                        if (!isShowGuideTip) {
                            preferencesHelper.saveOrUpdate("isShowMonentFragmentGuideTip", true);
                        }
                    }
                };
                addHeaderModel(mHeadModel);
                mHeadModel.setup(adBeans, circlesBean);
            }
        }

        private void setPostModel(GetMomentListBean data, boolean isPullRefresh) {
            // oldModels is obtained before the item models are cleared; the pull-refresh count
            // below compares the new post ids against it.
            List<EpoxyModel<?>> oldModels = getItemModels();

            List<EpoxyModel<?>> newModels = getPostModels(data.posts);
            clearAllItemModel();
            addItemModels(newModels);
            // The bean list is copied so later changes to the response list do not alter
            // postBeans.
            postBeans = new ArrayList<>(data.posts);

            // 当前帖子列表中之前刷新位置到最新一条最新或置顶帖子前，刷新新的帖子数量
            if (isPullRefresh) {
                // Walks the new title models in order, skipping inserted and top posts, and counts
                // posts until one whose id was in the old list is met. Example: new order X (top),
                // Y, Z, A with A shown before gives Y and Z counted, so the count is 2 and
                // findModel is A's new title model.
                int updatePostCount = 0;
                EpoxyModel<?> findModel = null;
                for (int i = 0; i < newModels.size(); i++) {
                    EpoxyModel<?> itemModel = newModels.get(i);
                    if (itemModel instanceof MomentPostTitleModel) {
                        MomentPostTitleModel titleModel = (MomentPostTitleModel) itemModel;
                        // 插入或置顶的帖子不计数
                        if (titleModel.getData().getInsertPosition() > 0 || titleModel.getData().isTop()) {
                            continue;
                        }

                        // 查找之前刷新位置，是否移除
                        for (EpoxyModel<?> oldItemModel : oldModels) {
                            if (oldItemModel instanceof MomentPostTitleModel) {
                                MomentPostTitleModel oldTitleModel = (MomentPostTitleModel) oldItemModel;
                                if (oldTitleModel.getData().getId() == titleModel.getData().getId()) {
                                    findModel = itemModel;
                                    break;
                                }
                            }
                        }
                        if (findModel == null) {
                            updatePostCount++;
                        }
                    }
                    // Stops at the first already-seen post; posts after it are not counted even if
                    // they are new.
                    if (findModel != null) {
                        break;
                    }
                }
                // The refresh model is created once and reused; on later pulls it is removed and
                // re-inserted before the first already-seen post, and only when at least one new
                // post precedes it. With no overlap, findModel stays null, so no marker is placed
                // although the animation still shows the count.
                if (mRefreshModel == null) {
                    mRefreshModel = new RefreshModel() {
                        @Override
                        public void onClickItem() {
                            refreshData();
                        }
                    };
                    if(findModel != null && updatePostCount > 0){
                        insertItemModelBefore(mRefreshModel,findModel);
                    }
                } else {
                    removeModel(mRefreshModel);
                    if(findModel != null && updatePostCount > 0){
                        insertItemModelBefore(mRefreshModel, findModel);
                    }
                }

                showUpdateCountView(updatePostCount);
            }

            // Adverts are placed after the post models are in the list because their positions are
            // counted by info models; the first-post label is set last so it sees the final order.
            addAdsModel(data);
            showFirstItemLabel();
        }

        /**
         * Exactly the first title model in the list gets the label and every other one has it
         * turned off, so a post that moves down after a refresh loses a label it had before.
         */
        private void showFirstItemLabel() {
            List<EpoxyModel<?>> itemModels = getItemModels();
            boolean showLabel = false;
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> itemModel = itemModels.get(i);
                if (itemModel instanceof MomentPostTitleModel) {
                    if (!showLabel) {
                        showLabel = true;
                        ((MomentPostTitleModel) itemModel).setupShowLabel(true);
                        notifyModel(itemModel);
                    } else {
                        ((MomentPostTitleModel) itemModel).setupShowLabel(false);
                        notifyModel(itemModel);
                    }
                }
            }
        }

        private void addAdsModel(GetMomentListBean data) {
            if (data == null || data.positionAds == null || data.positionAds.isEmpty()) {
                return;
            }
            for (PositionAdsBean positionAdsBean : data.positionAds) {
                // Positions arrive 1-based and are turned into a 0-based post index; an advert at
                // position 1 gets the divider flag. Style 2 shows only the first ad item, style 3
                // shows the whole list, and other styles are skipped.
                int postionI = positionAdsBean.position - 1;
                boolean isDivider = postionI == 0;
                if (positionAdsBean.styleType == 2) {
                    MomentAdModel momentAdModel = new MomentAdModel(positionAdsBean.adItems.get(0), isDivider) {
                        @Override
                        public void onClickItem(AdsBean adsBean) {
                            if (adsBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                            } else if (adsBean.openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(adsBean.redirectUrl);
                            } else if (adsBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                            }
                            // Both advert styles open links the same way as the header banners but
                            // with an empty second argument for type 1, then record the click with
                            // the ad id.
                            UmengStatistics.addStatisticEvent(39001001, 2L, adsBean.id);
                        }
                    };
                    addAdModelToPosition(momentAdModel, postionI);
                } else if (positionAdsBean.styleType == 3) {
                    MomentAdModel momentAdModel = new MomentAdModel(positionAdsBean.adItems, isDivider) {
                        @Override
                        public void onClickItem(AdsBean adsBean) {
                            if (adsBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                            } else if (adsBean.openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(adsBean.redirectUrl);
                            } else if (adsBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                            }
                            UmengStatistics.addStatisticEvent(39001001, 2L, adsBean.id);
                        }
                    };
                    addAdModelToPosition(momentAdModel, postionI);
                }
            }
        }

        /**
         * Counts info models, which close each post, and inserts the advert after the one with the
         * given 0-based index. Example: position 3 gives index 2, so the advert follows the third
         * post. With fewer posts nothing is inserted; adverts are not info models, so several
         * insertions do not shift each other's counts.
         */
        private  void addAdModelToPosition(EpoxyModel<?> momentAdModel, int position) {
            List<EpoxyModel<?>> itemModels = getItemModels();
            int postionI = 0;
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> itemModel = itemModels.get(i);
                if (itemModel instanceof MomentPostInfoModel) {
                    if (position == postionI) {
                        insertItemModelAfter(momentAdModel, itemModels.get(i));
                        break;
                    }
                    postionI ++;
                }
            }
        }

        private List<EpoxyModel<?>> getPostModels(List<MomentPostBean> moments) {
            List<EpoxyModel<?>> momentListModels = new ArrayList<>();
            for (int i = 0; i < moments.size(); i ++) {

                final MomentPostBean momentPostBean = moments.get(i);

                // The title model comes first for every post, so removal, user updates and the
                // first-post label can find each post by it.
                momentListModels.add(new MomentPostTitleModel(momentPostBean) {

                    @Override
                    public void onClickUser() {
                        if (momentPostBean.user != null) {
                            UserSpaceActivity.launch(getActivity(), momentPostBean.user.uid, momentPostBean.user);
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 1L);
                        }
                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicBean) {
                        if (topicBean != null) {
                            TopicDetailActivity.launch(getActivity(), topicBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 9L);
                        }
                    }

                    @Override
                    public void onClickContent(MomentPostBean itemData) {
                        if (itemData != null) {
                            // Open types 1 to 3 treat the post as a link in the same way as
                            // adverts; any other type opens the post detail screen.
                            if (itemData.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), itemData.getRedirectUrl(), itemData.getContent());
                            } else if (itemData.getOpenType() == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(itemData.getRedirectUrl());
                            } else if (itemData.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), itemData.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), itemData.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(itemData), 8L);
                        }
                    }

                    @Override
                    public boolean isShowContent() {
                        // Article posts hide the title's text because the article model below
                        // shows the content.
                        return momentPostBean.getArticleBean() == null;
                    }

                    @Override
                    public boolean isSortReplyTime() {
                        return true;
                    }

                    @Override
                    public boolean isShowTime() {
                        return false;
                    }
                });

                // At most one media model is added: an article model wins over video, and the
                // image model needs both the image flag and at least one image; a post with none
                // of these gets only title, optional vote and info models.
                if (momentPostBean.getArticleBean() != null) {
                    ArticleModel articleModel = new ArticleModel(momentPostBean, ArticleModel.getLayoutId(false)) {

                        @Override
                        public void onClickContent(DynamicBean itemData) {
                            MomentsPostDetailActivity.launch(getActivity(), itemData.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean itemData) {
                            // Media models only send a like when the item is not yet liked;
                            // tapping an already liked item returns true without unliking, unlike
                            // the info model, which toggles.
                            if (!itemData.isLiked()) {
                                return clickLike(itemData);
                            }
                            return true;
                        }
                    };
                    momentListModels.add(articleModel);
                } else if (momentPostBean.isVideo()) {
                    DynamicSampleVideoModel videoModel = new DynamicSampleVideoModel(getActivity(), momentPostBean, false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                        @Override
                        public void onClickContent(MediaBean itemData) {
                            // Type 1 opens the share detail and type 2 the moment post detail;
                            // other types record only the statistic.
                            if (itemData.getDynamicType() == 1) {
                                ShareDetailActivity.launch(getActivity(), itemData.getId());
                            } else if (itemData.getDynamicType() == 2) {
                                MomentsPostDetailActivity.launch(getActivity(), itemData.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                        }

                        @Override
                        public boolean onClickLike(MediaBean itemData) {
                            if (!itemData.isLiked()) {
                                return clickLike(itemData);
                            }
                            return true;
                        }
                    };
                    momentListModels.add(videoModel);
                } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                    DynamicMultiImageModel multiImageModel = new DynamicMultiImageModel(momentPostBean, DynamicMultiImageModel.getDynamicListLayoutId(momentPostBean.getImageCount())) {

                        @Override
                        public void onClickImage(MediaBean itemData, int currentItem) {
                            if (itemData.isImage() && itemData.hasImage()) {
                                ShowImagesActivity.launchToPositionWithWatermark(getActivity(), itemData.getImageUrls(),
                                        currentItem, itemData.getUser().nickName);
                                UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 12L);
                            }
                        }

                        @Override
                        public void onClickContent(MediaBean itemData) {
                            // Image content clicks are handled only for type 2 posts; any other
                            // type does nothing.
                            if (itemData != null && itemData.getDynamicType() == 2) {
                                if (itemData.getOpenType() == 1) {
                                    PublicWebViewActivity.launch(getActivity(), itemData.getRedirectUrl(), itemData.getContent());
                                } else if (itemData.getOpenType() == 2) {
                                    DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                    handlers.executeCommand(itemData.getRedirectUrl());
                                } else if (itemData.getOpenType() == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), itemData.getRedirectUrl());
                                } else {
                                    MomentsPostDetailActivity.launch(getActivity(), itemData.getId());
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                            }
                        }

                        @Override
                        public boolean onClickLike(MediaBean itemData) {
                            if (!itemData.isLiked()) {
                                return clickLike(itemData);
                            }
                            return true;
                        }
                    };
                    momentListModels.add(multiImageModel);
                }

                // A vote model is added only when the post carries a selected tool; its click
                // opens a topic detail only for select type 1.
                if (momentPostBean.getSelectedToolBean() != null) {
                    PostVoteModel postVoteModel = new PostVoteModel(momentPostBean) {
                        @Override
                        public void onClickContent(int selectType, long selectId) {
                            if (selectType == 1) {
                                TopicDetailActivity.launch(getActivity(), selectId);
                                UmengStatistics.addStatisticEvent(39003008, selectId);
                            }
                        }
                    };
                    momentListModels.add(postVoteModel);
                }

                // The info model closes every post's run of models; item dividers, advert
                // positions and the like and review updates all rely on there being exactly one
                // per post.
                MomentPostInfoModel infoModel = new MomentPostInfoModel(momentPostBean, true, false) {

                    @Override
                    public void onClickContent() {
                        // Link posts with open types 1, 2 or 3 do not open the detail screen from
                        // the info bar; only other types do.
                        if((momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3) ){
                            MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                        }
                    }

                    @Override
                    public void onClickCircle() {
                        UmengStatistics.addStatisticEvent(3021021);
                        if (momentPostBean.circle != null) {
                            if (momentPostBean.circle.circleType == 1) {
                                MomentsDetailActivity.launch(getActivity(), momentPostBean.circle.id, momentPostBean.circle);
                            } else  if (momentPostBean.circle.circleType == 2) {
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003008);
                            } else  if (momentPostBean.circle.circleType == 3) {
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003009);
                            } else  if (momentPostBean.circle.circleType == 4) {
                                MagazineListActivity.launch(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onClickLike() {
                        // Unlike the media models, this calls clickLike in both states, so it
                        // toggles the like.
                        clickLike(momentPostBean);
                    }

                    @Override
                    public void onClickReview() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 6L);
                        // The review statistic is recorded for every post, but only non-link posts
                        // open the detail screen at the comment position.
                        if ((momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3)) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.id);
                        }
                    }

                    @Override
                    public void onClickDelete() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 10L);
                        showDeletePostDialog(momentPostBean);
                    }

                    @Override
                    public boolean isShowDeleteBtn() {
                        return true;
                    }
                };
                momentListModels.add(infoModel);
            }
            return momentListModels;
        }

        private int getPostsCount() {
            return postBeans.size();
        }

        private List<MomentPostBean> getPosts() {
            // Returns a copy, so callers cannot change the adapter's own list.
            return new ArrayList<>(postBeans);
        }

        @Override
        public void clearAllItemModel() {
            super.clearAllItemModel();
            // postBeans is cleared together with the models so the two never hold different
            // content.
            postBeans.clear();
        }

        private void payLoadDisplayModel() {
            List<EpoxyModel<?>> itemModels =  getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof IYCModel) {
                    IYCModel iycModel = (IYCModel) model;
                    // Only models that ask for it get the empty payload refresh; others keep their
                    // current binding.
                    if (iycModel.needPayload()) {
                        notifyModel(model, "");
                    }
                }
            }
        }

        private void removePost(long targetId) {
            List<EpoxyModel<?>> itemModels =  getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof IYCModel) {
                    IYCModel iycModel = (IYCModel) model;
                    // Each IYCModel's data is cast to MediaBean, so every model type in the item
                    // list must carry MediaBean data. All models whose id matches are removed,
                    // which drops a post's title, media and info models together.
                    MediaBean mediaBean = (MediaBean) iycModel.getData();
                    if (mediaBean.getId() == targetId) {
                        removeModel(model);
                    }
                }
            }
        }

        private void updateInfoModelLikeState(long momentPostId, boolean isLiked) {
            List<EpoxyModel<?>> itemModels =  getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel infoModel = (MomentPostInfoModel) model;
                    MomentPostBean itemData = infoModel.getData();
                    if (itemData != null && itemData.id == momentPostId) {
                        // A like adds one; an unlike subtracts one but never drops below zero, so
                        // a count of 0 stays 0. Only the first info model with that id is changed,
                        // and the changed post is then stored through the moments controller.
                        if (isLiked) {
                            itemData.isLike = 1;
                            itemData.likeNum = itemData.likeNum + 1;
                        } else {
                            itemData.isLike = 0;
                            itemData.likeNum = Math.max(0, itemData.likeNum - 1);
                        }
                        notifyModel(model);
                        MomentsController.getInstance().updateChoiceMomentsPost(getLoginAccount(), itemData, null);
                        break;
                    }
                }
            }
        }

        private void updateInfoModel(MomentPostBean momentPostBean) {
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel infoModel = (MomentPostInfoModel) model;
                    MomentPostBean data = infoModel.getData();
                    if (data != null && data.id == momentPostBean.id) {
                        // The info model is rebound to the new bean and only the first match is
                        // updated; the title and media models of the same post keep their old
                        // data.
                        infoModel.setup(momentPostBean);
                        notifyModel(model);
                        break;
                    }
                }
            }
        }

        private void updateTitleModel(UserBean otherUserInfo) {
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentPostTitleModel) {
                    MomentPostTitleModel infoModel = (MomentPostTitleModel) model;
                    MomentPostBean itemData = infoModel.getData();
                    // Matches by user id and replaces the user on every matching title model,
                    // without stopping at the first.
                    if (itemData != null && itemData.user != null && itemData.user.uid == otherUserInfo.uid) {
                        itemData.user = otherUserInfo;
                        notifyModel(model);
                    }
                }
            }
        }

        private void updateInfoModelReviewCountState(long momentPostId, boolean isDelete, int deleteCount) {
            List<EpoxyModel<?>> itemModels =  getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel infoModel = (MomentPostInfoModel) model;
                    MomentPostBean itemData = infoModel.getData();
                    if (itemData != null && itemData.getId() == momentPostId) {
                        // Deletes subtract the given count and stop at zero, so a count of 2 minus
                        // 5 becomes 0; additions always add exactly one, whatever count is passed.
                        // The changed post is then saved through the moments controller and only
                        // the first match is updated.
                        if(isDelete) {
                            itemData.reviewCount = Math.max(0,itemData.reviewCount - deleteCount);
                        } else {
                            itemData.reviewCount = itemData.reviewCount + 1;
                        }
                        notifyModel(model);
                        MomentsController.getInstance().updateChoiceMomentsPost(getLoginAccount(), itemData, null);
                        break;
                    }
                }
            }
        }

    }
}
