/*
 * Shows the reviews of one news item in a single RecyclerView and lets the user like reviews, post
 * reviews and reply to them. onSafeCreate reads the news id, builds the views and creates a
 * PageDataLoader. onSafePostCreate registers on the event bus and loads the first page.
 * mReviewListener turns each response into adapter rows, adding synthetic header beans (tag 11
 * before hot reviews, tag 10 before latest reviews), and mHotReviewBeanList records how many rows
 * come before the latest section. The comment input bar is re-initialised with a
 * CustomCommentInputBarChangeListener for each target, and that listener chooses between posting a
 * review and posting a reply.
 */
package callara.client.android.petstar.ui.news;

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

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every network request is started through NewsController, tracked with registController and
 * cancelled with cancelController, so each kind of request has its own controller field.
 */
public class NewsReviewActivity extends NewsBaseActivity {

    /**
     * Read from the "newsId" extra. A value of zero or below ends the screen in onSafeCreate, and
     * the value is also sent with every request and used in the input bar's save key.
     */
    private long mNewsId;
    /**
     * Holds the hot header bean plus the hot reviews of the latest first page, or nothing when
     * that page had no hot reviews. Its size is the number of rows before the latest header, so
     * insertLatestReview and updateLoadMoreEnable depend on it always matching the adapter.
     */
    private final List<NewsReviewBean> mHotReviewBeanList =  new ArrayList<>();
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private NewsReviewAdapter mRecyclerAdapter;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;
    private LoadingView mLoadingView;

    /**
     * Each of these fields keeps the last request of its kind, so starting a new one can cancel
     * the previous one first.
     */
    private Controller mLastReviewController;
    private Controller mLastReplyController;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;
    private Controller mLastReviewListController;
    private Controller mLastLikeController;

    /**
     * Does nothing when from is null. The extra key must match the one read in onSafeCreate.
     */
    public static void launch(Activity from, long newsId) {
        if (from != null) {
            Intent intent = new Intent(from, NewsReviewActivity.class);
            intent.putExtra("newsId", newsId);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default of -1 makes a missing extra fail the check below.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_news_reviews);
        initTitleBar();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLatestReview();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, notifyItemChanged and insertData update rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        // Starts with no data; mReviewListener fills the adapter with setData, addDatas or
        // clearDatas.
        mRecyclerAdapter = new NewsReviewAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // With no review and no reply, the listener targets the news itself, so submitted text
        // goes to addReview.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while input is shown. A touch on it closes the input and is
        // consumed, so the rows underneath get no click.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        // Only builds the loader here; the first request waits for onSafePostCreate.
        initNewsLatestReviewDataLoad();
    }

    /**
     * While the user drags the list, the swipe-back layout may not intercept the gesture. Idle or
     * settling states hand interception back to it.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
            } else {
                getSwipeBackLayout().requestDisallowInterceptTouchEvent(false);
            }
        }
    };

    /**
     * Maps beans to two row types: header beans with tag 10 or 11 render as NewsTagItem, and any
     * other bean renders as NewsReviewItem.
     */
    private class NewsReviewAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsReviewAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsReviewBean reviewBean) {
            // A null bean falls back to the base adapter's type.
            if (reviewBean == null) {
                return super.getItemType(position, reviewBean);
            } else if (reviewBean.tag == 11 || reviewBean.tag == 10) {
                // tag 11 is the hot-review header, tag 10 the latest-review header
                return LAYOUT_TAG;
            }
            return LAYOUT_REVIEW;
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int type) {
            if (type == LAYOUT_TAG) {
                return new NewsTagItem() {

                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // The latest header hides its headLine when there are no hot reviews,
                        // because it is then the first row of the list.
                        if (model != null && model.tag == 10 && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                return new NewsReviewItem() {

                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        rootView.setBackgroundResource(R.color.white);
                    }

                    @Override
                    public void onClickReplyBtn(NewsReviewBean newsReviewBean, int position) {
                        // When interceptVistor returns true, the reply is not started.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (newsReviewBean != null && newsReviewBean.user != null) {
                            // Passing the review with no reply sets mReviewId in the listener, so
                            // the submitted text goes to addReply with the review author as the
                            // at-user.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, null), String.format(PetStringUtil.getString(R.string.receive_format), newsReviewBean.user.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickMore(NewsReviewBean newsReviewBean) {
                        // Opens the detail screen with request code 1001; onSafeActivityResult
                        // copies its replies back.
                        NewsReviewDetailActivity.launch(getActivity(), mNewsId, newsReviewBean, 1001);
                    }

                    @Override
                    public void onLongClickContent(String content) {
                        // Offers a single item; choosing it (which == 0) copies the bound model's
                        // content to the clipboard.
                        new DraviDorDialogBuilder(NewsReviewActivity.this.getActivity())
                                .items(new String[] {
                                        PetStringUtil.getString(R.string.pet_text_475),
                                })
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        }
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onClickReply(NewsReviewBean reviewBean, NewsReviewReplyBean replyBean) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }

                        String userName = "";
                        if (reviewBean != null) {
                            if (replyBean != null && replyBean.user != null) {
                                userName = replyBean.user.getDisplayName();
                            } else if (reviewBean.user != null) {
                                userName = reviewBean.user.getDisplayName();
                            }
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, replyBean), PetStringUtil.getString(R.string.pet_text_186) + userName + ":");
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickUser(long uid, UserBean userBean) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UserSpaceActivity.launch(getActivity(), uid, userBean);
                    }

                    @Override
                    public void onClickLike(NewsReviewBean newsReviewBean) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        // Calls the adapter's own setLike, since the item is an anonymous class
                        // inside the adapter.
                        NewsReviewAdapter.this.setLike(newsReviewBean);
                    }
                };
            }
        }

        /**
         * Sends an unlike when the review is already liked, otherwise a like. Statistic 39007 gets
         * value 2 or 1 to match. Any earlier like request is cancelled first. The bean itself is
         * not changed here; onEventMainThread changes it when a NewsLikeChangeEvent arrives.
         */
        private void setLike(NewsReviewBean review) {
            if (review == null) {
                return;
            }
            cancelController(mLastLikeController);
            if (review.isLiked()) {
                UmengStatistics.addStatisticEvent(39007, 2L);
                mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), review.reviewId, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException ex) {
                        super.onError(controller, ex);
                        ToastUtils.show(getContext(), ex.getDetail());
                    }
                });
                registController(mLastLikeController);
            } else {
                UmengStatistics.addStatisticEvent(39007, 1L);
                mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), review.reviewId, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException ex) {
                        super.onError(controller, ex);
                        ToastUtils.show(getContext(), ex.getDetail());
                    }
                });
                registController(mLastLikeController);
            }
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages are enabled, rows exist and a load is
            // running.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    private void initNewsLatestReviewDataLoad() {
        // Both first-page and next-page loads go through getNewsReviewList with the loader's
        // listener. A first page passes the pullToRefresh flag, and a next page always passes
        // false.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean pullToRefresh, long lastItemId, int page_size, int page_index) {
                // Cancelling the previous list request keeps a late response from an older page
                // from reaching the listener.
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), pullToRefresh, mNewsId, lastItemId, page_index, listener);
                registController(mLastReviewListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long lastItemId, int page_size, int page_index) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), false, mNewsId, lastItemId, page_index, listener);
                registController(mLastReviewListController);
            }
        };
        // The loader forwards results to mReviewListener, which updates the views.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        // Only this method turns load-more on in this class; updateLoadMoreEnable can only turn it
        // off.
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean newsReviewListBean) {
            super.onCacheComplete(controller, newsReviewListBean);
            // Cached data is used only for the first page and only when it has latest reviews. The
            // network response in onNext later replaces these rows through setData.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                if (newsReviewListBean.reviewList != null && !newsReviewListBean.reviewList.isEmpty()) {
                    mRecyclerAdapter.clearDatas();
                    mRecyclerAdapter.addDatas(getReviewList(newsReviewListBean, true));
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // A cache miss shows the loading view while the network request runs.
            if (!mLoadingView.isLoading()) {
                mLoadingView.setLoading(true);
            }
        }

        // Builds rows in this order: the hot header and hot reviews (first page only, and only if
        // any), then the latest header and latest reviews (only if any). Example: 2 hot and 3
        // latest reviews give 7 rows: tag11, h1, h2, tag10, l1, l2, l3, and mHotReviewBeanList
        // then has 3 entries.
        private List<NewsReviewBean> getReviewList(NewsReviewListBean data, boolean isFirstPage) {
            List<NewsReviewBean> listData = new ArrayList<>();
            if (data == null) {
                return listData;
            }

            if (isFirstPage) {
                // Cleared even when the new page has no hot reviews, so stale entries cannot shift
                // the latest-section offset.
                mHotReviewBeanList.clear();
                if (data.hotReviewList != null && !data.hotReviewList.isEmpty()) {
                    NewsReviewBean tagBean = new NewsReviewBean();
                    tagBean.tag = 11;
                    mHotReviewBeanList.add(tagBean);
                    mHotReviewBeanList.addAll(data.hotReviewList);
                    listData.addAll(mHotReviewBeanList);
                }
            }
            if (data.reviewList != null && !data.reviewList.isEmpty()) {
                NewsReviewBean tagBean = new NewsReviewBean();
                tagBean.tag = 10;
                listData.add(tagBean);
                listData.addAll(data.reviewList);
            }
            return listData;
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean newsReviewListBean) {
            super.onNext(controller, newsReviewListBean);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshComplete();

            // A first page replaces all rows. A later page appends its latest reviews without
            // another header.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                mRecyclerAdapter.setData(getReviewList(newsReviewListBean, true));
            } else {
                if (newsReviewListBean.reviewList != null && !newsReviewListBean.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(newsReviewListBean.reviewList);
                }
            }
            // The response count is the total number of latest reviews, compared against the rows
            // shown.
            updateLoadMoreEnable(newsReviewListBean.count);
            mRecyclerAdapter.updateFooter();
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // An empty result shows the no-data view, and tapping it reloads the first page.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(getString(R.string.pet_text_926));
                mLoadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                    @Override
                    public void onClickNoData() {
                        loadLatestReview();
                    }
                });
            }
        }

        private void updateLoadMoreEnable(int totalCount) {
            // latest reviews shown, without the hot reviews and the latest-review header
            int count = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            // Turning off here also stops further pages after a zero total. A loader whose first
            // page had fewer rows than the total stays enabled.
            if (totalCount == 0 || count >= totalCount) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException ex) {
            super.onError(controller, ex);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshFail();
            // Without rows, the fail view offers a retry. With rows already shown, they are kept
            // and only a toast shows the error.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        loadLatestReview();
                    }
                });
            } else {
                ToastUtils.show(getContext(), ex.getDetail());
            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_67));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Double-tapping the title scrolls this list to the top.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered before the first load so like events are received. It is unregistered in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        initData();
    }

    private void initData() {
        loadLatestReview();
    }

    private void loadLatestReview() {
        // Used for the initial load, pull-to-refresh and both retry views; true is passed as the
        // loader's pull-to-refresh flag.
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        if (mLatestReviewDataLoader != null) {
            mLatestReviewDataLoader.release();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first (for example closing itself); only when it returns
        // false does the activity handle back.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
            NewsReviewBean review = mRecyclerAdapter.getData().get(i);
            if (review.reviewId == event.reviewId) {
                review.setLike(event.isLike);
                review.likeNum = event.isLike ? (review.likeNum + 1) : (review.likeNum - 1);
                review.likeNum = review.likeNum < 0 ? 0 : review.likeNum;
                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    /**
     * Holds the target of the input bar: the news, a review, or a reply within a review. A new
     * instance is passed to init whenever the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        // 1: review on the news or a review, 2: reply to a reply
        private int mReviewType = 1;
        /**
         * Uid of the user being answered, or 0 when there is none.
         */
        private long mAtUserId = 0;
        /**
         * Set only when answering a reply, to that reply's reviewId; otherwise 0.
         */
        private long mToReviewId = 0;
        /**
         * Stays 0 for a review of the news; a positive value makes onInputMessage call addReply.
         */
        private long mReviewId;
        private UserBean mAtUser;
        private NewsReviewReplyBean mReviewReplyBean;

        public CustomCommentInputBarChangeListener(NewsReviewBean reviewBean, NewsReviewReplyBean replyBean) {
            // A null review leaves the defaults: type 1 and all ids 0.
            if (reviewBean == null) {
                return;
            }
            mReviewId = reviewBean.reviewId;
            if (replyBean != null) {
                mReviewType = 2;
                mAtUser = replyBean.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mToReviewId = replyBean.reviewId;
            } else {
                mAtUser = reviewBean.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mReviewId = reviewBean.reviewId;
            }
            mReviewReplyBean = replyBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(mInputMaskView);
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
                // Resetting here means the next time the bar opens without a tap on a review, the
                // text goes to the news.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(null);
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
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public String getSaveKey() {
            // Example: news 42, reply to review 7 by user 9 gives "42_7_2_9"; a plain news review
            // gives "42_0_1_0". mReviewId is not part of the key.
            return String.valueOf(mNewsId) + "_" + mToReviewId + "_" + mReviewType + "_" + mAtUserId;
        }

        @Override
        public void onInputMessage(final CharSequence message) {
            // Blank or whitespace-only text is ignored; text longer than 500 characters is
            // rejected with a toast, matching setMaxLength(500).
            if (TextUtils.isEmpty(message.toString().trim())) {
                return;
            }
            if (message.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            // Records statistic 39008 for a reply to a reply and 39011 otherwise.
            UmengStatistics.addStatisticEvent(mReviewType == 2 ? 39008 : 39011);
            if (mReviewId > 0) {
                addReply(message);
            } else {
                addReview(message);
            }
            // The target resets right after sending, before the asynchronous request finishes.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
        }

        private void addReview(final CharSequence message) {
            cancelController(mLastReviewController);
            // Reached only when mReviewId is not positive. The response supplies the id, parent id
            // and floor, and the rest of the local bean comes from the account and the sent text,
            // so the review appears without reloading.
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mToReviewId, mReviewType, mAtUserId, message.toString(), new Listener<ReviewNewsBean>() {
                @Override
                public void onNext(Controller controller, ReviewNewsBean reviewNewsBean) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                    NewsReviewBean review = new NewsReviewBean();
                    review.reviewId = reviewNewsBean.reviewId;
                    review.toReviewId = reviewNewsBean.toReviewId;
                    review.user = getLoginAccount().makeUserBean();
                    review.atUser = mAtUser;
                    review.content = message.toString();
                    review.reviewTime = System.currentTimeMillis();
                    review.floor = reviewNewsBean.floor;
                    insertLatestReview(review);

                    // If the list had failed to load, posting reloads it; the no-data view is
                    // hidden because a row now exists.
                    if (mLoadingView.isLoadFail()) {
                        loadLatestReview();
                    }
                    if (mLoadingView.isNoData()) {
                        mLoadingView.setNoDataVisible(false);
                    }
                }

                @Override
                public void onError(Controller controller, ClientException ex) {
                    super.onError(controller, ex);
                    ToastUtils.show(getContext(), ex.getDetail());
                }
            });
            registController(mLastReviewController);
        }

        private void addReply(final CharSequence message) {
            cancelController(mLastReplyController);
            // Sends mReviewId as the parent review, together with the at-user and the replied-to
            // id, if any.
            mLastReplyController = NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewId, 1, mAtUserId, mToReviewId, message.toString(), new Listener<ReviewNewsBean>() {
                @Override
                public void onNext(Controller controller1, ReviewNewsBean reviewNewsBean) {
                    NewsReviewReplyBean reply = new NewsReviewReplyBean();
                    reply.user = getLoginAccount().makeUserBean();
                    reply.atUser = mAtUser;
                    reply.content = message.toString();
                    reply.reviewTime = System.currentTimeMillis();
                    reply.reviewId = reviewNewsBean.id;
                    insertReply(reply, mReviewId);
                }

                @Override
                public void onError(Controller controller, ClientException ex) {
                    super.onError(controller, ex);
                    ToastUtils.show(getContext(), ex.getDetail());
                }

                // Appends the reply to every row with the parent's reviewId, creating the list
                // when it is null, and bumps replyCount. The whole list is then refreshed.
                private void insertReply(NewsReviewReplyBean reply, long reviewId) {
                    if (mRecyclerAdapter != null && reply != null) {
                        for (NewsReviewBean review : mRecyclerAdapter.getData()) {
                            if (review != null && reviewId == review.reviewId) {
                                LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                if (review.replyList == null) {
                                    List<NewsReviewReplyBean> reviewReplyBeanList = new ArrayList<>();
                                    reviewReplyBeanList.add(reply);
                                    review.replyList = reviewReplyBeanList;
                                } else {
                                    review.replyList.add(reply);
                                }
                                review.replyCount += 1;
                            }
                        }
                        LogUtils.e("insertReply notifyDataSetChanged  ");
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            });
            registController(mLastReplyController);
        }

        /**
         * Without a latest section (no rows, or only hot rows), this appends a new tag-10 header
         * and the review. Otherwise it inserts directly after the latest header; with 3 hot
         * entries the header is at index 3, so the review goes to index 4. The list then scrolls
         * to the top.
         */
        private void insertLatestReview(NewsReviewBean bean) {
            if (mRecyclerAdapter != null && bean != null) {
                if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size()) {
                    List<NewsReviewBean> data = new ArrayList<>();
                    NewsReviewBean tagBean = new NewsReviewBean();
                    tagBean.tag = 10;
                    data.add(tagBean);
                    data.add(bean);
                    mRecyclerAdapter.addDatas(data);
                } else {
                    int index = mHotReviewBeanList.size() + 1;
                    mRecyclerAdapter.insertData(index, bean);
                }
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            NewsReviewBean reviewData = (NewsReviewBean) data.getSerializableExtra("reviewData");
            if (reviewData == null) {
                return;
            }
            for (NewsReviewBean reviewBean : mRecyclerAdapter.getData()) {
                if (reviewBean.reviewId == reviewData.reviewId) {
                    reviewBean.replyList = reviewData.replyList;
                    reviewBean.replyCount = reviewData.replyCount;
                }
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }
}
