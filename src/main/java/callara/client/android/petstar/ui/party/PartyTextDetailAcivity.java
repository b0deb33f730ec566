/*
 * Shows one party post as a scrolling list whose header item renders the post body in a web view
 * and whose rows are the post's reviews, with a comment bar for new reviews and replies, likes and
 * a share panel. Loading is two-stage: loadDetailData fetches the post, and its network result
 * starts the review pager, whose listener merges hot reviews ahead of the newest ones. Hot-review
 * count and separator indexes are shared fields, read by the rows and by the insert path after
 * posting. The header item, the pager and the adapter reference each other, so initView must build
 * them together.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyTextDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be started with a positive "partyId" extra; an optional serialized "party" extra lets the
 * header and share action work before the detail request returns.
 */
public class PartyTextDetailAcivity extends PetstarActivity implements WebDetailLoadingListener{

    private long mPartyId;
    private RecyclerView mReviewsListView;
    private ReviewsListAdapter mReviewsListAdapter;
    private PullToRefreshView mPullToRefreshView;
    private PartyTextDetailItem mPartyTextDetailItem;

    /**
     * Each of the three controllers below is kept only so a newer request can cancel the pending
     * one of the same kind, and so all of them can be cancelled on release.
     */
    private Controller mLastDetailController;
    private Controller mLastLikeController;
    private Controller mGetReviewController;

    /**
     * Null until the detail arrives unless it came in the intent; the title-bar share action does
     * nothing while this is null.
     */
    private PartyDetailBean mPartyBean;

    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Number of hot reviews at the head of the adapter data, subtracted from the data count when
     * it is compared with the server's total so hot entries are not counted as loaded pages.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index where the newest-reviews section starts: equal to the hot count when hot reviews
     * exist, 0 when none, and -1 until the first page arrives. New reviews are inserted here.
     */
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Data index of the hot-section line: 0 when hot reviews exist, otherwise -1, which no row
     * position matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * A null activity is ignored. Only the id is passed, so the screen shows its loading state
     * until the detail request answers.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyTextDetailAcivity.class).putExtra("partyId", partyId));
        }
    }

    public long getPartyId() {
        return mPartyId;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Read before the id check so the prefetched bean, if any, is in place for the header item
        // built in initView.
        mPartyBean = (PartyDetailBean) getIntent().getSerializableExtra("party");
        // A missing extra yields -1, which the check below treats like any non-positive id and
        // closes the screen before any view is inflated.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.party_text_detail_activity);

        // The input views are set up before initView, and the bar starts hidden; it is shown only
        // once detail data arrives.
        initTitleBar();
        initInputViews();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the detail load, with cache, only when no review is shown and no review page is
        // in flight, so returning to the screen does not restart a load that is already running or
        // discard loaded data.
        if (mReviewsListAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadDetailData(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes to like-change events; the matching unregister is in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        Map<String, Object> statiscEventParams = new ArrayMap<String, Object>();
        statiscEventParams.put("bannerId", String.valueOf(mPartyId));
        statiscEventParams.put("bannerType", String.valueOf(3));
        // Reports a view of this party together with its id as a statistics event.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003003,statiscEventParams));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        // Cancelling all pending requests keeps their callbacks from touching views after release.
        cancelController(mLastDetailController);
        cancelController(mGetReviewController);
        cancelController(mLastLikeController);

        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The web view inside the header item is destroyed explicitly, as it is not released
        // through the adapter.
        if (mPartyTextDetailItem != null && mPartyTextDetailItem.getWebView() != null) {
            mPartyTextDetailItem.getWebView().onDestroy();
        }
        releaseCommonAdapter(mReviewsListAdapter);
    }

    @Override
    public void onBackPressed() {
        // The comment bar gets the back key first, for example to close the keyboard or panel; the
        // screen only goes back when the bar does not consume it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        // Tapping the title returns the list to the top.
        titleBar.setTitleViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                gotoListTop();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mPartyBean != null) {
                    share(mPartyBean);
                }
            }
        });
        // A double tap on the title scrolls this list to its head; the getter is asked at tap
        // time, so it sees the list assigned later in initView.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mReviewsListView;
            }
        });
    }

    private void initView() {
        mReviewsListView = (RecyclerView) findViewById(R.id.choice_shares_list_view);
        // The item animator is removed so in-place updates and inserts redraw without change
        // animations.
        mReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mReviewsListView.addItemDecoration(YCDecoration.divider());
        mReviewsListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh skips the cache so the post and then its first review page are
                // fetched from the network.
                loadDetailData(false);
            }
        });

        // The header item pulls its data through getPartyDetailBean each time it updates, so
        // assigning mPartyBean and calling onUpdateViews is all that is needed to redraw it.
        mPartyTextDetailItem = new PartyTextDetailItem(getActivity(), mReviewsListView) {

            @Override
            public Activity getCurrentActivity() {
                return PartyTextDetailAcivity.this.getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                // A tap on the header's failure view retries the whole detail load, cache allowed.
                loadDetailData(true);
            }

            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyBean;
            }

            @Override
            public int getLoadingViewHeight() {
                // Fixed height for the loading view shown inside the header item.
                return 300;
            }
        };

        // Passes 10 and a value that is larger on Wi-Fi than on other networks; both are read
        // once, when the screen is built.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mReviewsListView, false, 10, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean isNeedCache, long timestamp, int pageIndex, int pageSize) {
                // Any previous review request is cancelled first, so only one page request is in
                // flight and a late answer to an old request cannot be merged.
                cancelController(mGetReviewController);
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), isNeedCache, mPartyId, 3, timestamp, pageSize, listener);
                registController(mGetReviewController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long timestamp, int pageIndex, int pageSize) {
                cancelController(mGetReviewController);
                // Later pages always bypass the cache; only the first page honours the caller's
                // cache flag.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, 3, timestamp, pageSize, listener);
                registController(mGetReviewController);
            }
        };

        // The loader drives the loading, empty and failure states through the header item and ends
        // the pull-to-refresh animation, while the listener below receives every page.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mPartyTextDetailItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        // Starts empty; data only enters through the review listener and the insert after posting.
        mReviewsListAdapter = new ReviewsListAdapter(null);
        mReviewsListView.setAdapter(mReviewsListAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the dimmed mask closes the keyboard and panels and is consumed, so
                // the list beneath cannot be tapped while the bar is open.
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has no target review, so a message typed here becomes a top-level
        // review; the hint is the default one.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            // Focus is requested each time the bar reappears.
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            // Closing the keyboard and panels before hiding keeps no input open behind a gone
            // view.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * The same listener handles cached and network pages, so both build the list in the same
     * order: hot reviews first, flagged with isHot, then regular reviews.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean response) {
                // A cached answer always replaces the whole list and resets the hot count and both
                // separator indexes from scratch.
                if (response != null) {
                    List<PartyReviewBean> reviewList = new ArrayList<>();
                    if (response.hotReviews != null && !response.hotReviews.isEmpty()) {
                        mHotReviewCount = response.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean hotReviewBean : response.hotReviews) {
                            hotReviewBean.isHot = true;
                            reviewList.add(hotReviewBean);
                        }
                    } else {
                        // With no hot reviews the hot line is disabled and the newest section
                        // starts at index 0.
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                    if (response.reviewList != null && !response.reviewList.isEmpty()) {
                        reviewList.addAll(response.reviewList);
                    }

                    mReviewsListAdapter.replaceDatas(reviewList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean response) {
                if (response != null) {
                    List<PartyReviewBean> reviewList = new ArrayList<>();
                    // Hot reviews are only taken from a first-page answer; later pages add regular
                    // reviews only, so the hot count and separators stay as the first page set
                    // them.
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        if (response.hotReviews != null && !response.hotReviews.isEmpty()) {
                            mHotReviewCount = response.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;
                            for (PartyReviewBean hotReviewBean : response.hotReviews) {
                                hotReviewBean.isHot = true;
                                reviewList.add(hotReviewBean);
                            }
                        } else {
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }

                    if (response.reviewList != null && !response.reviewList.isEmpty()) {
                        reviewList.addAll(response.reviewList);
                    }

                    // A first page replaces what the cache put in; later pages append.
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewsListAdapter.replaceDatas(reviewList);
                    } else {
                        mReviewsListAdapter.addDatas(reviewList);
                    }
                    // Load-more is turned off when a page is empty or when the regular reviews
                    // held reach the server's count. Example: 2 hot plus 10 regular rows with
                    // count 25 gives 12 - 2 = 10, below 25, so more pages are allowed.
                    if (response.reviewList == null || response.reviewList.isEmpty() || mReviewsListAdapter.getDataCount() - mHotReviewCount >= response.count) {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            // The footer depends on the load-more flag, so it is refreshed only
                            // when the flag actually changes.
                            mReviewsListAdapter.updateFooter();
                        }
                    } else {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewsListAdapter.updateFooter();
                        }
                        if (mReviewsPageDataLoader.isLoadFirstData()) {
                            // If the first page holds fewer regular reviews than a page while the
                            // server reports more, the next page is fetched right away. Example
                            // with a page size of 10: 4 regular reviews and count 25 give 4 < 10,
                            // so page two is requested.
                            if (mReviewsListAdapter.getDataCount() - mHotReviewCount < mReviewsPageDataLoader.getPageSize()) {
                                mReviewsPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the request ends; the empty-state tip is shown only if nothing at
                // all, hot or regular, was loaded.
                if (mReviewsListAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // With nothing shown the failure replaces the list; otherwise the loaded rows stay
                // and the error is only toasted.
                if (mReviewsListAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        };
    }

    public void gotoListTop() {
        if (mReviewsListView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mReviewsListView.getLayoutManager();
            // Beyond the fourth visible row the list jumps to the top at once; from nearer it
            // scrolls smoothly.
            if (layoutManager.findFirstVisibleItemPosition() > 3) {
                mReviewsListView.scrollToPosition(0);
            } else {
                mReviewsListView.smoothScrollToPosition(0);
            }
        }
    }

    private void loadDetailData(boolean useCache) {
        // Only the latest detail request may answer; a refresh cancels one still running.
        cancelController(mLastDetailController);
        mLastDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), useCache, mPartyId, new Listener<PartyDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // The loading state appears only when no post is shown yet, whether from the
                // intent or an earlier load.
                if (mPartyBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyDetailBean response) {
                mPartyBean = response;
                mPartyTextDetailItem.onUpdateViews();
                // A cached post is shown and the comment bar enabled, but reviews are not loaded
                // here; that waits for the network answer below.
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyDetailBean response) {
                mPartyBean = response;
                mPartyTextDetailItem.onUpdateViews();
                showCommentInputBar();
                // Reviews load only after the post itself arrived from the network, using the same
                // cache flag as the detail request.
                mReviewsPageDataLoader.loadFirstPageData(useCache);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // Ends the pull-to-refresh animation on any detail failure.
                mPullToRefreshView.setRefreshFail();
                if (mPartyBean == null) {
                    // With no post to show, the header item switches to its failure view, whose
                    // tap retries through onClickLoadFailView.
                    mPartyTextDetailItem.setLoadedFailed(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                    // When an older post is already shown the reviews are still loaded, with
                    // cache, so the screen does not stay without them.
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
        registController(mLastDetailController);
    }

    /**
     * Called when the header's web content finishes loading, so the header redraws with its final
     * state.
     */
    @Override
    public void onDataLoadComplete() {
        mPartyTextDetailItem.onUpdateViews();
    }

    /**
     * Delivered on the main thread, so views and adapter data can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        // Events can arrive while the screen is closing, so a destroyed screen or an unset adapter
        // ends the handler.
        if (isDestroyedActivity()) {
            return;
        }

        if (mReviewsListAdapter == null) {
            return;
        }

        // Every row with the review's id is updated, not just the first match, and the bean is
        // changed in place without notifying the adapter.
        for (int i = 0; i < mReviewsListAdapter.getData().size(); i++) {
            PartyReviewBean item = mReviewsListAdapter.getData().get(i);
            if (item.id == event.reviewId) {
                item.setLike(event.isLike);
                item.likeCount = event.isLike ? item.likeCount + 1 : item.likeCount - 1;
                // The count never goes below zero. Example: a count of 0 followed by an unlike
                // event gives -1, which is clamped to 0.
                item.likeCount = item.likeCount < 0 ? 0 : item.likeCount;
                // Data index i becomes adapter position i + 1 because the post header takes
                // position 0; data index 3 maps to position 4.
                int adapterPosition = mReviewsListAdapter.hasHeadView() ? i+1 : i;
                updateLikeView(item, adapterPosition);
            }
        }
    }

    private void updateLikeView(PartyReviewBean item, int position) {
        // Only a row currently laid out has a view; off-screen rows are skipped here and only
        // their beans hold the new values.
        View view = mReviewsListView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(item.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), item.likeCount));
            }
        }
    }

    /**
     * Holds the reply target for one use of the comment bar. A null review means a new top-level
     * review; a non-null one means a reply to that review and its author.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener{
        long reviewId;
        boolean isHot;
        long atUserId;
        UserBean atUser;
        int mSelectPosition;

        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, int selectPosition) {
            // Adapter position to scroll to when the bar opens; -1 and 0 cause no scroll.
            mSelectPosition = selectPosition;
            if (reviewBean != null) {
                reviewId = reviewBean.id;
                atUser = reviewBean.user;
                // An author-less review gives an at-user id of 0.
                atUserId = atUser != null ? atUser.uid : 0;
                isHot = reviewBean.isHot;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Scrolls the replied-to row into view so it stays visible above the keyboard.
                if (mSelectPosition > 0) {
                    mReviewsListView.getLayoutManager().scrollToPosition(mSelectPosition);
                }

                // The mask is made visible at the start of the fade-in, from 0.15 to full opacity,
                // so it can block touches at once.
                ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                maskAnimator.addListener(new Animator.AnimatorListener() {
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
                maskAnimator.start();

                // Counts each opening of the bar as a statistics event.
                UmengStatistics.addStatisticEvent(32003004);
            } else {
                // Closing the bar drops any reply target, so the next message becomes a top-level
                // review again.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                        PetStringUtil.getString(R.string.pet_text_805));

                ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0);
                maskAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask is hidden only after its fade-out ends, so it is visible while
                        // it fades.
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                maskAnimator.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence message) {
            // Blank or whitespace-only messages are dropped without a request.
            if (TextUtils.isEmpty(message.toString().trim())) {
                return;
            }
            // Messages over 500 characters are refused with a toast, matching the bar's own
            // 500-character limit set in initInputViews.
            if (message.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            // A positive review id means a reply: the reply endpoint gets the review and at-user
            // ids, and the untrimmed text is sent.
            if (reviewId > 0) {
                UmengStatistics.addStatisticEvent(isHot ? 30320016
                        : 30320019);//社交-对回复/热门参与话题评论
                registController(PartyController.getInstance().review(getLoginAccount(), mPartyId, 3, reviewId, atUserId, message.toString(), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean response) {
                        // The server answers with the new review's id and cell; the rest of the
                        // row is built locally from the logged-in account and the typed text, so
                        // no reload is needed.
                        PartyReviewBean reviewBean = new PartyReviewBean();
                        reviewBean.id = response.id;
                        reviewBean.user = getLoginAccount().makeUserBean();
                        reviewBean.atUser = atUser;
                        reviewBean.content = message.toString();
                        reviewBean.reviewTime = System.currentTimeMillis();
                        reviewBean.type = 2;
                        reviewBean.cell = response.cell;
                        reviewBean.replyList = new ArrayList<>();
                        // Clamped to 0 so that before any page has arrived (index -1) the new
                        // review still lands at the head of the list.
                        mShowSeparationNewLinePosition = Math.max(mShowSeparationNewLinePosition, 0);
                        // Inserting at the newest-section index places the review first among the
                        // newest, after any hot reviews; updateItem and the scroll use index + 1
                        // because of the header. Example: with 3 hot reviews it goes to data index
                        // 3, adapter position 4.
                        mReviewsListAdapter.insertData(mShowSeparationNewLinePosition, reviewBean);
                        mReviewsListAdapter.updateItem(mShowSeparationNewLinePosition + 1);

                        // Clears the loader's visible state so a previous empty-state tip does not
                        // stay over the new review.
                        mReviewsPageDataLoader.setUILoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The scroll runs after a 500 ms delay, giving the list time to
                                // lay out the inserted row.
                                mReviewsListView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                            }
                        }, 500);
                    }
                    @Override
                    public void onError(Controller controller, ClientException clientException) {
                        ToastUtils.show(getContext(), clientException.getDetail());
                    }
                }));
            } else {
                // A top-level review goes through the overload without a review or at-user id, and
                // its text passes through StringUtils.filterSpace before sending, while the local
                // row keeps the text as typed.
                registController(PartyController.getInstance().review(getLoginAccount(), mPartyId, 3, StringUtils.filterSpace(message.toString()), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean response) {
                        PartyReviewBean reviewBean = new PartyReviewBean();
                        reviewBean.id = response.id;
                        reviewBean.user = getLoginAccount().makeUserBean();
                        reviewBean.content = message.toString();
                        reviewBean.reviewTime = System.currentTimeMillis();
                        reviewBean.type = 1;
                        reviewBean.cell = response.cell;
                        reviewBean.replyList = new ArrayList<>();
                        mShowSeparationNewLinePosition = Math.max(mShowSeparationNewLinePosition, 0);
                        mReviewsListAdapter.insertData(mShowSeparationNewLinePosition, reviewBean);
                        mReviewsListAdapter.updateItem(mShowSeparationNewLinePosition + 1);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mReviewsListView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Controller controller, ClientException clientException) {
                        ToastUtils.show(getContext(), clientException.getDetail());
                    }
                }));
            }
            // The bar is reset to a top-level target as soon as the request is sent, before the
            // server answers.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null,
                    -1), PetStringUtil.getString(R.string.pet_text_805));
        }

        @Override
        public String getSaveKey() {
            // Key under which the bar stores an unsent draft, one per party, target review and
            // at-user. Example: party 12 replying to review 7 by user 40 gives "12_7_40"; a
            // top-level review gives "12_0_0".
            return mPartyId + "_" + reviewId + "_" + atUserId;
        }
    }

    private class ReviewsListAdapter extends CommonRcvAdapter<PartyReviewBean> {
        protected ReviewsListAdapter(List<PartyReviewBean> datas) {
            super(datas);
        }

        /**
         * The post header is always present, which is why data index i is adapter position i + 1
         * throughout this screen.
         */
        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyTextDetailItem;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages are allowed, at least one review is
            // shown and a page is being fetched.
            return mReviewsPageDataLoader != null && mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mReviewsListView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int viewType) {
            return new PartyReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    // Compares this row's position with the shared separator index, so the lines
                    // follow the last first-page answer.
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickContent(PartyReviewBean model) {
                    if (model.user != null) {
                        // Opens the bar as a reply to this review, with the author's name in the
                        // hint and position + 1, the adapter position past the header, to scroll
                        // to. Reviews without an author cannot be replied to.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,
                                        position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format),
                                        model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // The long-press menu has a single entry; choosing it, index 0, copies the
                    // review text to the clipboard.
                    new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    // Reviews without an author are not opened.
                    if (model.user == null) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean user) {
                    // This check runs first, and when it returns true the tap does nothing.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }

                @Override
                public void onClickReply(PartyReviewBean model) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // The same reply set-up as a tap on the content, behind the same check as the
                    // user and like taps.
                    if (model.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,
                                        position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format),
                                        model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // A quick second tap cancels the pending like request, so only the latest
                    // request can answer.
                    cancelController(mLastLikeController);
                    // Only the request is sent here and only its error is handled with a toast;
                    // the row's state and count are not changed in this method.
                    if (model.isLike()) {
                        UmengStatistics.addStatisticEvent(30320015, 2L);//社交_评论_取消点赞
                        mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                ToastUtils.show(getContext(), clientException.getDetail());
                            }
                        });
                    } else {
                        UmengStatistics.addStatisticEvent(30320015, 1L);//社交_评论_点赞

                        mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                ToastUtils.show(getContext(), clientException.getDetail());
                            }
                        });
                    }
                    registController(mLastLikeController);
                }
            };
        }
    }

    private void share(PartyDetailBean party) {
        String icon = party.icon;
        String title = party.title;
        // An empty post text is replaced by a fixed description string, so every share target gets
        // a non-empty description.
        String description = !TextUtils.isEmpty(party.content) ? party.content
                : PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);

        // The builder is made once and reused; every call overwrites all its parameters from the
        // given party.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each target gets the party's web address built with its own source constant; the first
        // also gets an in-app link to the party.
        mThirdShareBuilder.setDravidorParams(title, description, icon, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getPartyInfoLink(party.id, 3));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, description, icon, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_QQ));
        // Two targets get a single space in one text slot instead of a title or description.
        mThirdShareBuilder.setQzoneParams(" ", description, icon, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, description, icon, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(description, " ", icon, WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title,WebUrlConfig.getPartyWebUrl_3_0(party.id, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(party.id);
        // A new panel is built for each share and replaces the previous reference; the last one
        // built is the one onSafeRelease releases.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }
}
