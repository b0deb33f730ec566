/*
 * Shows one community post in a detail screen: it fetches the post, builds a header of Epoxy
 * models for its title, article or media, vote, tags, info bar and recommendations, then pages the
 * post's reviews in beneath them through a PageDataLoader. Loading runs in a fixed order:
 * loadMomentsPostBean fetches the detail, its onComplete starts the first review page, and the
 * review listener's onComplete then acts on the launch extras (reply to a user, scroll to the
 * reviews, or open the keyboard). One shared PictureCommentInputBar posts reviews and replies, and
 * its target is switched by swapping in a new CustomPictureCommentInputBarChangeListener. EventBus
 * events keep mMomentPostBean and the review rows in step with likes, follows, notes and review
 * changes made elsewhere.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleInfoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.MomentsArticleWebModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostDetailTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostRecommendModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostReviewModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.input.PictureCommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance per post id: getActivityKey returns the post id as a string, and every static
 * launch method uses it to find an instance already in the stack and return to it rather than open
 * a second one for the same post.
 */
public class MomentsPostDetailActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private PostReviewAdapter mPostReviewAdapter;

    /**
     * Read from the "momentsPostId" extra; a value of 0 or below finishes the screen in
     * onSafeCreate before any view is built, so every other method can assume a positive id.
     */
    private long mMomentsPostId;
    private RecyclerView mRecyclerView;

    /**
     * Each Controller field holds the latest request of one kind so the next request of that kind
     * can cancel it first; all three are cancelled again in onSafeRelease.
     */
    private Controller mLastDetailController;
    private Controller mLastReviewsController;

    private Controller mLastLikeController;

    /**
     * Pages the review list; its load callbacks read mMomentsPostId and isOnlyShowOnwer at call
     * time, so changing the filter flag and then calling loadFirstPageData is enough to refetch
     * with the new filter.
     */
    private PageDataLoader<GetMomentsPostReviewListBean> mReviewsPageDataLoader;

    private PullToRefreshView mPullToRefreshView;
    private PictureCommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Set only from the network result in the detail listener's onNext and from a review-detail
     * result in onSafeActivityResult; a cached detail is shown but not stored here, so this stays
     * null until the network answers and the menu, share and counter updates wait for it.
     */
    private MomentPostBean mMomentPostBean;

    /**
     * Review filter sent to the server as 1 (only the post author's reviews) or 0 (all reviews);
     * flipped only from the action menu.
     */
    private boolean isOnlyShowOnwer = false;
    /**
     * Launch flags that are acted on once, in the review listener's onComplete, and then cleared
     * so later page loads or refreshes do not repeat them.
     */
    private boolean isOpenCommentInputBar;
    private boolean isJumpToComment;
    private boolean isLaunchFromRecommend = false;
    /**
     * Review to reply to, from the "reviewId" extra; -1 when absent, which never matches a loaded
     * review, so the reply then opens without scrolling.
     */
    private long mJumpReviewId;
    private UserBean mCommentUser;

    /**
     * Total review count reported by the server with each page; every review model returns this
     * live value from getReviewCount, so updating it changes what later-bound rows show.
     */
    private int mPostReviewCount;
    private YCPullZoomDecoration mPullZoomDecoration;

    /**
     * Before starting a new screen, looks for an open instance whose key equals this post id; if
     * one exists, closeToTarget returns to it and no Intent is sent. Example: post 42 is already
     * open further down the stack, so launch(activity, 42) brings it back instead of stacking a
     * second copy.
     */
    public static void launch(Activity activity, long postId ) {
        if(activity != null) {
            List<Activity> mTargetActivitys = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (mTargetActivitys != null) {
                for (Activity mTargetActivity : mTargetActivitys) {
                    MomentsPostDetailActivity detailActivity = (MomentsPostDetailActivity) mTargetActivity;
                    if (detailActivity.getActivityKey().equals(String.valueOf(postId))) {
                        ActivitiesHelper.getInstance().closeToTarget(mTargetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", postId));
        }
    }

    /**
     * Same lookup as launch, but the new screen gets "isLaunchFromRecommend", which makes a
     * recommendation tap on that screen finish it after starting the next one, so a chain of
     * recommended posts keeps replacing one screen instead of piling up.
     */
    public static void launchFromRecommend(Activity activity, long postId ) {
        if(activity != null) {
            List<Activity> mTargetActivitys = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (mTargetActivitys != null) {
                for (Activity mTargetActivity : mTargetActivitys) {
                    MomentsPostDetailActivity detailActivity = (MomentsPostDetailActivity) mTargetActivity;
                    if (detailActivity.getActivityKey().equals(String.valueOf(postId))) {
                        ActivitiesHelper.getInstance().closeToTarget(mTargetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", postId)
                    .putExtra("isLaunchFromRecommend",true));
        }
    }

    /**
     * Adds the "comment" extra, which opens the comment keyboard once the first review page has
     * loaded; when an instance for this post is already open, that instance is shown and the extra
     * is not delivered.
     */
    public static void launchToComment(Activity activity, long postId) {
        if(activity != null) {
            List<Activity> mTargetActivitys = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (mTargetActivitys != null) {
                for (Activity mTargetActivity : mTargetActivitys) {
                    MomentsPostDetailActivity detailActivity = (MomentsPostDetailActivity) mTargetActivity;
                    if (detailActivity.getActivityKey().equals(String.valueOf(postId))) {
                        ActivitiesHelper.getInstance().closeToTarget(mTargetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", postId)
                    .putExtra("comment",true));
        }
    }

    /**
     * Adds the "commentPosition" extra, which scrolls the list toward the review area after the
     * first review page has loaded.
     */
    public static void launchToCommentPosition(Activity activity, long postId) {
        if(activity != null) {
            List<Activity> mTargetActivitys = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (mTargetActivitys != null) {
                for (Activity mTargetActivity : mTargetActivitys) {
                    MomentsPostDetailActivity detailActivity = (MomentsPostDetailActivity) mTargetActivity;
                    if (detailActivity.getActivityKey().equals(String.valueOf(postId))) {
                        ActivitiesHelper.getInstance().closeToTarget(mTargetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", postId)
                    .putExtra("commentPosition",true));
        }
    }


    /**
     * 评论帖子内容
     * @param activity
     * @param postId
     * @param commentUser 评论回复用户
     * @param mRepliedCommentId  评论回复评论ID
     */
    public static void launchToCommentUser(Activity activity, long postId, UserBean commentUser, long mRepliedCommentId) {
        // Passes the user to answer and the review id; after reviews load, the input bar is
        // pointed at that review and the keyboard opens. When an open instance for the post is
        // found, the method returns to it and these values are not passed on.
        if(activity != null) {
            List<Activity> mTargetActivitys = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (mTargetActivitys != null) {
                for (Activity mTargetActivity : mTargetActivitys) {
                    MomentsPostDetailActivity detailActivity = (MomentsPostDetailActivity) mTargetActivity;
                    if (detailActivity.getActivityKey().equals(String.valueOf(postId))) {
                        ActivitiesHelper.getInstance().closeToTarget(mTargetActivity);
                        return;
                    }
                }
            }

            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", postId)
                    .putExtra("commentUser", commentUser)
                    .putExtra("reviewId",mRepliedCommentId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra defaults to 0, which the check below turns into an immediate finish.
        mMomentsPostId = getIntent().getLongExtra("momentsPostId", 0);
        isOpenCommentInputBar = getIntent().getBooleanExtra("comment", false);
        isJumpToComment = getIntent().getBooleanExtra("commentPosition",false);
        mJumpReviewId = getIntent().getLongExtra("reviewId",-1);
        mCommentUser = (UserBean) getIntent().getSerializableExtra("commentUser");
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend",false);
        // Returning before setContentView means none of the views or the page loader exist, so the
        // later lifecycle callbacks of this instance must not rely on them.
        if (mMomentsPostId <= 0) {
            finish();
            return;
        }
        // The init order matters: initRecyclerView needs mTitleBar from initTitleBar, and
        // initPageLoader needs both mRecyclerView and mPullToRefreshView, so it must come last.
        setContentView(R.layout.activity_moments_post_detail);
        initTitleBar();
        initView();
        initInputViews();
        initRecyclerView(mTitleBar);
        initPageLoader(mPullToRefreshView);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens after creation and is undone in onSafeRelease; every @Subscribe
        // handler below therefore runs on the main thread only while the screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when the adapter has no models yet, so returning to a screen that already
        // shows the post does not refetch it; true asks the controller for the first-page form of
        // the request.
        if (mPostReviewAdapter == null || !mPostReviewAdapter.hasModels()) {
            loadMomentsPostBean(true);
        }
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mMomentsPostId);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The getter reads mRecyclerView lazily because it is still null here; initRecyclerView
        // assigns it after this method returns.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
        // The more menu stays hidden until the detail's network load completes, since
        // showActionMenu needs mMomentPostBean.
        hideTitleBarRight();
    }

    /**
     * Called from the detail listener's onComplete. For article posts the icon and title are not
     * set here because initPullZoomAffection has already put a gradient drawable on the right
     * view; only the click handler and visibility are applied.
     */
    private void showTitleBarRight() {
        if(mMomentPostBean.getArticleBean() == null) {
            mTitleBar.setRightView(R.drawable.selector_ic_more);
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moment_post_detail_title));
        }
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Visitor accounts are stopped before the menu opens, since every menu entry acts
                // on the account.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                showActionMenu();
            }
        });
        mTitleBar.setRightViewIsVisible();
    }

    /**
     * Clearing the listener as well as hiding the view means a tap during the gone state, or after
     * a failed load, can never open the menu without mMomentPostBean.
     */
    private void hideTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(null);
        mTitleBar.setRightViewIsGone();
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes only the detail; its onComplete then reloads the first review
                // page with force refresh, so one gesture refreshes both parts.
                loadMomentsPostBean(false);
            }
        });
    }

    private void initRecyclerView(final TitleBar titleBar) {
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });
        // Adds a 12 dp gap drawn in skin_bg after rows using either listed layout, inserted at
        // decoration index 1, after the decoration added just above.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), ScreenUtils.dp2px(getContext(), 12), R.color.skin_bg)
                .afterViewType(R.layout.moment_post_info_view, R.layout.moments_detail_recommend_post_item), 1);
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an item animator, the frequent notifyModel calls for counters and follow state
        // rebind rows in place instead of cross-fading them.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mPostReviewAdapter = new PostReviewAdapter();
        mRecyclerView.setAdapter(mPostReviewAdapter);
        // Registers the list itself for the double-tap scroll as well, now that it exists.
        titleBar.setDoubleClickTitleScrollToHeadTop(mRecyclerView);
    }

    private void initPageLoader(PullToRefreshView depositPullToRefreshView) {
        // Guard so a repeated call never builds a second loader over the same list.
        if (mReviewsPageDataLoader != null) {
            return;
        }
        // Page size is 20; the last argument is chosen from the connection type once, at
        // construction, and is not re-evaluated if the network changes later.
        mReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewListBean>(
                mRecyclerView,
                null,
                false,
                20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewListBean> listener, boolean forceRefresh, long lastId, int pageIndex, int pageSize) {
                // Cancelling the previous review request first ensures a stale page can never
                // arrive after a newer one into the shared listener.
                cancelController(mLastReviewsController);
                // lastId comes from the loader and marks where the next page starts; forceRefresh
                // is true when the detail's onComplete requests the first page.
                registController(mLastReviewsController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), forceRefresh, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, lastId, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewListBean> listener, long lastId, int pageIndex, int pageSize) {
                cancelController(mLastReviewsController);
                // Later pages never force a refresh, only the first page does.
                registController(mLastReviewsController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), false, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, lastId, pageSize, listener));
            }
        };
        mReviewsPageDataLoader.setDepositPullToRefreshView(depositPullToRefreshView);
        // Results go to the delegate listener built in getPostReviewListListener, which fills the
        // adapter and decides whether more pages remain.
        mReviewsPageDataLoader.setDelegateLoadListener(getPostReviewListListener());
    }


    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while the keyboard is up; returning true consumes the touch, so
        // tapping outside the bar closes it without the tap reaching the rows below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (PictureCommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The same 500-character limit is checked again in onInputMessage before anything is sent.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has no review bound, so a send posts a new top-level review, and
        // position -1 means no scroll when the bar opens.
        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
        // The bar stays hidden until the detail (cached or network) is available.
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any detail request still running so only the newest result updates the header;
     * firstPage is true on the initial load and false for pull-to-refresh and the retry item.
     */
    private void loadMomentsPostBean(boolean firstPage) {
        cancelController(mLastDetailController);
        registController(mLastDetailController = MomentsController.getInstance().getMomentsPostDetail(getLoginAccount(), firstPage, mMomentsPostId, getMomentPostListener()));
    }

    private Listener<MomentPostBean> getMomentPostListener() {
        return new Listener<MomentPostBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // No cached detail, so the adapter shows its loading model until the network
                // answers.
                mPostReviewAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, MomentPostBean data) {
                // The cached copy's recommendations are discarded so recommendation rows appear
                // only from the network result; mMomentPostBean is not assigned here, which keeps
                // menu and counter code waiting for fresh data.
                data.recommendPostList = null;
                mPostReviewAdapter.addOrUpdateDetailBean(data);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, MomentPostBean data) {
                // Assigned before updating the adapter because the notify helpers and every review
                // model read mMomentPostBean rather than the argument.
                mMomentPostBean = data;
                mPostReviewAdapter.addOrUpdateDetailBean(data);
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the network detail has been applied: shows the bar and menu, starts a
                // video header if there is one, and only then asks for the first review page, so
                // reviews always load after the header exists.
                showCommentInputBar();
                showTitleBarRight();
                mPostReviewAdapter.setActive();
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // The server error code 7102 is handled apart from every other error: the bar and
                // menu are hidden, a message is shown, and the screen finishes 300 ms later so the
                // toast is seen before it closes.
                if (exception instanceof HttpException && exception.getCode() == 7102) {
                    hideCommentInputBar();
                    hideTitleBarRight();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    return;
                }
                // With no network detail, the full-screen failure model is shown, whose retry
                // reloads the detail; once a detail exists, the error becomes a toast, or just
                // re-shows the bar when there are no review rows.
                if (mMomentPostBean == null) {
                    mPostReviewAdapter.setupLoadFailure(exception.getDetail());
                } else {
                    if (!mPostReviewAdapter.hasItemModel()) {
                        showCommentInputBar();
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }
            }
        };
    }

    private Listener<GetMomentsPostReviewListBean> getPostReviewListListener() {
        return new Listener<GetMomentsPostReviewListBean>() {

            // Cached reviews always replace the list, since a cache hit can only be the first
            // page.
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewListBean data) {
                if (getActivity() == null) {
                    return;
                }
                // Kept before the models are built so each new review row reads the updated total.
                mPostReviewCount = data.count;
                mPostReviewAdapter.addPostReviews(data.reviewList, true);
            }

            @Override
            public void onCacheFail(Controller controller) {
                mPostReviewAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewListBean data) {
                if(getActivity() == null){
                    return;
                }
                mPostReviewCount = data.count;
                // The first page replaces the list and any later page is appended; the loader
                // reports which one this is.
                mPostReviewAdapter.addPostReviews(data.reviewList, mReviewsPageDataLoader.isLoadFirstData());
                // Paging ends when a page comes back empty or the rows already reach the server
                // total. Example: total 45 with pages of 20 gives 20 rows, then 40, then 45, and
                // at 45 load-more is turned off.
                if (data.reviewList == null || data.reviewList.isEmpty() || mPostReviewAdapter.getItemModelsCount() >= data.count) {
                    //评论为空或者评论数量已经等于评论
                    mReviewsPageDataLoader.setLoadMoreEnabled(false);
                    // An empty list shows the "no reviews" tip; otherwise a plain end footer.
                    if (!mPostReviewAdapter.hasItemModel()) {//无数据
                        mPostReviewAdapter.setupLoadEnd(getString(R.string.party_review_no_data_tip));
                    } else {
                        mPostReviewAdapter.setupLoadEnd();
                    }
                } else {
                    mReviewsPageDataLoader.setLoadMoreEnabled(true);
                    mPostReviewAdapter.setupLoadHasMore();
                    // A first page shorter than the page size while more remain would leave no
                    // scroll room to trigger paging, so the next page is fetched at once. Example:
                    // the first page holds 12 rows of a total of 30, so page two is requested
                    // immediately.
                    if(mReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getItemModelsCount() < mReviewsPageDataLoader.getPageSize()) {
                        mReviewsPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // Acts only when the target user is not the logged-in account; the branches below
                // are exclusive, so the reply-to-user launch takes priority over the scroll and
                // keyboard flags.
                if (mCommentUser != null && mCommentUser.uid != getLoginAccount().getUid()) {
                    //帖子里回复用户
                    if (InterceptUtils.interceptVistor()){
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Searches the loaded reviews for mJumpReviewId; dto is reset to null on each
                    // miss so it is non-null only when a match broke the loop. A review found at
                    // index 3 gives position 4; no match gives -1, which the listener treats as no
                    // scroll.
                    List<MomentPostReviewBean> data = mPostReviewAdapter.getData();
                    MomentPostReviewBean dto = null;
                    //查找所点击的评论的位置
                    int i;
                    for (i = 0; i < data.size(); i++) {
                        dto = data.get(i);
                        if (dto.id == mJumpReviewId) {
                            break;
                        } else {
                            dto = null;
                        }
                    }
                    if (dto == null) {
                        i = -1;
                    }
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(dto, null, i < 0 ? -1 : i + 1));
                    mCommentInputBar.showInputKeyBoard();
                    // Cleared so the next page or a refresh completing does not reopen the reply
                    // keyboard.
                    mCommentUser = null;
                } else if (isJumpToComment) {
                    // 跳到评论区
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.getLayoutManager().scrollToPosition(mPostReviewAdapter.getHeaderModelsCount() + 6);
                        }
                    });
                    isJumpToComment = false;
                } else if (isOpenCommentInputBar) {
                    // When an intercept stops the keyboard, the flag is left set, so the next
                    // review load completing tries again.
                    if (InterceptUtils.interceptVistor()){
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    mCommentInputBar.showInputKeyBoard();
                    isOpenCommentInputBar = false;
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // The listener can outlive the views when a request finishes during teardown, so
                // it bails out once any of these is gone.
                if(getActivity() == null || mReviewsPageDataLoader == null || mPostReviewAdapter== null) {
                    return;
                }
                // A failure replaces the list only when it has no review rows; otherwise the rows
                // are kept and the error is shown as a toast.
                if (!mPostReviewAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mPostReviewAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mPostReviewAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Special users open a different profile screen from ordinary users; a null user does nothing.
     */
    private void onClickToSpace(UserBean user) {
        if (user != null) {
            if (UserController.getInstance().isSpecialUser(user.uid)) {
                SpecialSpaceActivity.launch(getActivity(), user.uid, user);
            } else {
                UserSpaceActivity.launch(getActivity(), user.uid, user);
            }
        }
    }

    /**
     * Returns false when nothing was sent (no item, visitor or avatar intercept) and true once a
     * like or unlike request is registered. The post's like state is not changed here; the header
     * changes only when a DynamicLikeChangeEvent for this post arrives.
     */
    private boolean clickLike(MediaBean dto) {
        if(dto == null){
            return false;
        }
        if (InterceptUtils.interceptVistor()){
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        // Cancelling the previous like request means rapid taps leave only the latest like or
        // unlike in flight.
        cancelController(mLastLikeController);
        if(dto.isLiked()){
            registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),dto.getId(),dto.getDynamicType(),null));
        } else  {
            registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),dto.getId(),dto.getDynamicType(),null));
        }
        return true;
    }

    /**
     * Sends the delete without a listener and updates local state straight away: the reply is
     * removed from its review, both the review's reply count and the post's review count drop by
     * one, and the affected rows are rebound.
     */
    private void deleteMomentsPostReply(MomentPostReviewBean reviewBean, MomentsPostReviewReplyBean replyBean){
        registController(MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),mMomentsPostId,reviewBean.id,replyBean.id,null));
        reviewBean.replyList.remove(replyBean);
        reviewBean.replyCount--;
        mPostReviewAdapter.notifyReviewModel(reviewBean);
        mMomentPostBean.reviewCount = Math.max(mMomentPostBean.reviewCount - 1,0);
        mPostReviewAdapter.notifyDetailInfoModel();
    }

    @Override
    public void onPickerImage(Uri data) {
        super.onPickerImage(data);
        if(mCommentInputBar != null){
            // An image chosen through the activity's picker is attached to the comment being
            // written.
            mCommentInputBar.setChoicePicture(data);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first; only when it does not consume it (nothing open to
        // close) does the screen go back.
        if(!mCommentInputBar.onBackKeyDown()){
            super.onBackPressed();
        }
    }

    /**
     * Builds one of two sheets. The author sees: filter toggle, share, delete. Anyone else sees:
     * filter toggle, report, gift, favourite, share. The index in each listener follows the order
     * of these titles, so adding or moving a title means renumbering its branch.
     */
    private void showActionMenu() {
        if(mMomentPostBean == null || mMomentPostBean.user == null){
            return;
        }
        if(getLoginAccount().getUid() == mMomentPostBean.user.uid){
            //帖子发布者
            String onlySeeOwnerText  = isOnlyShowOnwer ? PetStringUtil.getString(R.string.moment_post_cannel_only_see_owner) :
                    PetStringUtil.getString(R.string.moment_post_only_see_owner);
            ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(onlySeeOwnerText,PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_48))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    if (isCancel) {
                        // A cancelled sheet is logged with the page's statistic id and the value
                        // 9.
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 9L);
                    }
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (mMomentPostBean == null) {
                        return;
                    }
                    if (index == 0){//仅看楼主
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 14L);
                        // Both branches flip the filter, scroll to the top, drop the current
                        // review rows, show the end tip, and reload page one. The flag must change
                        // before loadFirstPageData because the loader reads it when building the
                        // request.
                        if (isOnlyShowOnwer) {
                            isOnlyShowOnwer = false;
                            mRecyclerView.scrollToPosition(0);
                            mPostReviewAdapter.clearAllItemModel();
                            mPostReviewAdapter.setupEnd();
                            mReviewsPageDataLoader.loadFirstPageData(false);
                        } else {
                            isOnlyShowOnwer = true;
                            mRecyclerView.scrollToPosition(0);
                            mPostReviewAdapter.clearAllItemModel();
                            mPostReviewAdapter.setupEnd();
                            mReviewsPageDataLoader.loadFirstPageData(false);
                        }
                    }  else if (index == 1) {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 8L);
                        share(mMomentPostBean);
                    } else if (index == 2){
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 10L);
                        showDeletePostDialog(mMomentPostBean);
                    }
                }
            }).show();
        } else {
            //帖子旁观者
            String onlySeeOwnerText  = isOnlyShowOnwer ? PetStringUtil.getString(R.string.moment_post_cannel_only_see_owner) :
                    PetStringUtil.getString(R.string.moment_post_only_see_owner);
            String favText = mMomentPostBean.isCollected() ? PetStringUtil.getString(R.string.pet_text_86) : PetStringUtil.getString(R.string.pet_text_1350);
            ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(onlySeeOwnerText,PetStringUtil.getString(R.string.pet_text_742),PetStringUtil.getString(R.string.pet_text_2101), favText,PetStringUtil.getString(R.string.pet_text_981))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    if (isCancel) {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 9L);
                    }
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (mMomentPostBean == null) {
                        return;
                    }
                    if (index == 0){//仅看楼主
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 14L);
                        if (isOnlyShowOnwer) {
                            isOnlyShowOnwer = false;
                            mRecyclerView.scrollToPosition(0);
                            mPostReviewAdapter.clearAllItemModel();
                            mPostReviewAdapter.setupEnd();
                            mReviewsPageDataLoader.loadFirstPageData(false);
                        } else {
                            isOnlyShowOnwer = true;
                            mRecyclerView.scrollToPosition(0);
                            mPostReviewAdapter.clearAllItemModel();
                            mPostReviewAdapter.setupEnd();
                            mReviewsPageDataLoader.loadFirstPageData(false);
                        }
                    } else if (index == 1) {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 2L);
                        // Report uses type code 7, the same code passed to collect and
                        // cancelCollect below.
                        ReportActivity.launch(getActivity(), mMomentPostBean.id, 7);
                    }  else if (index == 2) {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 1L);
                        GiftSendActivity.launch((PetstarActivity) getActivity(), mMomentPostBean.user.uid);
                    } else if (index == 3){
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 12L);
                        // The collected flag flips before the request is sent, so the next menu
                        // shows the new label at once; only a successful collect shows a
                        // confirmation toast, and neither listener rolls the flag back.
                        if (mMomentPostBean.isCollected()) {
                            mMomentPostBean.setCollected(false);
                            registController(UserController.getInstance().cancelCollect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean data) {
                                    super.onNext(controller, data);
                                }
                            }));
                        } else {
                            mMomentPostBean.setCollected(true);
                            registController(UserController.getInstance().collect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                }
                            }));
                        }
                    } else if (index == 4) {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 8L);
                        share(mMomentPostBean);
                    }

                }
            }).show();
        }
    }

    /**
     * Gives the statistic page id: one value for ordinary posts, another for article posts, and 0
     * before the post has loaded.
     */
    private int getStasticEventId(){
        if(mMomentPostBean != null){
            if(mMomentPostBean.getArticleBean() == null){
                return 38003042;
            } else {
                return 40001004;
            }
        }
        return 0;
    }

    /**
     * Builds the share content with fallbacks. Title: article title, else post text, else a
     * formatted line with the author's display name. Body: article summary, else a fixed community
     * line. Icon: first article image, else first post image, else empty. The links are built from
     * dto.user.uid, so the post must carry its author.
     */
    private void share(MomentPostBean dto) {
        String title = "";
        String content = "";
        String iconUrl = "";

        if (dto.article != null) {
            title = dto.article.title;
        } else if (!TextUtils.isEmpty(dto.content)) {
            title = dto.content;
        } else if (dto.user != null) {
            title = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), dto.user.getDisplayName());
        }

        if (dto.article != null) {
            content = dto.article.summary;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }

        if (dto.article != null && dto.article.imageUrls != null && !dto.article.imageUrls.isEmpty()) {
            iconUrl = dto.article.imageUrls.get(0).image;
        } else if (dto.hasImage()) {
            iconUrl = dto.getImages().get(0).image;
        }
        // The builder is created once and reused; each call overwrites every target's parameters
        // before building a new panel.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(MomentsPostDetailActivity.this);
        }

        // Each share target gets its own web link, differing only by the source constant passed to
        // getMomentsPostWebUrl; one target also gets an in-app link to the post.
        mThirdShareBuilder.setDravidorParams(title, content, iconUrl, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getMomentsPostInfoLink(dto.id));

        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), iconUrl);

        mThirdShareBuilder.setQQParams(title, content, iconUrl, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_QQ));

        mThirdShareBuilder.setQzoneParams(" ", title, iconUrl, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams(title, content, iconUrl, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        mThirdShareBuilder.setWechatMomentsParams(title, " ", iconUrl, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getMomentsPostWebUrl(dto.id, dto.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), iconUrl);
        mThirdShareBuilder.setType(2);
        mThirdShareBuilder.setTargetId(dto.id);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Confirming sends the delete with no listener and finishes the screen at once, without
     * waiting for the server; both buttons log the outcome against the post id, 1 for confirm and
     * 2 for cancel.
     */
    private void showDeletePostDialog(final MomentPostBean model){
        new DraviDorDialogBuilder(getActivity()).content(PetStringUtil.getString(R.string.moment_delete_post_dialog_title))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (model != null) {
                            registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id,model.topics, null));
                            UmengStatistics.addStatisticEvent(37003005,model.id,1L);
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        UmengStatistics.addStatisticEvent(37003005,model.id,2L);
                    }

                }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Every result goes to the input bar first, so picture picks it started reach it whatever
        // the request code.
        if (mCommentInputBar != null) {
            mCommentInputBar.onActivityResult(requestCode, resultCode, data);
        }
        // 385 is the request code passed when opening a review's detail from onClickMore; the
        // result carries that review and, optionally, the updated post.
        if(requestCode == 385 && resultCode == Activity.RESULT_OK) {
            if(mPostReviewAdapter == null){
                return;
            }
            MomentPostReviewBean res = (MomentPostReviewBean) data.getSerializableExtra("MomentsPostReviewBean");
            MomentPostBean post = (MomentPostBean) data.getSerializableExtra("MomentsPostBean");
            List<MomentPostReviewBean> reviewBeanList = mPostReviewAdapter.getData();
            // The matching local review takes the returned reply count, but its reply list only
            // when the returned list is non-empty, so an empty result never clears the replies
            // shown.
            for(MomentPostReviewBean each : reviewBeanList) {
                if(each.id == res.id) {
                    if (res.replyList != null && res.replyList.size() > 0) {
                        each.replyList = res.replyList;
                    }
                    each.replyCount = res.replyCount;
                    mPostReviewAdapter.notifyReviewModel(each);
                    break;
                }
            }
            // The returned post replaces mMomentPostBean as a whole, and the info bar is rebound
            // from it.
            if (post != null) {
                mMomentPostBean = post;
                mPostReviewAdapter.notifyDetailInfoModel();
            }
        }
    }

    /**
     * Unregistering first stops events from reaching handlers while the controllers, input bar,
     * share panel and loader are being released.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastDetailController);
        cancelController(mLastReviewsController);
        cancelController(mLastLikeController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    /**
     * The adapter is released at destroy, after onSafeRelease; its release also frees the article
     * web model.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mPostReviewAdapter != null){
            mPostReviewAdapter.release();
        }
    }

    /**
     * Finds the loaded review by id and adds a local reply row, which also bumps that review's
     * reply count and the post's review count. The whole list is then rebound, and the toast is
     * shown even when no loaded review matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewAdapter == null) {
            return;
        }
        List<MomentPostReviewBean> data = mPostReviewAdapter.getData();
        for( MomentPostReviewBean eachBean : data){
            if(eachBean.id == event.reviewId){
                mPostReviewAdapter.addReplyMomentsPost(eachBean,event.reviewReplyBean, event.resultId, event.type, event.msg);
                break;
            }
        }
        mPostReviewAdapter.notifyDataSetChanged() ;
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
    }

    /**
     * A new review is appended only when the loader has no further pages; while more pages remain,
     * the review is left to arrive through paging so it is neither duplicated nor shown out of
     * order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewAdapter == null || event.bean == null) {
            return;
        }
        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
            mPostReviewAdapter.addPostReview(event.bean);
            mPostReviewAdapter.setupLoadEnd();
            mReviewsPageDataLoader.setUILoading(false);
            // After 200 ms, so the appended row is laid out, the list scrolls to header count plus
            // review count, the position just past the new review.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView.getAdapter() == null) {
                        return;
                    }
                    RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPosition(mPostReviewAdapter.getHeaderModelsCount() + mPostReviewAdapter.getItemModelsCount());
                }
            }, 200);
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
        }
    }

    /**
     * Removes the deleted review's rows and subtracts event.count from the post's review count,
     * floored at 0, then rebinds the title header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewAdapter == null || mMomentsPostId != event.momentsPostId) {
            return;
        }
        List<MomentPostReviewBean> data = mPostReviewAdapter.getData();
        for (int i = 0, j = data.size(); i < j; i++) {
            if (data.get(i).id == event.momentsPostReviewId) {
                mPostReviewAdapter.removeReview(data.get(i));
                mMomentPostBean.reviewCount = Math.max(0,mMomentPostBean.reviewCount - event.count) ;
                mPostReviewAdapter.notifyDetailTitleModel();
                break;
            }
        }
        // Runs whether or not a review matched: once no review rows remain, the "reviews" label is
        // removed as well; addReviewTextModel recreates it on the next add.
        if (!mPostReviewAdapter.hasItemModel()) {
            mPostReviewAdapter.removeReviewTextModel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // This compares with the post id from the intent, so it works before the detail loads.
        if (mPostReviewAdapter == null || mMomentsPostId != event.momentsPostId) {
            return;
        }
        List<MomentPostReviewBean> data = mPostReviewAdapter.getData();
        // Finds the review, then its reply by id; removing by index and returning at once avoids
        // touching the list after the change. The reply count is floored at 0.
        for (int i = 0, j = data.size(); i < j; i++) {
            MomentPostReviewBean eachBean  = data.get(i);
            if (eachBean.id == event.momentsPostReviewId) {
                List<MomentsPostReviewReplyBean> replyList = eachBean.replyList;
                if(replyList != null) {
                    for (int k = 0, l = replyList.size(); k < l; k++) {
                        if (replyList.get(k).id == event.momentsPostReviewReplyId) {
                            replyList.remove(k);
                            eachBean.replyCount = Math.max(0,eachBean.replyCount - 1);
                            mPostReviewAdapter.notifyReviewModel(eachBean);
                            return;
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * Each of the four follow events compares the event user with the post author and, on a match,
     * sets the follow flag on the post and rebinds the title header; events about other users are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null || mMomentPostBean.user == null) {
            return;
        }
        if (event.user.uid == mMomentPostBean.user.uid) {
            mMomentPostBean.setAttention(true);
            mPostReviewAdapter.notifyDetailTitleModel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null || mMomentPostBean.user == null) {
            return;
        }
        if (mMomentPostBean.user.uid == event.user.uid) {
            mMomentPostBean.setSpecialAttention(true);
            mPostReviewAdapter.notifyDetailTitleModel();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null || mMomentPostBean.user == null) {
            return;
        }
        if (mMomentPostBean.user.uid == event.user.uid) {
            mMomentPostBean.setSpecialAttention(false);
            mPostReviewAdapter.notifyDetailTitleModel();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null || mMomentPostBean.user == null) {
            return;
        }
        if (event.user.uid == mMomentPostBean.user.uid) {
            mMomentPostBean.setAttention(false);
            mPostReviewAdapter.notifyDetailTitleModel();
        }
    }

    /**
     * Applies a changed note to the post author and then to the first loaded review written by
     * that user; the loop stops at the first match, so later reviews by the same user keep their
     * old note until rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null) {
            return;
        }
        if (mMomentPostBean.user.uid == event.user.uid) {
            mMomentPostBean.user.updateUserNote(event.user);
            mPostReviewAdapter.notifyDetailTitleModel();
        }
        List<MomentPostReviewBean> data = mPostReviewAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            MomentPostReviewBean model = data.get(i);
            if (model.user.uid == event.user.uid) {
                model.user.updateUserNote(event.user);
                mPostReviewAdapter.notifyReviewModel(model);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentPostBean == null || mPostReviewAdapter == null) {
            return;
        }

        // Only likes of this post count. The like counter is floored at 0 when a like is removed.
        if (event.dynamicType != mMomentPostBean.getDynamicType() || event.targetId != mMomentPostBean.id) {
            return;
        }
        // isLike is an int flag, 1 for liked and 0 for not; likeNum moves by one in the matching
        // direction.
        if (event.isLike) {
            mMomentPostBean.isLike = 1;
            mMomentPostBean.likeNum++;
        } else {
            mMomentPostBean.isLike = 0;
            mMomentPostBean.likeNum = Math.max(0,mMomentPostBean.likeNum-1);
        }
        mPostReviewAdapter.notifyDetailInfoModel();
    }

    /**
     * Decides what a send means and how the bar behaves on open and close. With no reviewBean it
     * posts a new review, with a reviewBean it replies to that review, and with a replyBean too it
     * replies to that reply. Only one instance is set on the bar at a time; closing the bar puts a
     * fresh default one back.
     */
    private class CustomPictureCommentInputBarChangeListener implements PictureCommentInputBar.PictureCommentInputBarChangeListener {

        private MomentPostReviewBean reviewBean;
        private MomentsPostReviewReplyBean replyBean;
        /**
         * List position to scroll to when the bar opens; only values above 0 cause a scroll.
         */
        private int mSelectPosition;

        private CustomPictureCommentInputBarChangeListener(MomentPostReviewBean reviewBean, MomentsPostReviewReplyBean replyBean, int position) {
            this.reviewBean = reviewBean;
            this.replyBean = replyBean;
            mSelectPosition = position;
        }

        /**
         * Leaves both beans null, so this instance always posts a top-level review.
         */
        private CustomPictureCommentInputBarChangeListener(int position) {
            mSelectPosition = position;
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            if (show) {
                // Scrolls the targeted row into view; the default -1 and a position of 0 leave the
                // list where it is.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }

                // The mask becomes visible as the fade from 0.15 to full alpha starts, so it
                // blocks touches for the whole animation.
                ObjectAnimator showMaskViewAnim = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                showMaskViewAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                showMaskViewAnim.start();
            } else {
                // Closing a reply bar discards its draft, hint and picture; the default listener
                // is then always restored, so the next opening posts a top-level review.
                if (reviewBean != null || replyBean != null) {
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setChoicePicture(null);
                }
                mCommentInputBar.showPictureBtn();
                mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
                // The mask stays visible during the fade-out and is set gone only when it ends, so
                // touches stay blocked until then.
                ObjectAnimator dismissMaskViewAnim = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0);
                dismissMaskViewAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                dismissMaskViewAnim.start();
            }
        }

        @Override
        public void onInputMessage(CharSequence inputMsg) {
            // Blank or whitespace-only input is dropped without clearing the bar.
            if (inputMsg == null || TextUtils.isEmpty(inputMsg.toString().trim())) {
                return;
            }

            // Input over 500 characters shows a message and is kept in the bar for editing.
            if (inputMsg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            // Only a bound review with a positive id makes this a reply; otherwise the text is
            // posted as a new review.
            if (reviewBean != null && reviewBean.id > 0) {
                int replyType;
                long replyId;
                long replyUid;
                // Replying to a reply sends that reply's id and its author's uid with type 2;
                // replying to the review itself sends zeros with type 1.
                if (replyBean != null && replyBean.id > 0) {
                    replyId = replyBean.id;
                    replyUid = replyBean.user.uid;
                    replyType = 2;// 评论的评论
                } else {
                    replyUid = 0;
                    replyId = 0;
                    replyType = 1;// 评论
                }
                UmengStatistics.addStatisticEvent(3021010);
                // Only errors are handled here; the list is not changed by this call.
                registController(MomentsController.getInstance().
                        replyMomentsPost(getLoginAccount(),mMomentsPostId,reviewBean.id, replyType,replyUid,replyId,inputMsg.toString(), replyBean, new Listener<ReviewMomentsPostBean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            } else {
                UmengStatistics.addStatisticEvent(3021009);
                // The attached picture's path is sent with the space-filtered text; the picture is
                // cleared as the request starts.
                registController(MomentsController.getInstance().
                        reviewMomentsPost(getLoginAccount(),mMomentsPostId, mCommentInputBar.getChoicePicture() != null ? mCommentInputBar.getChoicePicture().getPath() : null,
                                StringUtils.filterSpace(inputMsg.toString()), new Listener<ReviewMomentsPostBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                mCommentInputBar.setChoicePicture(null);
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }

            // The bar is reset right after the request is sent, without waiting for its result, so
            // text from a failed send is not restored.
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
            mCommentInputBar.showPictureBtn();
            mCommentInputBar.setChoicePicture(null);
            mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
        }

    }

    /**
     * Header models hold the post itself, added once each in the order they are first created;
     * item models hold the review rows, kept in step with reviewBeanList.
     */
    private class PostReviewAdapter extends YCEpoxyAdapter {

        /**
         * Kept in the same order as the review item models; getData returns this live list, which
         * callers read and mutate in place.
         */
        private List<MomentPostReviewBean> reviewBeanList = new ArrayList<>();

        private PullZoomModel pullZoomModel;
        private MomentPostDetailTitleModel titleModel;
        private MomentsArticleWebModel articleWebModel;
        private ArticleInfoModel articleInfoModel;
        private DynamicSampleVideoModel dynamicSampleVideoModel;
        private DynamicMultiImageModel dynamicMultiImageModel;
        private MomentPostLabelModel tagModel;
        private MomentPostInfoModel postInfoModel;
        private PostVoteModel postVoteModel;

        private MomentLabelModel reviewTextModel;
        private MomentLabelModel recommendTextModel;
        private MomentPostRecommendModel recommendModel;

        /**
         * The loading model's failure item retries the detail request, not the review page.
         */
        private PostReviewAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadMomentsPostBean(false);
                }
            }, new LoadMoreModel());
        }

        @Override
        public void release() {
            super.release();
            if(articleWebModel != null){
                articleWebModel.release();
            }
        }

        private List<MomentPostReviewBean> getData() {
            return reviewBeanList;
        }

        /**
         * Switches the screen to the zoom-header style used for articles with images: hides the
         * title holder, shows the shadow, disables pull-to-refresh so dragging the list zooms the
         * header instead, and lets the decoration fade the bar background and cross-fade each
         * two-layer icon as the list scrolls. Runs at most once, guarded by pullZoomModel.
         */
        private void initPullZoomAffection(){
            View titleHolder = findViewById(R.id.title_holder);
            titleHolder.setVisibility(View.GONE);
            View mShadow = findViewById(R.id.shadow);
            mShadow.setVisibility(View.VISIBLE);
            mPullToRefreshView.setEnabled(false);
            mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView,R.id.head_layout);
            mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(),R.color.vi));
            Drawable leftViewDrawable = ContextCompat.getDrawable(getContext(),R.drawable.icon_back2);
            Drawable leftClearViewDrawable = ContextCompat.getDrawable(getContext(),R.drawable.icon_back_clear);
            LayerDrawable leftViewImageDrawable = new LayerDrawable(new Drawable[]{leftViewDrawable,leftClearViewDrawable});
            mTitleBar.setLeftView(leftViewImageDrawable);
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView() ,leftViewDrawable,leftClearViewDrawable);

            Drawable rightViewDrawable = ContextCompat.getDrawable(getContext(),R.drawable.ico_more);
            Drawable rightViewCleanDrawable = ContextCompat.getDrawable(getContext(),R.drawable.ico_more_clean);
            LayerDrawable rightViewImageDrawable = new LayerDrawable(new Drawable[]{rightViewDrawable,rightViewCleanDrawable});
            // The right view's content is cleared and its icon moved to the background, where the
            // decoration can cross-fade the two layers.
            mTitleBar.setRightView("");
            mTitleBar.setRightViewBackground(rightViewImageDrawable);
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView() ,rightViewDrawable,rightViewCleanDrawable);
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moment_post_article_detail_title));
            mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
            mPullZoomDecoration.addViewForGradient(mShadow,false);

            mRecyclerView.addItemDecoration(mPullZoomDecoration);
            mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
        }

        /**
         * Called with both the cached and the network detail. Each model is created and added as a
         * header the first time it is needed and only set up and rebound afterwards, so headers
         * keep the order of first creation; a model first needed on a later call is added after
         * all existing headers.
         */
        private void addOrUpdateDetailBean(final MomentPostBean momentPostBean) {
            //帖子带图
            ArticleBean articleBean = momentPostBean.getArticleBean();
            if (articleBean != null) {
                if (articleBean.imageUrls != null && !articleBean.imageUrls.isEmpty()) {
                    ImageUrlBean imageDto = articleBean.imageUrls.get(0);
                    // The zoom header is built only on the first call that has article images,
                    // from the first image.
                    if (pullZoomModel == null) {
                        initPullZoomAffection();
                        pullZoomModel = new PullZoomModel() {
                            @Override
                            public void onBitmapUpdate(Bitmap bitmap,boolean center) {
                                // The model's center flag picks centred scaling over centre-crop
                                // for the decoration's image.
                                mPullZoomDecoration.setImageBitmap(bitmap, center     ? PullZoomDecoration.ScaleType.CENTER : PullZoomDecoration.ScaleType.CENTER_CROP);
                                mRecyclerView.invalidate();
                            }
                        };
                        pullZoomModel.setImageUrl(imageDto.image);
                        addHeaderModel(pullZoomModel);
                    }
                }
            }
            if (titleModel == null) {
                titleModel = new MomentPostDetailTitleModel(momentPostBean) {
                    @Override
                    public void onClickTitleView(MomentPostBean data) {
                        if(getActivity() == null || data == null){
                            return;
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 11L);
                        UserSpaceActivity.launch(getActivity(), data.user.uid,data.user);
                    }

                    @Override
                    public void onClickAttention(MomentPostBean data) {
                        if(getActivity() == null || data == null || data.user == null) {
                            return;
                        }
                        // A user followed in either way is unfollowed; otherwise a follow request
                        // is sent, after the avatar intercept check.
                        if (data.isSpecialAttention() || data.isAttention()) {
                            DynamicUtils.cancelFriendRelationRequest(MomentsPostDetailActivity.this,getLoginAccount(), data.user, getActivity().getApplicationContext());
                        } else {
                            if (InterceptUtils.interceptAvatar()){
                                return;
                            }
                            DynamicUtils.addAttentionRequest(MomentsPostDetailActivity.this,getLoginAccount(), data.user, getActivity().getApplicationContext());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 13L);
                        UmengStatistics.addStatisticEvent(36003009);
                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicBean) {
                        if (getActivity() == null || topicBean == null) {
                            return;
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 13L);
                        TopicDetailActivity.launch(getActivity(), topicBean.id);
                    }

                    @Override
                    public boolean isShowContent() {
                        // Reads the bean captured from the first call, so content is shown only
                        // for posts without an article.
                        return momentPostBean.getArticleBean() == null;
                    }
                };
                addHeaderModel(titleModel);
            } else {
                titleModel.setup(momentPostBean);
                notifyModel(titleModel);
            }

            if(articleBean != null){
                if(articleInfoModel == null){
                    articleInfoModel = new ArticleInfoModel(articleBean);
                    addHeaderModel(articleInfoModel);
                } else {
                    articleInfoModel.setup(articleBean);
                    notifyModel(articleInfoModel);
                }
                // The article web model's image downloads go through PictureController, and each
                // request is registered so it is cancelled with the screen.
                if (articleWebModel == null) {
                    articleWebModel = new MomentsArticleWebModel(getActivity(), articleBean);
                    articleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {

                        @Override
                        public void onDataLoadComplete() {
                        }

                        @Override
                        public Controller onImageDownLoad(String requestTag,
                                                          String url, Listener<File> listener) {
                            Controller getPictureController = PictureController.getInstance().downloadPic(
                                    getLoginAccount(),url, listener);
                            registController(getPictureController);
                            return getPictureController;
                        }
                    });
                    addHeaderModel(articleWebModel);

                } else {
                    articleWebModel.setup(articleBean);
                    notifyModel(articleWebModel);
                }
            } else {
                // An existing video model is only rebound, not set up with the new bean, unlike
                // the other models.
                if(momentPostBean.isVideo()){
                    if (dynamicSampleVideoModel == null){
                        dynamicSampleVideoModel = new DynamicSampleVideoModel(MomentsPostDetailActivity.this.getActivity(),momentPostBean,true,DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Margin)) {
                            @Override
                            public boolean onClickLike(MediaBean data) {
                                      // A like tap from the media only likes; when the post is
                                      // already liked it returns true without sending anything.
                                      if (!data.isLiked()){
                                          return clickLike(data);
                                      }
                                return true;
                            }

                            @Override
                            public void onClickContent(MediaBean data) {

                            }
                        };
                        addHeaderModel(dynamicSampleVideoModel);
                    } else {
                        notifyModel(dynamicSampleVideoModel);
                    }
                } else if(momentPostBean.isImage()){
                    // The image model is created only when images exist, with a layout chosen by
                    // image count, so the count from the first call decides the layout.
                    if(momentPostBean.hasImage()){
                        if (dynamicMultiImageModel == null){
                            dynamicMultiImageModel = new DynamicMultiImageModel(momentPostBean,DynamicMultiImageModel.getDynamicDetailLayoutId(momentPostBean.getImageCount())) {
                                @Override
                                public void onClickImage(MediaBean data,int position){
                                    UmengStatistics.addStatisticEvent(getStasticEventId(), 7L);
                                    if(data.isImage() && data.hasImage()) {
                                        // Images open with a watermark carrying the author's
                                        // nickname.
                                        ShowImagesActivity.launchToPositionWithWatermark(getActivity(), data.getImageUrls(), position,data.getUser().nickName);
                                    }
                                }

                                @Override
                                public boolean onClickLike(MediaBean data) {
                                    if (!data.isLiked()){
                                        return clickLike(data);
                                    }
                                    return true;
                                }

                                @Override
                                public void onClickContent(MediaBean data) {

                                }
                            };
                            addHeaderModel(dynamicMultiImageModel);
                        }else{
                            dynamicMultiImageModel.setup(momentPostBean);
                            notifyModel(dynamicMultiImageModel);
                        }
                    }

                }

                // Created only when the post has a selected tool; once created it is rebound on
                // every later call.
                if(postVoteModel == null) {
                    if (momentPostBean.getSelectedToolBean() != null) {
                        postVoteModel = new PostVoteModel(momentPostBean) {
                            @Override
                            public void onClickContent(int toolType, long topicId) {
                                // Only tool type 1 navigates, opening its topic; other types do
                                // nothing.
                                if (toolType == 1) {
                                    UmengStatistics.addStatisticEvent(39003009, topicId);
                                    TopicDetailActivity.launch(getActivity(), topicId);
                                }
                            }
                        };
                        addHeaderModel(postVoteModel);
                    }
                } else {
                    postVoteModel.setup(momentPostBean);
                    notifyModel(postVoteModel);
                }
            }

            // Created only when tags exist; once created it is rebound on every later call, even
            // if the tags become empty.
            if(tagModel == null && (momentPostBean.tags != null && !momentPostBean.tags.isEmpty())) {
                tagModel = new MomentPostLabelModel(momentPostBean) {
                    @Override
                    public void onClickTag(TagBean dto) {
                        // A tag opens its circle's detail screen filtered by that tag, so both the
                        // circle and the tag are required.
                        if(momentPostBean.circle == null || dto == null){
                            return;
                        }
                        MomentsDetailActivity.launch(getActivity(), momentPostBean.circle.id,dto.tagId);
                    }
                };
                addHeaderModel(tagModel);
            } else if(tagModel != null){
                tagModel.setup(momentPostBean);
                notifyModel(tagModel);
            }

            if(postInfoModel == null){
                // Article posts are flagged as article and not dynamic; every other post is
                // dynamic.
                boolean isDynamic = true;
                boolean isArticle = false;
                if(momentPostBean.getArticleBean() != null){
                    isDynamic = false;
                    isArticle = true;
                }
                postInfoModel =new MomentPostInfoModel(momentPostBean,isDynamic,isArticle) {
                    @Override
                    public boolean isShowDeleteBtn() {
                        return false;
                    }

                    @Override
                    public void onClickReview() {
                        if (InterceptUtils.interceptVistor()){
                            return;
                        }
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 5L);
                        // Opens the keyboard with whatever listener is currently on the bar, which
                        // is the default top-level review listener unless a reply is in progress.
                        mCommentInputBar.showInputKeyBoard();
                    }

                    @Override
                    public void onClickCircle() {
                        if (mMomentPostBean == null) {
                            return;
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 15L);
                        UmengStatistics.addStatisticEvent(3021014);

                        if (momentPostBean.circle != null){
                            // Circle type 1 opens the circle screen, 2 the adoption screen, 3 the
                            // mating screen, 4 the magazine list; other types do nothing.
                            if (momentPostBean.circle.circleType == 1) {
                                MomentsDetailActivity.launch(getActivity(), mMomentPostBean.circle.id,mMomentPostBean.circle);
                            } else if (momentPostBean.circle.circleType == 2) {
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003008);
                            } else if (momentPostBean.circle.circleType == 3) {
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003009);
                            } else if (momentPostBean.circle.circleType == 4) {
                                MagazineListActivity.launch(getActivity());
                            }
                        }

                    }

                    @Override
                    public void onClickDelete() {

                    }

                    @Override
                    public void onClickLike() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 4L);
                        // The info bar's like both likes and unlikes, unlike the media models'
                        // like taps.
                        clickLike(mMomentPostBean);
                    }

                    @Override
                    public void onClickContent() {
                    }
                };
                addHeaderModel(postInfoModel);
            } else {
                postInfoModel.setup(momentPostBean);
                notifyModel(postInfoModel);
            }

            // Recommendations are shown only for non-article posts with a non-empty list; since
            // cached details have their list cleared, they appear only after the network result
            // and are removed if a later result has none.
            LinkedList<MomentPostBean> recommendPostList = momentPostBean.recommendPostList;
            if(momentPostBean.getArticleBean() != null || recommendPostList == null || recommendPostList.isEmpty()){
                //如果没有相应推荐，则不展示
                if(recommendModel != null){
                    removeModel(recommendModel);
                    removeModel(recommendTextModel);
                    recommendModel = null;
                    recommendTextModel = null;
                }
            } else {
                if(recommendTextModel == null){
                    recommendTextModel = new MomentLabelModel(PetStringUtil.getString(R.string.pet_text_749));
                    addHeaderModel(recommendTextModel);
                }
                if(recommendModel != null){
                    recommendModel.setup(recommendPostList);
                    notifyModel(recommendModel);
                } else {
                    recommendModel = new MomentPostRecommendModel(recommendPostList) {
                        @Override
                        public void onClickItem(MomentPostBean eachPost) {
                            MomentsPostDetailActivity.launchFromRecommend(getActivity(),eachPost.id);
                            // When this screen itself came from a recommendation, it finishes
                            // after starting the next, so only one recommended post screen stays
                            // open.
                            if (isLaunchFromRecommend){
                                finish();
                            }
                        }
                    };
                    addHeaderModel(recommendModel);
                }
            }
        }

        /**
         * Always ensures the "reviews" label exists, even for an empty page. Models are built
         * first; with checked set, the bean list and item rows are both replaced, otherwise both
         * are appended, keeping the two in the same order.
         */
        private void addPostReviews(Collection<MomentPostReviewBean> beans, boolean checked) {
            addReviewTextModel();
            if (beans == null || beans.isEmpty()) {
                return;
            }
            List<MomentPostReviewModel> models = new ArrayList<>();
            for (MomentPostReviewBean dto : beans) {
                MomentPostReviewModel model = getPostReviewModel(dto);
                models.add(model);
            }
            if (checked) {
                reviewBeanList.clear();
                reviewBeanList.addAll(beans);
                replaceItemModels(models);
            } else {
                reviewBeanList.addAll(beans);
                addItemModels(models);
            }
        }

        /**
         * Ignored while more pages remain, matching the caller's check, so a new review is never
         * added ahead of unloaded pages; it also bumps the post's review count and rebinds the
         * info bar.
         */
        private void addPostReview(MomentPostReviewBean bean) {
            addReviewTextModel();
            if (bean == null || mReviewsPageDataLoader.isLoadMoreEnabled()) {
                return;
            }
            reviewBeanList.add(bean);
            MomentPostReviewModel model = getPostReviewModel(bean);
            addItemModel(model);
            mMomentPostBean.reviewCount++;
            notifyDetailInfoModel();
        }

        /**
         * Created once as a header with a right-side link to the likes list; removeReviewTextModel
         * drops it when no reviews remain, and the next add creates it again.
         */
        private void addReviewTextModel() {
            if (reviewTextModel == null) {
                reviewTextModel = new MomentLabelModel(PetStringUtil.getString(R.string.moments_post_review_title),PetStringUtil.getString(R.string.who_liked));
                reviewTextModel.setOnClickRightTextListener(new OnNotFastClickListener(){

                    @Override
                    public void onSafeClickNotFast(View v) {
                        if(mMomentPostBean == null || mMomentPostBean.getUser() == null){
                            return;
                        }
                        UmengStatistics.addStatisticEvent(38003042, 16L);
                        DynamicLikesActivity.launch(getActivity(), mMomentPostBean.getUser().uid, 2, mMomentsPostId);
                    }
                });
                addHeaderModel(reviewTextModel);
            }
        }

        /**
         * The overrides read mPostReviewCount and mMomentPostBean at bind time, so each row
         * reflects the current total and post even if they change after the row was built.
         */
        private MomentPostReviewModel getPostReviewModel(MomentPostReviewBean dto){
            return new MomentPostReviewModel(dto) {
                @Override
                public int getReviewCount() {
                    return mPostReviewCount;
                }

                @Override
                public MomentPostBean getMomentPostBean() {
                    return mMomentPostBean;
                }

                @Override
                public void onClickUser(MomentPostReviewBean data) {
                    onClickToSpace(data.user);
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean replyDto, UserBean dto) {
                    onClickToSpace(dto);
                }

                @Override
                public void onClickReply(final MomentPostReviewBean reviewModel, final MomentsPostReviewReplyBean replyModel) {
                    if (InterceptUtils.interceptVistor()){
                        return;
                    }

                    // A tap on one's own reply offers delete; a tap on anyone else's reply targets
                    // it, keeping the review row's own position for the scroll while onClickReview
                    // below uses the next position.
                    if (getLoginAccount().getUid() == replyModel.user.uid){
                        //删除回复
                        ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0){
                                    deleteMomentsPostReply(reviewModel, replyModel);
                                }
                            }
                        }).show();
                    } else {
                        //回复
                        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(reviewModel, replyModel, getModelPosition(this)));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), replyModel.user.getDisplayName()));
                        mCommentInputBar.hiddenPictureBtn();
                        mCommentInputBar.showInputKeyBoard();
                    }

                }

                @Override
                public void onLongClickReply(final MomentPostReviewBean reviewModel,final MomentsPostReviewReplyBean replyModel) {
                    // The review's author or the reply's author may copy or delete; anyone else
                    // may only copy.
                    if (getLoginAccount().getUid() == reviewModel.user.uid || getLoginAccount().getUid() == replyModel.user.uid) {
                        //删除回复
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        if (position == 0) {
                                            Helper.setPrimaryClip(getContext(), replyModel.content);
                                        } else if (position == 1) {
                                            //删除回复
                                            deleteMomentsPostReply(reviewModel,replyModel);
                                        }
                                    }
                                }).show();
                    } else {
                        //复制
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        Helper.setPrimaryClip(getContext(), replyModel.content);
                                    }
                                }).show();

                    }
                }

                @Override
                public void onLongClickContent(final MomentPostReviewBean dto) {
                    //复制
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), dto.content);
                                }
                            }).show();
                }

                @Override
                public void onClickImage(MomentPostReviewBean reviewModel) {
                    if (reviewModel.hasImage()) {
                        ImageUrlBean url = reviewModel.imageUrls.get(0);
                        ShowImagesActivity.launchWithWatermark(getActivity(), ImageDisplayer.getWebPPicUrl(url.image),reviewModel.user.nickName);
                    }
                }

                @Override
                public void onClickMore(MomentPostReviewBean reviewModel) {
                    UmengStatistics.addStatisticEvent(3021011);
                    // 385 is the request code onSafeActivityResult checks to merge the returned
                    // review and post.
                    MomentsPostReviewDetailActivity.launch(getActivity(), mMomentPostBean, reviewModel,false, 385,true);
                }

                @Override
                public void onClickDelete(final MomentPostReviewBean reviewModel) {
                    // Confirming only sends the delete with the review's reply count; nothing is
                    // removed locally here, and the rows change only when a
                    // MomentsPostReviewDeleteEvent for this post is received.
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            registController(MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(),
                                    mMomentsPostId,
                                    reviewModel.id,
                                    reviewModel.replyCount,
                                    null));
                        }
                    },null);

                }

                @Override
                public void onClickReview(MomentPostReviewBean reviewModel) {
                    if(InterceptUtils.interceptVistor()){
                        return;
                    }
                    // Binds the input bar to this review with the next list position as the scroll
                    // target, hides the picture button since replies carry text only, and opens
                    // the keyboard.
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(reviewModel, null, getModelPosition(this) + 1));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), reviewModel.user.getDisplayName()));
                    mCommentInputBar.hiddenPictureBtn();
                    mCommentInputBar.showInputKeyBoard();
                }
            };
        }

        /**
         * Builds a local reply from the server-assigned id and the current account. For type 2 the
         * addressed user is the reply's author, otherwise the review's author. The time is taken
         * locally. A missing reply list is created and stored back on the review.
         */
        private void addReplyMomentsPost(MomentPostReviewBean review,MomentsPostReviewReplyBean replyTo,long replyId, int type, CharSequence text) {
            List<MomentsPostReviewReplyBean> replyList = review.replyList;
            if (replyList == null) {
                replyList = new ArrayList<>();
            }

            MomentsPostReviewReplyBean reply = new MomentsPostReviewReplyBean();
            reply.id = replyId;
            reply.user = getLoginAccount().makeUserBean();
            reply.atUser = type == 2 ? replyTo.user : review.user;
            reply.content = text == null ? "" : text.toString();
            reply.replyTime = System.currentTimeMillis();

            replyList.add(reply);
            review.replyCount++;
            review.replyList = replyList;
            notifyReviewModel(review);
            if(mMomentPostBean != null){
                mMomentPostBean.reviewCount++;
                mPostReviewAdapter.notifyDetailInfoModel();
            }
        }

        /**
         * Removes every review row whose bean id matches; it does not touch reviewBeanList.
         */
        private void removeReview(MomentPostReviewBean data) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof MomentPostReviewModel) {
                    MomentPostReviewModel reviewModel = (MomentPostReviewModel) model;
                    if (reviewModel.getData().id == data.id) {
                        removeModel(model);
                    }
                }
            }
        }

        /**
         * Shows the end footer with the "no reviews" tip; used when switching the review filter
         * before the reload.
         */
        private void setupEnd() {
            mPostReviewAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
        }

        private void removeReviewTextModel() {
            if (reviewTextModel != null) {
                removeModel(reviewTextModel);
                reviewTextModel = null;
            }
        }

        /**
         * Both notify helpers rebind from mMomentPostBean rather than a passed bean, so they also
         * pick up a post object replaced in onSafeActivityResult; each does nothing until its
         * model exists.
         */
        private void notifyDetailTitleModel() {
            if (titleModel != null) {
                titleModel.setup(mMomentPostBean);
                notifyModel(titleModel);
            }
        }

        private void notifyDetailInfoModel() {
            if (postInfoModel != null) {
                postInfoModel.setup(mMomentPostBean);
                notifyModel(postInfoModel);
            }
        }

        /**
         * Only rows currently attached to the list are found and rebound; a review whose row is
         * off screen is not touched here.
         */
        private void notifyReviewModel(MomentPostReviewBean review) {
            int childCount = mRecyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder =  mRecyclerView.getChildViewHolder(view);
                if (viewHolder != null && viewHolder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder holder = (EpoxyViewHolder) viewHolder;
                    EpoxyModel<?> model = holder.getModel();
                    if (model != null && model instanceof MomentPostReviewModel) {
                        MomentPostReviewModel reviewModel = (MomentPostReviewModel) model;
                        if (reviewModel.getData().id == review.id) {
                            reviewModel.setup(review);
                            notifyModel(model);
                        }
                    }
                }
            }
        }

        /**
         * Posted so the video model is activated after the header layout completes; does nothing
         * for posts without a video header.
         */
        private void setActive() {
            if(dynamicSampleVideoModel != null){
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dynamicSampleVideoModel.setActive();
                    }
                });
            }
        }
    }
}
