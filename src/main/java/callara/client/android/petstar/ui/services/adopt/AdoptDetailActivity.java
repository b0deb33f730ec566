/*
 * Shows one adoption listing with its review thread. A header item draws the listing, a paged list
 * below it holds the reviews, and a comment bar posts a new review or a reply to one. The listing
 * is fetched first, and only when its data arrives does the page loader ask for the first page of
 * reviews, so the header and the review count fill in together. mGetAdoptDetailBean and mReviewNum
 * are shared state read by the header item, the menu, sharing and the bottom bar. Event-bus
 * handlers patch that state when the listing, its reviews or users change elsewhere. Most network
 * calls are kept in a field and cancelled before a new call of the same kind starts.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptDetailHeadItem;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdoptDetailActivity extends PetstarActivity {
    /**
     * Intent extra key for the listing id, written by both launch methods and read in
     * onSafeCreate.
     */
    private static final String ADAOT_ID = "adopt_id";

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private LinearLayout mBottomLayout;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;
    private AdoptDetailHeadItem mAdoptDetailHeadItem;
    /**
     * Pages the review list through the two load hooks in initPageLoader, feeding results to the
     * delegate listener from getListener.
     */
    private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;

    private AdoptCommentsListAdapter mRecyclerAdapter;
    /**
     * Each field holds the latest call of one kind so it can be cancelled before a replacement
     * starts and again in onSafeRelease.
     */
    private Controller mLastAdoptDetailController;
    private Controller mLastReviewListController;
    private Controller mLastCollectContreller;

    private Controller mLastDeleteController;
    private Controller mLastUpdateStatusController;

    /**
     * Listing id from the intent; a value of zero or less closes the screen before any view is
     * built.
     */
    private long mAdoptId;
    /**
     * Author of the review to reply to when launched by launchToCommentUser; set back to null once
     * the reply bar is opened from the loaded list, so that happens at most once.
     */
    private UserBean mCommentUserBean;
    /**
     * Total review count as reported by the server, shown by the header through getReviewCount. It
     * goes up by one on each posted review and down by one, never below zero, on a delete event.
     */
    private int mReviewNum;
    /**
     * Review to reply to on launch; -1 when the extra is absent, which the checks against zero
     * treat as no target.
     */
    private long mJumpReviewId;
    /**
     * Null until the first listing response, cached or live. Menu, share, bottom bar and event
     * handlers all return early while it is null.
     */
    private GetAdoptDetailBean mGetAdoptDetailBean;
    private Controller mLastReviewController;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Bottom padding given to the list while the bottom bar shows, so the last review is not
     * covered by the bar.
     */
    private int mDp_48;

    public static void launch(Activity activity, long adoptId) {
        // A null activity makes this a no-op rather than a crash.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, adoptId));
        }
    }

    /**
     * Opens the listing with a reply to reviewId by userBean already prepared. The bar opens in
     * reply mode shortly after launch.
     */
    public static void launchToCommentUser(Activity activity, long adoptId, UserBean userBean, long reviewId) {
        // The extra keys "commentUser" and "reviewId" are read back in onSafeCreate; both must be
        // set, with a positive id, for the reply bar to open.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, adoptId)
                    .putExtra("commentUser", userBean)
                    .putExtra("reviewId", reviewId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields 0, which falls into the finish branch below.
        mAdoptId = getIntent().getLongExtra(ADAOT_ID, 0);
        if (mAdoptId <= 0) {
            finish();
            return;
        }
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");
        setContentView(R.layout.activity_adopt_detail);
        initTitleBar();
        initView();
        initPageLoader();
        if (mCommentUserBean != null && mJumpReviewId > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because onComplete may already have opened
                    // the reply and cleared the field; replying to one's own review is also
                    // refused.
                    if (mCommentUserBean == null || mCommentUserBean.uid == getLoginAccount().getUid()) {
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mCommentInputBar != null) {
                        AdoptMateReviewBean jumpReview = new AdoptMateReviewBean();
                        jumpReview.reviewId = mJumpReviewId;
                        jumpReview.user = mCommentUserBean;
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(jumpReview, -1),
                                String.format(PetStringUtil.getString(R.string.receive_format), mCommentUserBean.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        hideBottonLayout();
                    }
                }
            }, 300);
        }
    }

    private void initPageLoader() {
        // The scroll listener slides the bottom bar 300 pixels down while the list scrolls and
        // back to 0 when scrolling ends. The 20 is handed on to the loader unchanged, and the last
        // argument is 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<AdoptMateReviewListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<AdoptMateReviewListBean> listener, boolean cache, long lastId, int page, int pageSize) {
                // Cancelling the previous page request keeps a slow older response from landing
                // after a newer one and mixing pages.
                cancelController(mLastReviewListController);
                // Only the first page may be served from cache; onLoadNextPageData always passes
                // false.
                mLastReviewListController = registController(AdoptMateController.getInstance().getAdoptReviewList(getLoginAccount(), cache, mAdoptId, lastId, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<AdoptMateReviewListBean> listener, long lastId, int page, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = registController(AdoptMateController.getInstance().getAdoptReviewList(getLoginAccount(), false, mAdoptId, lastId, pageSize, listener));
            }
        };
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());
        // Starts with no data; the listener fills it with setData on the first page and addDatas
        // on later ones.
        mRecyclerAdapter = new AdoptCommentsListAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private Listener<AdoptMateReviewListBean> getListener() {
        return new Listener<AdoptMateReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, AdoptMateReviewListBean object) {
                super.onCacheComplete(controller, object);
                // An empty cached page leaves the list as it is, yet the count from the cache is
                // still applied to the header.
                if (object.reviews != null && !object.reviews.isEmpty()) {
                    mRecyclerAdapter.setData(object.reviews);
                }
                mReviewNum = object.count;
                mAdoptDetailHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, AdoptMateReviewListBean object) {
                super.onNext(controller, object);
                if (object.reviews != null && !object.reviews.isEmpty()) {
                    // A first-page response replaces the list, so a refresh drops earlier pages;
                    // later pages are appended.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.setData(object.reviews);
                    } else {
                        mRecyclerAdapter.addDatas(object.reviews);
                    }
                }
                mReviewNum = object.count;
                mAdoptDetailHeadItem.onUpdateViews();
                setButtonLayoutVisible();
                // More remains only when this page had rows and fewer rows are loaded than the
                // server count. Example: page size 20, first page returns 12 rows, count 30; 12 <
                // 30 enables load-more, and since 12 < 20 the next page is requested at once
                // instead of waiting for a scroll.
                if (object.reviews != null && !object.reviews.isEmpty() && mRecyclerAdapter.getDataCount() < object.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()){
                        mPageDataLoader.setLoadMoreEnabled(true);
                        // hasFootView reads isLoadMoreEnabled, so the footer must be refreshed
                        // whenever that flag flips.
                        mRecyclerAdapter.updateFooter();
                    }
                    if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, or all rows loaded, turns load-more off so the footer goes
                    // away and no further page is asked for.
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                if (getContext() == null) {
                    return;
                }

                // Runs only after a first-page load, and only while a reply target from the launch
                // intent is pending and is not the viewer's own review.
                if (mPageDataLoader.isLoadFirstData()) {
                    if (mCommentUserBean != null && mCommentUserBean.uid != getLoginAccount().getUid()) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        AdoptMateReviewBean reviewBean = null;
                        int position = -1;
                        // Linear search for the target review in the loaded rows; if it is not on
                        // the first page no bar opens, and the pending target stays for the next
                        // first-page load.
                        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
                            AdoptMateReviewBean adoptMateReviewBean = mRecyclerAdapter.getData().get(i);
                            if (adoptMateReviewBean.reviewId == mJumpReviewId) {
                                reviewBean = adoptMateReviewBean;
                                position = i;
                                break;
                            }
                        }
                        if (reviewBean != null) {
                            // One is added to the data index because adapter position 0 is the
                            // header, so the scroll in onInputShowStatusChange lands on the review
                            // row.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, position >= 0 ? position + 1 : position),
                                    String.format(PetStringUtil.getString(R.string.receive_format), mCommentUserBean.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentUserBean = null;
                            hideBottonLayout();
                        }
                        return;
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                if (getContext() == null) {
                    return;
                }
                // Review-list errors only toast; the listing itself stays on screen.
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    /**
     * Starts the header's video if the header and its post view exist; called when a listing
     * request completes.
     */
    public void setActive() {
        if (mAdoptDetailHeadItem == null || mAdoptDetailHeadItem.mAdoptPostView == null){
            return;
        }
        mAdoptDetailHeadItem.mAdoptPostView.playVideo();
    }

    /**
     * Counterpart of setActive, called from onSafeStop so playback does not continue off screen.
     */
    public void stopPlayVideo() {
        if (mAdoptDetailHeadItem == null || mAdoptDetailHeadItem.mAdoptPostView == null){
            return;
        }
        mAdoptDetailHeadItem.mAdoptPostView.stopPlayVideo();
    }


    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, rows added, removed or changed appear without animation.
        mRecyclerView.setItemAnimator(null);
        mDp_48 = ScreenUtils.dp2px(getContext(), 48);
        // The header reads activity state through these overrides, so onUpdateViews on it redraws
        // from mGetAdoptDetailBean and mReviewNum.
        mAdoptDetailHeadItem = new AdoptDetailHeadItem(getActivity(), mRecyclerView) {

            @Override
            public int getReviewCount() {
                return mReviewNum;
            }

            @Override
            public void onCollect() {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                // Visitors are stopped above; setCollected toggles the state before the server
                // answers.
                setCollected();
            }

            @Override
            public void onComment() {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // A null parent review makes a top-level review (type 1) with no @ user and no
                // target review.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.showInputKeyBoard();
                hideBottonLayout();
            }

            @Override
            public void onShare() {
                share();
            }

            @Override
            public void onClickPet() {
                // Nothing happens until the listing is loaded and carries a pet; the pet screen
                // also receives the publisher.
                if (mGetAdoptDetailBean == null) {
                    return;
                }
                AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                if (adoptDetailBean == null || adoptDetailBean.pet == null) {
                    return;
                }
                PetSpaceActivity.launch(getActivity(), adoptDetailBean.pet.id, adoptDetailBean.user.uid, adoptDetailBean.user);
            }

            @Override
            public void onClickPublishUser() {
                if (mGetAdoptDetailBean == null) {
                    return;
                }
                AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                UserSpaceActivity.launch(getActivity(), adoptDetailBean.user.uid, adoptDetailBean.user);
            }

            @Override
            public GetAdoptDetailBean getAdoptDetailBean() {
                return mGetAdoptDetailBean;
            }

            @Override
            public Activity getActivity() {
                return AdoptDetailActivity.this;
            }
        };
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The bar stays hidden until a comment or reply opens it; it starts set up for a top-level
        // review so a stray send still targets the listing.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        // Asks the bar's parent not to intercept touch events, so gestures inside the bar are
        // handled by the bar itself.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the screen while the bar is open; any touch closes the bar, and
        // returning true keeps the touch from reaching the list below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        // The bottom bar opens a message thread with the publisher; before the listing loads it
        // only shows a toast.
        mBottomLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                UmengStatistics.addStatisticEvent(14028);
                if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    return;
                }
                UserMessageActivity.launch(getActivity(), mGetAdoptDetailBean.adoptInfo.user);
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh fetches the listing without cache; its onNext then reloads the first
        // page of reviews without cache as well.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
    }

    /**
     * The bottom bar shows only to viewers who are not the publisher and only while the input bar
     * is hidden; the list padding follows so its last row stays visible.
     */
    private void setButtonLayoutVisible() {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        if (mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid()
                && mCommentInputBar.getVisibility() == View.GONE) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setPadding(0, 0, 0, mDp_48);
        } else {
            mBottomLayout.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Swaps the bottom bar for the input bar and drops the padding the bottom bar needed.
     */
    private void hideBottonLayout() {
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the @Subscribe handlers below only
        // run in between.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(36011012);
    }


    /**
     * Fetches the listing and chains the first review page. With cache true and a cache hit,
     * onCacheComplete starts the cached first page and sets the flag, so onNext skips a second
     * load. With a cache miss the flag stays false and onNext starts it. With cache false, as on
     * refresh or an update event, onNext always reloads it without cache.
     */
    private void initData(final boolean cache) {
        cancelController(mLastAdoptDetailController);
        mLastAdoptDetailController = registController(AdoptMateController.getInstance().getAdoptDetail(getLoginAccount(), cache, mAdoptId, new Listener<GetAdoptDetailBean>() {
            // Per request, because each initData call makes a new listener; it records whether the
            // review list was already started from the cache path.
            private boolean mIsGetAdoptReviewList;

            @Override
            public void onCacheComplete(Controller controller, GetAdoptDetailBean object) {
                super.onCacheComplete(controller, object);
                mGetAdoptDetailBean = object;
                // Only the cached path updates the bottom bar here; on the live path it is updated
                // when the review page arrives.
                setButtonLayoutVisible();
                mAdoptDetailHeadItem.onUpdateViews();

                if (!mIsGetAdoptReviewList) {
                    mPageDataLoader.loadFirstPageData(cache);
                    mIsGetAdoptReviewList = true;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached listing, so the loader's loading view is shown until the network
                // answers.
                mPageDataLoader.setUILoading();
            }

            @Override
            public void onNext(Controller controller, GetAdoptDetailBean object) {
                super.onNext(controller, object);
                mGetAdoptDetailBean = object;
                mAdoptDetailHeadItem.onUpdateViews();
                if (!mIsGetAdoptReviewList || !cache) {
                    mPageDataLoader.loadFirstPageData(cache);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Plays the header video once the listing request is done, whichever way it ended.
                setActive();
            }

            @Override
            public void onError(Controller controller, ClientException clientError) {
                super.onError(controller, clientError);
                mPullToRefreshView.setRefreshFail();
                // Code 6431 shows the server's message and closes the screen. Any other error
                // shows a full fail view with retry when nothing has been shown yet, or just a
                // toast when older listing data is already on screen.
                if (clientError.getCode() == 6431) {
                    ToastUtils.show(getContext(), clientError.getDetail());
                    finish();
                } else {
                    if (mGetAdoptDetailBean == null) {
                        mPageDataLoader.setUILoadFail(clientError.getDetail(), new LoadingView.OnLoadingViewClickFailListener() {
                            @Override
                            public void onClickFailView() {
                                // Retry repeats the request with the same cache flag as the failed
                                // one.
                                initData(cache);
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), clientError.getDetail());
                    }
                }
            }

        }));
    }

    /**
     * The flag flips and the header redraws before the request, so the tap feels instant; on
     * failure each branch flips it back and redraws. Both calls pass 2 with the listing id.
     */
    private void setCollected() {
        cancelController(mLastCollectContreller);
        if (mGetAdoptDetailBean.isCollect()) {
            mGetAdoptDetailBean.setCollect(false);
            mAdoptDetailHeadItem.onUpdateViews();
            // The controller is stored in the field inside the call argument so the next tap can
            // cancel it.
            registController(mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 2, mAdoptId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean object) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException clientError) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    mGetAdoptDetailBean.setCollect(true);
                    mAdoptDetailHeadItem.onUpdateViews();
                }
            }));
        } else {
            mGetAdoptDetailBean.setCollect(true);
            mAdoptDetailHeadItem.onUpdateViews();
            registController(mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 2, mAdoptId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean object) {
                    super.onNext(controller, object);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException clientError) {
                    super.onError(controller, clientError);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    mGetAdoptDetailBean.setCollect(false);
                    mAdoptDetailHeadItem.onUpdateViews();
                }
            }));
        }
    }

    /**
     * Back closes the screen; the right-hand button opens the action menu for signed-in users.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                showActionMenu();
            }
        });
    }

    /**
     * The publisher gets rows chosen by status: status 1 or 3 gets two rows (update screen,
     * delete); status 2 and status 4 each add a leading status-change row in front of those. Any
     * other status gets no rows besides cancel. Other viewers get one row that opens the report
     * screen with type 5.
     */
    private void showActionMenu() {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        final AdoptDetailBean adoptInfoBean = mGetAdoptDetailBean.adoptInfo;
        if (getLoginAccount().getUid() == mGetAdoptDetailBean.adoptInfo.user.uid) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
            if (adoptInfoBean.status == 1 || adoptInfoBean.status == 3) {
                builder.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
            } else if (adoptInfoBean.status == 2) {
                builder.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1011), PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
            } else if (adoptInfoBean.status == 4) {
                builder.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1181), PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
            }
            builder.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int pos) {
                            // Click positions are decoded by the same status tests that built the
                            // rows, so changing one side needs the same change on the other.
                            // Example: status 2, pos 0 calls adoptUpdateStatus with 2; status 4,
                            // pos 0 calls it with 1.
                            if (adoptInfoBean.status == 1 || adoptInfoBean.status == 3) {
                                if (pos == 0) {
                                    AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptInfoBean);
                                } else if (pos == 1) {
                                    deleteAdopt(adoptInfoBean);
                                }
                            } else {
                                if (pos == 0) {
                                    if (adoptInfoBean.status == 2) {
                                        adoptUpdateStatus(adoptInfoBean, 2);
                                    } else if (adoptInfoBean.status == 4) {
                                        adoptUpdateStatus(adoptInfoBean, 1);
                                    }

                                } else if (pos == 1) {
                                    AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptInfoBean);
                                } else if (pos == 2) {
                                    deleteAdopt(adoptInfoBean);
                                }
                            }
                        }

                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }
                    }).show();
        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int pos) {
                            if (pos == 0) {
                                ReportActivity.launch(getActivity(), adoptInfoBean.id, 5);
                            }
                        }

                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }
                    }).show();
        }
    }

    /**
     * Sends the new status and toasts the result; the locally held status is not changed here.
     */
    private void adoptUpdateStatus(AdoptDetailBean adoptInfoBean, int status) {
        cancelController(mLastUpdateStatusController);
        mLastUpdateStatusController = registController(AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(), adoptInfoBean.id, status, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean object) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_87));
            }

            @Override
            public void onError(Controller controller, ClientException clientError) {
                ToastUtils.show(getContext(), clientError.getDetail());
            }
        }));
    }

    /**
     * Deleting is a status update to 3; on success the screen closes.
     */
    private void deleteAdopt(AdoptDetailBean adoptInfoBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = registController(AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(), adoptInfoBean.id, 3, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean object) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                finish();

            }

            @Override
            public void onError(Controller controller, ClientException clientError) {
                ToastUtils.show(getContext(), clientError.getDetail());
            }
        }));
    }

    /**
     * Builds share text from the listing. With a pet the item is "name(breed)" and the age comes
     * from its birthday; without one, the listing's breed and age are used. The content is the
     * introduction in curly quotes, or a default string when it is empty. The image is the first
     * listing image, or an empty string when there is none.
     */
    private void share() {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }

        String shareItemStr = null;
        String shareAge = null;
        if (mGetAdoptDetailBean.adoptInfo.pet != null) {
            shareItemStr = mGetAdoptDetailBean.adoptInfo.pet.name + "(" + mGetAdoptDetailBean.adoptInfo.pet.breed.name + ")";
            shareAge = PetTimeUtils.getPetAge(mGetAdoptDetailBean.adoptInfo.pet.birthday);
        } else {
            shareItemStr = mGetAdoptDetailBean.adoptInfo.breed.name;
            shareAge = PetTimeUtils.getPetAge(mGetAdoptDetailBean.adoptInfo.age);
        }
        String title = String.format(PetStringUtil.getString(R.string.third_share_adopt_content), shareAge, shareItemStr);
        String content;
        if (TextUtils.isEmpty(mGetAdoptDetailBean.adoptInfo.introduce)) {
            content = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            content = "“" + mGetAdoptDetailBean.adoptInfo.introduce + "”";
        }
        String shareImageUrl = "";
        if (mGetAdoptDetailBean.adoptInfo != null && mGetAdoptDetailBean.adoptInfo.imageUrls != null && !mGetAdoptDetailBean.adoptInfo.imageUrls.isEmpty()) {
            shareImageUrl = mGetAdoptDetailBean.adoptInfo.imageUrls.get(0);
        }

        // The builder is created once and reused, but a new panel is built from it on every share.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each channel gets a web link to the same listing, told apart only by its source
        // constant.
        mThirdShareBuilder.setDravidorParams(title, content, shareImageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getAdoptInfoLink(mGetAdoptDetailBean.adoptInfo.id));

        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WEIBO),
                shareImageUrl);


        mThirdShareBuilder.setQQParams(title, content, shareImageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QQ));

        mThirdShareBuilder.setQzoneParams(" ", title, shareImageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams(title, content, shareImageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        mThirdShareBuilder.setWechatMomentsParams(title, " ", shareImageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
                shareImageUrl);
        // Share type 4 and the listing id are stored with the share.
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mGetAdoptDetailBean.adoptInfo.id);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mGetAdoptDetailBean == null) {
            initData(true);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mAdoptDetailHeadItem != null){
            // Header paging runs only while the screen is resumed and is stopped on pause.
            mAdoptDetailHeadItem.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mAdoptDetailHeadItem != null){
            mAdoptDetailHeadItem.stopViewpagerScroll();
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        stopPlayVideo();
    }

    @Override
    protected void onSafeRelease() {
        // Cancels the stored requests, leaves the event bus, and frees the share panel and page
        // loader if they were created.
        super.onSafeRelease();
        cancelController(mLastAdoptDetailController);
        cancelController(mLastReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        cancelController(mLastUpdateStatusController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptReviewDeleteEvent event) {
        List<AdoptMateReviewBean> reviews = mRecyclerAdapter.getData();
        for (int i = 0, size = reviews.size(); i < size; i++) {
            if (reviews.get(i).reviewId == event.reviewId) {
                mRecyclerAdapter.removeData(i);
                if (mReviewNum > 0) {
                    mReviewNum--;
                }
                mAdoptDetailHeadItem.onUpdateViews();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (mAdoptId != event.adoptId || mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        if (event.type == 1) {
            mGetAdoptDetailBean.adoptInfo.status = 2;
        } else if (event.type == 2) {
            mGetAdoptDetailBean.adoptInfo.status = 4;
        }
        mAdoptDetailHeadItem.onUpdateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        if (event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        if (event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        if (mGetAdoptDetailBean.adoptInfo.user.uid == event.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.updateUserNote(event.user);
        }
        if (mRecyclerAdapter.getData().size() > 0) {
            for (AdoptMateReviewBean review : mRecyclerAdapter.getData()) {
                if (review.user != null) {
                    if (review.user.uid == event.user.uid) {
                        review.user.updateUserNote(event.user);
                    }
                }
                if (review.atUser != null) {
                    if (review.atUser.uid == event.user.uid) {
                        review.atUser.updateUserNote(event.user);
                    }
                }
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        initData(false);
    }

    /**
     * Holds the target of one post: with no parent review it is type 1 with uid 0 and review id 0;
     * with a parent it is type 2, replying to that review's author. mSelectPosition is the adapter
     * row to scroll to, or -1 for none.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int mReviewType = 1;
        private UserBean mAtUser;
        private long mAtUserUid;
        private int mSelectPosition;
        long mToReviewId = 0;

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean parentReview, int selectPosition) {
            this.mSelectPosition = selectPosition;
            if (parentReview != null) {
                mReviewType = 2;
                mAtUser = parentReview.user;
                mToReviewId = parentReview.reviewId;
                if (mAtUser != null){
                    mAtUserUid = mAtUser.uid;
                }
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Positions of 0 or less, the header or -1, are not scrolled to; the mask then fades
            // in from 0.15 to full opacity.
            if (isShow) {
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                // Hiding the bar brings the bottom bar back if it applies, and the mask is set to
                // GONE only after its fade-out ends so it stays visible while fading.
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }

        @Override
        public void onInputMessage(CharSequence inputText) {
            // Blank input is ignored and input longer than 500 characters is refused with a toast.
            if (TextUtils.isEmpty(inputText.toString().trim())) {
                return;
            }

            if (inputText.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            final String content = StringUtils.filterSpace(inputText.toString());
            // The bar is reset to a top-level review before sending, so the next message is not a
            // reply by mistake; this listener keeps its own target for the request below.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
            cancelController(mLastReviewController);
            mLastReviewController = registController(AdoptMateController.getInstance().adoptReview(getLoginAccount(), mReviewType,
                    mAdoptId, content, mAtUserUid, mToReviewId, new Listener<AdoptMateReviewResultBean>() {
                        @Override
                        public void onNext(Controller controller, AdoptMateReviewResultBean object) {
                            super.onNext(controller, object);
                            // The count always rises. A local row is added only when load-more is
                            // off, meaning every page is loaded, so it goes at the true end. It is
                            // built from the returned ids, the viewer's own account and the time
                            // now. With pages still unloaded only a toast is shown.
                            mReviewNum++;
                            mAdoptDetailHeadItem.onUpdateViews();
                            if (!mPageDataLoader.isLoadMoreEnabled()) {
                                AdoptMateReviewBean adoptMateReviewBean = new AdoptMateReviewBean();
                                adoptMateReviewBean.reviewId = object.reviewId;
                                adoptMateReviewBean.toReviewId = object.toReviewId;
                                adoptMateReviewBean.user = getLoginAccount().makeUserBean();
                                adoptMateReviewBean.atUser = mAtUser;
                                adoptMateReviewBean.content = content;
                                adoptMateReviewBean.reviewTime = System.currentTimeMillis();

                                mRecyclerAdapter.addData(adoptMateReviewBean);
                                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getDataCount() - 1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Adapter position equals the data count because of the
                                        // header row: with 5 reviews the rows are 1 to 5, so 5 is
                                        // the new last one.
                                        mRecyclerView.scrollToPosition(mRecyclerAdapter.getDataCount());
                                    }
                                }, 100);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientError) {
                            super.onError(controller, clientError);
                            ToastUtils.show(getContext(), clientError.getDetail());
                        }
                    }));
        }

        @Override
        public String getSaveKey() {
            // Differs per target: a reply of type 2 on listing 10 to uid 7, review 99 gives
            // "2_10_7_99", while a top-level review gives "1_10_0_0".
            return mReviewType + "_" + mAdoptId + "_" + mAtUserUid + "_" + mToReviewId;
        }
    }

    /**
     * The header slot always holds the activity's own header item, so header redraws and list data
     * stay together.
     */
    private class AdoptCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {

        protected AdoptCommentsListAdapter(List<AdoptMateReviewBean> data) {
            super(data);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdoptDetailHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<AdoptMateReviewBean> onCreateItem(int viewType) {
            return new AdoptReviewItem() {

                @Override
                public void onClickAtUser(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean atUser) {
                    UserSpaceActivity.launch(getActivity(), atUser.uid, atUser);
                }

                @Override
                public void onClickUser(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean user) {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }

                @Override
                public void onClickReview(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean atUser) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Replies to reviews with no author or by the viewer are ignored; the row
                    // passed on is position + 1 to allow for the header.
                    if (adoptMateReviewBean.user == null || adoptMateReviewBean.user.uid == getLoginAccount().getUid()) {
                        return;
                    }
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(adoptMateReviewBean, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), adoptMateReviewBean.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                    hideBottonLayout();
                }

                @Override
                public void onClickItem(AdoptMateReviewBean reviewBean, int position) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // uses the item's bound model
                    if (model.user == null || model.user.uid == getLoginAccount().getUid()) {
                        return;
                    }
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                    hideBottonLayout();
                }

                @Override
                public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
                    // The delete row is offered only to the review author or the listing
                    // publisher; anyone else can only use the first row, which copies the review
                    // text. A successful delete only shows a toast here and does not change the
                    // list.
                    if ((reviewBean.user == null || reviewBean.user.uid != getLoginAccount().getUid()) && (mGetAdoptDetailBean.adoptInfo == null || mGetAdoptDetailBean.adoptInfo.user == null || mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        } else if (which == 1) {
                                            registController(AdoptMateController.getInstance().adoptDelReview(getLoginAccount(), reviewBean.reviewId, new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean object) {
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException clientError) {
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                                                }
                                            }));
                                        }
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onUpdateViews(AdoptMateReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Hides the divider under the last review row.
                    if (position == AdoptCommentsListAdapter.this.getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one review is loaded and the
            // loader is fetching.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
