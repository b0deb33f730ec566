/*
 * Shows one weekly party post as a web-content header above a paged list of reviews, and lets the
 * user post reviews, reply to them, like them and share the post. onSafeCreate reads the weekly id
 * and builds the views. When the adapter is empty, onSafeCheckData calls getWeeklyDetail, whose
 * success binds the header and starts the first review page through mReviewsPageDataLoader. The
 * review listener puts hot reviews before the newest ones and records separator indices that each
 * PartyReviewItem compares with its own position. Posting, replying and like events then change
 * that same adapter data in place. EventBus registration in onSafePostCreate is undone in
 * onSafeRelease.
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
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeekDetailWebViewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WebDetailLoadingListener so that the header item can report, through
 * onDataLoadComplete, when its web content has finished loading.
 */
public class PartyWeeklyDetailActivity extends PetstarActivity implements WebDetailLoadingListener {

    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * Holds only review beans; the header row is supplied separately by onCreateHeadItem, so
     * adapter positions are data indices plus one.
     */
    private WeeklyDetailAdapter mRecyclerAdapter;
    private PartyWeekDetailWebViewItem mContentWebViewItem;
    /**
     * Stays null until the first detail (cached or fresh) arrives; onCacheFail and onError read it
     * to tell a first load from a refresh, and share is only offered once it is set.
     */
    private PartyWeekDetailBean mPartyWeekDetailBean;
    /**
     * Read from the "weeklyId" extra in onSafeCreate; a missing or non-positive id closes the
     * activity before any view is built.
     */
    private long mWeeklyId;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    /**
     * Each of these holds the latest request of one kind, so that a new request of that kind can
     * cancel the one still running.
     */
    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastLikeController;
    private CommentInputBar mCommentInputBar;
    /**
     * Overlay shown while the input bar is open; touching it closes the input bar and consumes the
     * touch.
     */
    private View mInputMaskView;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;


    /**
     * Number of hot reviews at the head of the adapter data, subtracted when counting the paged
     * reviews for load-more decisions.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index of the first newest-review row, which draws the "new" separator; equals
     * mHotReviewCount, or 0 when there are no hot reviews. A posted review is inserted here.
     */
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Data index of the row that draws the "hot" separator: 0 when hot reviews exist and -1
     * otherwise, so that no row matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * A null activity is ignored. The extra key must match the one read in onSafeCreate.
     */
    public static void launch(Activity activity, long weeklyId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PartyWeeklyDetailActivity.class);
        intent.putExtra("weeklyId", weeklyId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default of -1 makes a missing extra fail the check below.
        mWeeklyId = getIntent().getLongExtra("weeklyId", -1);
        if (mWeeklyId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_party_week_detail);
        // initTitleBar runs before initView, so mRecyclerView is still null here; the title bar
        // therefore gets a getter rather than the view itself.
        initTitleBar();
        initInputViews();
        initView();

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Records a view statistic for this weekly post, keyed by its id with a banner type of 1.
        Map<String, Object> values = new ArrayMap<>();
        values.put("bannerId", String.valueOf(mWeeklyId));
        values.put("bannerType", String.valueOf(1));
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003003, values));
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when no reviews are shown and no page load is running, and lets the
        // controller answer from cache first.
        if (mRecyclerAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getWeeklyDetail(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(getString(R.string.pet_text_981));
        // Sharing is ignored until a detail has been bound, because share needs the bean's title,
        // content and URLs.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPartyWeekDetailBean != null) {
                    share(mPartyWeekDetailBean);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The getter is read when the title is double-clicked, by which time initView has assigned
        // mRecyclerView.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh skips the cache so that the detail and then the reviews come
                // fresh from the server.
                getWeeklyDetail(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With the item animator removed, insertData and updateItem redraw rows at once instead of
        // running change animations.
        mRecyclerView.setItemAnimator(null);
        // The header item is subclassed here so that clicks inside the web content route to this
        // activity's screens.
        mContentWebViewItem = new PartyWeekDetailWebViewItem(getActivity(), mRecyclerView) {

            @Override
            public void onClickWeekUser(UserBean user) {
                if (user == null) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), user.uid, user);
                UmengStatistics.addStatisticEvent(37003015, 6L);
            }

            @Override
            public void onClickRelativeParty(PartyWeekDetailOtherBean bean) {
                if (bean == null) {
                    return;
                }
                // openType 1 opens the in-app web view, 2 runs the URL as an app command and 3
                // opens it externally; any other value opens nothing, but the statistic is still
                // recorded.
                if (bean.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.title);
                } else if (bean.openType == 2) {
                    new DraviDorCommandHandlers(getActivity()).executeCommand(bean.redirectUrl);
                } else if (bean.openType == 3) {
                    PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                }
                UmengStatistics.addStatisticEvent(37003015, 7L);
            }

            @Override
            public Activity getActivity() {
                return PartyWeeklyDetailActivity.this;
            }

            @Override
            protected void onClickImage(String url, String webPPicPath) {
                super.onClickImage(url, webPPicPath);
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(webPPicPath));
            }

            @Override
            public void onClickPastWeekly() {
                // When a PartyPastWeeklyActivity is already in the stack, the stack is closed back
                // to the topmost one instead of stacking a new copy; if that lookup returns null,
                // a new one is launched anyway.
                if (ActivitiesHelper.getInstance().hasActivity(PartyPastWeeklyActivity.class)) {
                    Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(PartyPastWeeklyActivity.class);
                    if (activity != null) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                    } else {
                        PartyPastWeeklyActivity.launch(getActivity());
                    }
                } else {
                    PartyPastWeeklyActivity.launch(getActivity());
                }
                UmengStatistics.addStatisticEvent(37003015, 4L);
            }

            @Override
            public void onClickLoadFailView() {
                // The retry view on the header reloads the detail and allows the cache again.
                getWeeklyDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        mContentWebViewItem.setLoadListener(this);
        // The loader reports into the adapter through the delegate listener set below. Its last
        // constructor argument is picked once, at construction: 5 on Wi-Fi and 2 otherwise.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean useCache, long rootId, int parentId, int pageSize) {
                // Cancels any list request still running before asking for the first page, so a
                // stale page cannot arrive after a refresh; useCache comes from the loader's
                // loadFirstPageData call.
                cancelController(mLastReviewListController);
                mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), useCache, mWeeklyId, 1, rootId, pageSize, listener);
                registController(mLastReviewListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long rootId, int parentId, int pageSize) {
                // Later pages never use the cache. rootId comes from the loader and marks where
                // the next page continues.
                cancelController(mLastReviewListController);
                mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mWeeklyId, 1, rootId, pageSize, listener);
                registController(mLastReviewListController);
            }
        };
        // The header item shows the loader's loading, fail and no-data states; the delegate
        // listener receives every page; pulls end through the refresh view.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mContentWebViewItem);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // Starts with no data; hasHeadView is always true, so the header row is present even
        // before any review loads.
        mRecyclerAdapter = new WeeklyDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // Returning true consumes every touch on the mask, so rows underneath cannot be clicked
        // while the input bar is open.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has no target review and position -1, so text typed in this state
        // posts a top-level review and no scroll occurs.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        // Kept hidden until a detail is bound; both detail callbacks call showCommentInputBar.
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
     * Carries the target of one input session. A reviewId of 0 means a top-level review on the
     * weekly post; a positive id means a reply to that review. mSelectPosition is the adapter row
     * to scroll to when the keyboard opens.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long reviewId;
        long atUserId;
        UserBean atUser;
        int mSelectPosition;

        /**
         * With a null model, reviewId and atUserId stay 0 and atUser stays null. With a model,
         * atUser is the model's author, and atUserId is 0 when that author is null.
         */
        public CustomCommentInputBarChangeListener(PartyReviewBean model, int position) {
            this.mSelectPosition = position;
            if (model != null) {
                this.reviewId = model.id;
                this.atUser = model.user;
                this.atUserId = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean showStatus) {
            if (showStatus) {
                // Scrolls to the tapped row so that it stays visible above the keyboard; the
                // default -1, and 0 (the header), skip the scroll.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask becomes visible when the fade starts and fades up from 0.15 to full
                // alpha.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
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
                // Closing the input resets the target to the weekly post, so the next input does
                // not reply to the last review. The mask is only set to GONE after its fade-out
                // ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0.0f);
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
        public String getSaveKey() {
            // Drafts are stored per target: for weekly 42 and a top-level review the key is
            // "42_0_0_", and a reply to review 7 by user 9 uses "42_7_9_".
            return String.valueOf(mWeeklyId) + "_" + reviewId + "_" + atUserId + "_";
        }

        @Override
        public void onInputMessage(final CharSequence s) {
            // Blank or whitespace-only input is dropped silently. Text longer than 500 characters
            // shows a toast and is not sent; 500 also matches the input bar's max length.
            if (TextUtils.isEmpty(s.toString().trim())) {
                return;
            }
            if (s.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // Reply branch. The statistic value is 5 when the replied-to review has an author and
            // 1 otherwise. This branch sends the raw text, while the top-level branch below sends
            // it through StringUtils.filterSpace; both keep the raw text in the local bean.
            if (reviewId > 0) {
                if (atUser != null) {
                    UmengStatistics.addStatisticEvent(37003015, 5L);
                } else {
                    UmengStatistics.addStatisticEvent(37003015, 1L);
                }
                registController(PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, reviewId, atUserId, s.toString(), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean bean) {
                        // Builds the local row from the server's id and cell plus local data
                        // (current account as author, the current time), so the list updates
                        // without a reload. type 2 marks a reply; the top-level branch uses 1.
                        PartyReviewBean reviewBean = new PartyReviewBean();
                        reviewBean.id = bean.id;
                        reviewBean.user = getLoginAccount().makeUserBean();
                        reviewBean.atUser = atUser;
                        reviewBean.content = s.toString();
                        reviewBean.reviewTime = System.currentTimeMillis();
                        reviewBean.type = 2;
                        reviewBean.cell = bean.cell;
                        reviewBean.replyList = new ArrayList<>();
                        // Before any review page has arrived the index is -1, so it is moved to 0
                        // to give a valid insert index.
                        if (mShowSeparationNewLinePosition < 0) {
                            mShowSeparationNewLinePosition = 0;
                        }
                        // Inserting at the "new" separator index puts the post first in the newest
                        // section, after any hot reviews. Index + 1 is then updated so that the
                        // row now following it is rebound and its separator check is recomputed.
                        mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, reviewBean);
                        mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                        mReviewsPageDataLoader.setUILoading(false);
                        // Waits 500 ms before scrolling, then scrolls to index + 1, which is the
                        // inserted row's adapter position once the header row is counted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            } else {
                // Top-level branch: same flow as the reply branch, without a target review or
                // user.
                registController(PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, StringUtils.filterSpace(s.toString()), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean bean) {
                        PartyReviewBean reviewBean = new PartyReviewBean();
                        reviewBean.id = bean.id;
                        reviewBean.user = getLoginAccount().makeUserBean();
                        reviewBean.content = s.toString();
                        reviewBean.reviewTime = System.currentTimeMillis();
                        reviewBean.type = 1;
                        reviewBean.cell = bean.cell;
                        reviewBean.replyList = new ArrayList<>();
                        if (mShowSeparationNewLinePosition < 0) {
                            mShowSeparationNewLinePosition = 0;
                        }
                        mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, reviewBean);
                        mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                        mReviewsPageDataLoader.setUILoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            }
            // Resets the target as soon as the text is sent, before the server answers, so a reply
            // target does not carry over to the next input.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        }
    }

    /**
     * A cached detail only binds the header. A fresh detail binds it again and then loads the
     * first review page, allowing the cache. Reviews are therefore requested only after the
     * network answers, whether it succeeds or fails.
     */
    private void getWeeklyDetail(boolean useCache) {
        cancelController(mLastGetDetailController);
        mLastGetDetailController = PartyController.getInstance().getWeeklyDetail(getLoginAccount(), useCache, mWeeklyId, new Listener<PartyWeekDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loader's loading state only when nothing has been shown yet, so a
                // refresh keeps the current content on screen.
                if (mPartyWeekDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mPullToRefreshView.setRefreshFail();
                // With no detail yet, the header shows a fail view whose retry calls
                // getWeeklyDetail(true). Otherwise the old detail stays, a toast is shown and the
                // reviews are still reloaded.
                if (mPartyWeekDetailBean == null) {
                    mContentWebViewItem.setLoadedFailed(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
        registController(mLastGetDetailController);
    }

    /**
     * Returns the delegate listener that turns review pages into adapter data. Hot reviews always
     * come first, and the separator fields are recomputed whenever the list is rebuilt from a
     * first page.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> pictures = new ArrayList<PartyReviewBean>();

                if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                    mHotReviewCount = result.hotReviews.size();
                    mShowSeparationHotLinePosition = 0;
                    mShowSeparationNewLinePosition = mHotReviewCount;
                    for (PartyReviewBean item : result.hotReviews) {
                        pictures.add(item);
                    }
                } else {
                    mHotReviewCount = 0;
                    mShowSeparationHotLinePosition = -1;
                    mShowSeparationNewLinePosition = 0;
                }

                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    pictures.addAll(result.reviewList);
                }
                mRecyclerAdapter.replaceDatas(pictures);
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> pictures = new ArrayList<PartyReviewBean>();

                // Hot reviews and separator indices are taken only from the first page; later
                // pages only append their reviewList.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean item : result.hotReviews) {
                            pictures.add(item);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                }

                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    pictures.addAll(result.reviewList);
                }

                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.replaceDatas(pictures);
                } else {
                    mRecyclerAdapter.addDatas(pictures);
                }

                // More pages exist while this page brought reviews and the non-hot rows are still
                // fewer than result.count. Example: count 45, 3 hot and 20 newest gives 23 - 3 =
                // 20 < 45, so load-more stays on. Rows inserted by posting are also counted here.
                if (result.reviewList != null && !result.reviewList.isEmpty() && (mRecyclerAdapter.getDataCount() - mHotReviewCount < result.count)) {
                    if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.updateFooter();
                    }
                    // A short first page is topped up at once. For example, 8 newest reviews
                    // against a larger page size makes the listener request the next page without
                    // waiting for a scroll.
                    if (mReviewsPageDataLoader.isLoadFirstData() && (mRecyclerAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                        mReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, or all reviews loaded, turns off load-more. The footer is
                    // only refreshed when that state actually changes.
                    if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the page is handled, so the no-data tip appears only when neither hot
                // nor newest reviews exist.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Shows a full fail state only when nothing is listed; otherwise the current
                // reviews stay and a toast reports the error.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * Renders the review rows. The shared mContentWebViewItem is always the header, so its loading
     * and fail states survive adapter rebuilds.
     */
    private class WeeklyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected WeeklyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mContentWebViewItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one review is listed and a
            // page load is actually running.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int type) {
            // position below is the item's own bound position
            return new PartyReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickContent(PartyReviewBean model) {
                    if (model.user != null) {
                        // Opens the input as a reply to this review, with a hint built from the
                        // author's display name. position + 1 is the row's adapter position once
                        // the header is counted, used to scroll it into view. Reviews without an
                        // author cannot be answered.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // The dialog has a single option, so which == 0 is the only case; it copies
                    // the review text to the clipboard.
                    new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    break;
                            }
                        }
                    }).show();
                }

                @Override
                public void onClickReply(PartyReviewBean model) {
                    // When InterceptUtils.interceptAvatar() returns true, the reply is dropped.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (model.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    if (model.user == null) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Sends like or unlike based on the model's current state and cancels any like
                    // request still running. The model and row are not changed here:
                    // onEventMainThread changes them when a PartyReviewLikeChangeEvent arrives.
                    cancelController(mLastLikeController);
                    if (model.isLike()) {
                        mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
                        registController(mLastLikeController);
                        // The last statistic value is 2 for an unlike and 1 for a like.
                        UmengStatistics.addStatisticEvent(37003015, 2L, 2L);
                    } else {
                        mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
                        registController(mLastLikeController);
                        UmengStatistics.addStatisticEvent(37003015, 2L, 1L);
                    }
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean user) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    WeeklyDetailAdapter.this.onClickToSpace(user);
                }
            };
        }

        /**
         * Special users open SpecialSpaceActivity and all others open UserSpaceActivity; a null
         * user does nothing.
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
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetDetailController);
        cancelController(mLastReviewListController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    @Override
    public void onDataLoadComplete() {
        if (mContentWebViewItem != null) {
            mContentWebViewItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        for (int i = 0; i < mRecyclerAdapter.getData().size(); ++i) {
            final PartyReviewBean model = mRecyclerAdapter.getData().get(i);
            if (model.id == event.reviewId) {
                model.setLike(event.isLike);
                model.likeCount = event.isLike ? model.likeCount + 1 : model.likeCount - 1;
                model.likeCount = model.likeCount < 0 ? 0 : model.likeCount;
                updateLikeView(model, mRecyclerAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    private void updateLikeView(PartyReviewBean model, int position) {
        // Only rows currently laid out are redrawn. Offscreen rows return null and pick up the
        // changed model when they are rebound.
        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        TextView likeView = (TextView) itemView.findViewById(R.id.like);
        if (likeView != null) {
            likeView.setSelected(model.isLike());
            likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, and the activity only closes when the bar does not
        // take it.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSafeDestroy() {
        // The header is released before the base teardown, and the adapter after it.
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    /**
     * The builder is created once and reused, but new platform parameters are set and a new panel
     * is built on each share. Each platform gets its own source-tagged share URL built from
     * htmlUrl.
     */
    private void share(PartyWeekDetailBean bean) {
        final String title = bean.title;
        final String content = bean.content;
        final String icon = bean.icon;

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setDravidorParams(title, content, icon, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getPartyInfoLink(bean.id, 1));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, content, icon, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        // Qzone gets a single space as its title, and WeChat Moments uses the content as its title
        // with a space as its description.
        mThirdShareBuilder.setQzoneParams(" ", content, icon, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, icon, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", icon, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getShareFromUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(bean.id);
        // Both completion and error record the same statistic for the chosen platform.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int shareMedia) {
                addShareStatisticsEvent(shareMedia);
            }

            @Override
            public void onShareError(int shareMedia) {
                addShareStatisticsEvent(shareMedia);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    // Maps the share target code to its statistics value; unknown targets are not recorded
    private void addShareStatisticsEvent(int shareType) {
        // For example, shareType 3 records 2 and shareType 0 records 8; shareType 5 keeps the
        // default of 5.
        int event = 5;
        if (shareType == 1) {
            event = 3;
        } else if (shareType == 2) {
            event = 1;
        } else if (shareType == 3) {
            event = 2;
        } else if (shareType == 4) {
            event = 4;
        } else if (shareType == 0) {
            event = 8;
        } else if (shareType != 5) {
            event = 0;
        }
        if (event > 0) {
            UmengStatistics.addStatisticEvent(30320070, event);
        }
    }
}
