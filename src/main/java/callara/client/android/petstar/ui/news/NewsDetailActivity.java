/*
 * Shows one news article as a RecyclerView whose header item renders the article body, keywords
 * and recommended news, with hot and latest reviews paged in as the rows below it. onSafeCreate
 * reads the newsId extra and builds the header item, the comment input bar and the paging loader.
 * onSafePostCreate registers for events and requests the article detail. When the header reports
 * its content loaded through onDataLoadComplete, the saved scroll offset is restored and the
 * recommendations and first review page are fetched. Each request kind is held in a Controller
 * field that is cancelled before reissue. Posted reviews and replies are merged into the adapter
 * locally rather than by reloading.
 */
package callara.client.android.petstar.ui.news;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsDetailHeadItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WebDetailLoadingListener so the header item, given this activity through
 * setLoadListener, can call back into onDataLoadComplete once the article content has loaded.
 */
public class NewsDetailActivity extends NewsBaseActivity implements WebDetailLoadingListener {

    /**
     * When true, opening another article from the recommended list or a keyword search finishes
     * this page. A chain of recommendations then keeps only the newest one on top of the stack.
     */
    private boolean isLaunchFromRecommend = false;

    /**
     * Before starting a new page, scans the open NewsDetailActivity instances for one whose key
     * matches this id and hands it to closeToTarget instead of opening a duplicate. A null context
     * makes the call do nothing.
     */
    public static void launch(Activity context, long newsId, boolean isLaunchFromRecommend) {
        if (context == null ) {
            return;
        }

        List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(NewsDetailActivity.class);
        if (activityList != null) {
            for (Activity activity : activityList) {
                NewsDetailActivity newsDetailActivity = (NewsDetailActivity) activity;
                // getActivityKey returns the news id as decimal text, so String.valueOf(newsId)
                // must be built the same way for the match to work.
                if (newsDetailActivity.getActivityKey().equals(String.valueOf(newsId))) {
                    ActivitiesHelper.getInstance().closeToTarget(activity);
                    return;
                }
            }
        }

        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
        context.startActivity(intent);
    }

    /**
     * Article id read from the intent. Every detail, review, collect and share request is keyed by
     * it, and it is also the key for the saved scroll offset.
     */
    private long mNewsId;

    private FixedRecyclerView mRecyclerView;
    private NewsDetailHeadItem mNewsDetailHeadItem;

    private NewsDetailAdapter mRecyclerAdapter;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;

    private TextView mCommentView;
    private ImageView mCollectedView;

    /**
     * Each of these fields holds the most recent request of one kind. The next request of that
     * kind cancels it first, so a stale response cannot overwrite newer state.
     */
    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastReviewController;
    private Controller mLastReplyController;
    private Controller mLastLikeController;
    private Controller mLastCollectController;
    private Controller mRecommendNewsListController;

    private NewsDetailInfoBean mNewsDetailInfoBean;

    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Net vertical scroll since the page opened, summed from onScrolled deltas. It is written to
     * NewsController on release and replayed by onDataLoadComplete the next time the same article
     * opens.
     */
    private int mScrollY;
    /**
     * Local collected state. setCollected flips it before the server answers, and its error
     * callbacks flip it back.
     */
    private boolean mCollected;

    /**
     * Comment total shown on the bottom bar. Posting a review adds one to it and each reply match
     * adds one, without asking the server again.
     */
    private int mReviewNum;

    private View mBottomLayout;
    private View mInputView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Toggles the comment button between jumping to the first review row and returning to the top
     * of the article.
     */
    boolean isJumpToReview = true;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields the default -1, which the check below treats like any
        // non-positive id and closes the page.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        if (mNewsId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_news_detail);
        initTitleBar();

        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);

        mRecyclerView = (FixedRecyclerView)this.findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, insertData, notifyItemChanged and notifyDataSetChanged redraw
        // rows at once instead of animating them.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mNewsDetailHeadItem = new NewsDetailHeadItem(getActivity(), mRecyclerView) {
            @Override
            public void onClickLoadFailView() {
                // Pressing the failed-load view reissues the detail request; getNewsDetailRequest
                // cancels any earlier one first.
                getNewsDetailRequest();
            }

            // While no detail bean exists, the loading view is sized to the list's full measured
            // height, converted from pixels with ScreenUtils.px2dp. After the detail arrives it
            // shrinks to a fixed 300.
            @Override
            public int getLoadingViewHeight() {
                //用于加载的loading view 填满全屏用
                if (mNewsDetailInfoBean == null) {
                    return ScreenUtils.px2dp(NewsDetailActivity.this.getContext(), mRecyclerView.getMeasuredHeight());
                } else {
                    return 300;
                }
            }

            @Override
            public Activity getActivity() {
                return NewsDetailActivity.this;
            }

            // Marks the tapped item as read, then opens a page chosen by showType: 1 article, 4
            // video, 2 image-text, 6 full-screen web page at redirectUrl. Any other type opens
            // nothing but still logs the statistic and may finish this page.
            @Override
            public void onClickRecommendNews(NewsBean newsBean) {
                if (newsBean == null) {
                    return;
                }
                //更新阅读历史
                NewsController.addReadNews(newsBean.newsId);
                newsBean.isRead =true;

                if (newsBean.showType == 1) {
                    // Passing true makes the child page finish itself when the user moves on from
                    // it again.
                    NewsDetailActivity.launch(getActivity(), newsBean.newsId, true);
                } else if (newsBean.showType == 4) {
                    NewsVideoDetailActivity.launch(getActivity(), newsBean.newsId, true);
                } else if (newsBean.showType == 2) {
                    NewsImageTextActivity.launch(getActivity(), newsBean.newsId, true);
                }else if(newsBean.showType == 6){
                    PublicWebViewFullScreenActivity.launch(getActivity(),newsBean.redirectUrl,"");
                }

                UmengStatistics.addStatisticEvent(39005);

                // Finishes only if this page was itself opened from a recommendation, so
                // recommended pages replace each other rather than pile up.
                if (isLaunchFromRecommend) {
                    finish();
                }
            }

            // Uses the activity's loaded detail bean rather than the newsBean parameter, and does
            // nothing until that bean has arrived.
            @Override
            public void onClickImage(NewsDetailInfoBean newsBean, String imageUrl) {
                if (mNewsDetailInfoBean == null) {
                    return;
                }

                NewsImageDisplayActivity.launch(NewsDetailActivity.this, mNewsDetailInfoBean, imageUrl);


            }

            @Override
            public void onClickKeyword(String keyword) {
                    // An empty keyword starts no search and leaves this page open.
                    if (!StringUtils.isEmpty(keyword)) {
                        NewsKeySearchActivity.launch(getActivity(), keyword);
                        if (isLaunchFromRecommend) {
                            finish();
                       }
                    }
            }
        };
        // Registers this activity as the header's load listener, which is what later triggers
        // onDataLoadComplete.
        mNewsDetailHeadItem.setLoadListener(this);


        mBottomLayout = this.findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView)this.findViewById(R.id.news_collected);
        mCommentView = (TextView) this.findViewById(R.id.news_comment);
        mInputView = this.findViewById(R.id.input_view);

        mCommentInputBar = (CommentInputBar)this.findViewById(R.id.input_bar);
        // The input bar stays hidden until the user taps the input view; the bottom layout and the
        // input bar then swap visibility.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // A listener built from two nulls means a top-level review: mReviewId stays 0, so
        // onInputMessage routes the text to addReview.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null),
                PetStringUtil.getString(R.string.pet_text_805));
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        // Any touch on the dimming mask closes the keyboard and panels. Returning true consumes
        // the touch, so rows under the mask never receive it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        setListener();

        initNewsLatestReviewDataLoad();

        // The adapter starts with no data; rows arrive only through mReviewListener and the local
        // insert paths.
        mRecyclerAdapter = new NewsDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so like-change events reach this page
        // only while it is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData();
    }

    private void initNewsLatestReviewDataLoad(){
        // Page size is 20, and the last argument is 5 on Wi-Fi and 2 otherwise. Both load
        // callbacks below go through the same review-list API.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener,
                                               boolean isCache, long lastId, int pageSize, int pageIndex) {
                // Cancelling first keeps at most one review-page request in flight. The first page
                // may be served from cache; later pages pass false and always hit the network.
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance()
                        .getNewsReviewList(getLoginAccount(), isCache, mNewsId, lastId, pageIndex, listener);
                registController(mLastReviewListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long lastId, int pageSize, int pageIndex) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance()
                        .getNewsReviewList(getLoginAccount(), false, mNewsId, lastId, pageIndex, listener);
                registController(mLastReviewListController);
            }
        };
        // Results from every page go to mReviewListener, which rebuilds or extends the adapter
        // data.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    private void setCommentView(int reviewNum) {
        mReviewNum = reviewNum;
        mCommentView.setText(String.valueOf(mReviewNum));
    }

    /**
     * Stores the flag and swaps the drawable in one place, so the icon and mCollected cannot
     * disagree.
     */
    private void setCollectedView(boolean isCollected) {
        mCollected = isCollected;
        mCollectedView.setBackgroundResource(mCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        // Visitors and users stopped by the avatar check get no input bar. Otherwise the keyboard
        // opens and the bottom layout is replaced by the input bar.
        mInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                mCommentInputBar.showInputKeyBoard();
                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });


        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                setCollected();
            }
        });

        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(39009);
                // Position 0 is the header, because hasHeadView always returns true, so position 1
                // is the first review-section row. The second tap scrolls back to the header top.
                if (isJumpToReview) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                } else {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)this.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_629));
        titleBar.setRightView(getString(R.string.pet_text_981));
        // Sharing is a no-op until the detail bean has loaded, since share needs its title, icon
        // and html URL.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNewsDetailInfoBean != null) {
                    share(mNewsDetailInfoBean);
                }
            }
        });

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // Double-tapping the title scrolls this list back to the top.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    private void initData(){
        getNewsDetailRequest();
    }

    /**
     * The cached detail is only stored, never bound. The network result binds the header, count
     * and collect icon. If the network fails, the stored cache is bound and the error is toasted.
     * With no cache at all, the failed view with retry is shown.
     */
    private void getNewsDetailRequest(){
        cancelController(mLastGetDetailController);
        mLastGetDetailController = NewsController.getInstance().getNewsInfo(getLoginAccount(), true, mNewsId, new Listener<NewsDetailInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, NewsDetailInfoBean newsDetailInfoBean) {
                mNewsDetailInfoBean = newsDetailInfoBean;
            }

            @Override
            public void onCacheFail(Controller controller) {}

            @Override
            public void onNext(Controller controller, NewsDetailInfoBean obj) {

                // A null result leaves the loading view in place and keeps any previously stored
                // bean.
                if (obj == null) {
                    return;
                }

                mNewsDetailInfoBean = obj;

                setCommentView(mNewsDetailInfoBean.reviewNum);
                setCollectedView(mNewsDetailInfoBean.isCollected());

                mNewsDetailHeadItem.bindNewsDetailData(mNewsDetailInfoBean);
                mNewsDetailHeadItem.bindKeywordData(mNewsDetailInfoBean.keywordList);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (mNewsDetailInfoBean == null) {
                    mNewsDetailHeadItem.setLoadedFailed(e.getDetail());
                } else {
                    mNewsDetailHeadItem.bindNewsDetailData(mNewsDetailInfoBean);
                    mNewsDetailHeadItem.bindKeywordData(mNewsDetailInfoBean.keywordList);
                    setCommentView(mNewsDetailInfoBean.reviewNum);
                    setCollectedView(mNewsDetailInfoBean.isCollected());
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
        registController(mLastGetDetailController);
    }

    private void loadLatestReview(){
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    /**
     * Both the cached and network lists are bound when non-empty, so a cached list shows first and
     * is then replaced. An empty or missing list leaves the header's recommended section
     * untouched.
     */
    private void getRecommendNewsList(){
        cancelController(mRecommendNewsListController);
        mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 4, true, new Listener<NewsCateNewsBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean obj) {
                if (obj != null && obj.newsList != null && !obj.newsList.isEmpty()) {
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.bindNewsRecommendData(obj.newsList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean obj) {
                if (obj != null && obj.newsList != null && !obj.newsList.isEmpty()) {
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.bindNewsRecommendData(obj.newsList);
                    }
                }
            }
        });
        registController(mRecommendNewsListController);
    }

    /**
     * Optimistic toggle: the request is chosen from the state before the tap, then mCollected and
     * the icon flip at once. Example: starting uncollected (false), a tap sends collect and sets
     * true. If collect then fails, setCollectedView(!mCollected) restores false.
     */
    private void setCollected() {
        cancelController(mLastCollectController);
        // The branch reads mCollected before the flip at the end of this method, so true means the
        // user is undoing a collect.
        if (mCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    setCollectedView(!mCollected);
                }
            });
            registController(mLastCollectController);
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    super.onNext(controller, aBoolean);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            });
            registController(mLastCollectController);
        }
        // The flip happens after the request is issued but before any callback runs, which is why
        // the error callbacks negate the current value to get back the old one.
        mCollected = !mCollected;
        setCollectedView(mCollected);

        //统计
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        // type is 1 when the article is now collected and 2 when it was just uncollected, based on
        // the flipped value.
        arrayMap.put("type", mCollected ? 1 : 2);
        arrayMap.put("mode", 1);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10058, arrayMap));
    }

    /**
     * Runs once the header has finished loading the article body. Recommendations and the first
     * review page start only then, so they never compete with the article itself.
     */
    @Override
    public void onDataLoadComplete() {
        //恢复上次滑动位置
        final int scrollY = NewsController.getLastScrollPosition(mNewsId);
        // Only a positive saved offset is replayed. The 150 ms delay gives the header time to lay
        // out before scrollBy runs, and the check skips the scroll if the page has been destroyed
        // by then.
        if (scrollY > 0) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    LogUtils.e("onDataLoadComplete scroll Y : " + scrollY);
                    // scrollBy fires onScrolled with the distance actually moved, so mScrollY
                    // picks up the restored offset and the next save stays consistent.
                    mRecyclerView.scrollBy(0, scrollY);
                }
            }, 150L);
        }
        getRecommendNewsList();
        loadLatestReview();
    }

    /**
     * Downward scrolls add and upward scrolls subtract, leaving the net offset from the top.
     * Example: 500 down then 200 up leaves 300.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollY += dy;
        }

    };

    /**
     * The hot section of the adapter data: a tag-11 marker row followed by the hot reviews, or
     * empty when there are none. Its size is where the latest section starts. Example: three hot
     * reviews give size 4, so the tag-10 row sits at index 4.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<NewsReviewBean>();
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean obj) {
            super.onCacheComplete(controller, obj);
            mNewsDetailHeadItem.setLoading(false);
            // Cached data replaces the rows only during a first-page load and only when it has
            // latest reviews, so an empty cache cannot wipe rows already shown.
            if (mLatestReviewDataLoader.isLoadFirstData() && obj.reviewList != null
                    && !obj.reviewList.isEmpty()) {
                mRecyclerAdapter.replaceDatas(getReviewList(obj, true));
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
        }

        @Override
        public void onComplete(Controller controller) {
            // After a load finishes with no rows at all, the header shows the no-data message in
            // place of a list.
            if (mRecyclerAdapter.isDataEmpty()) {
                mNewsDetailHeadItem.setNoDataView(PetStringUtil.getString(R.string.pet_text_926));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            mNewsDetailHeadItem.setLoading(false);
            // A full failed view appears only when there is nothing to show; with rows already
            // present, a toast reports the error instead.
            if (mRecyclerAdapter.isDataEmpty()) {
                mNewsDetailHeadItem.setLoadedFailed(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean obj) {
            mNewsDetailHeadItem.setLoading(false);
            // A first page rebuilds both sections with their tag rows. Later pages append raw
            // reviews to the end of the latest section, with no extra tag row.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                mRecyclerAdapter.replaceDatas(getReviewList(obj, true));
            } else {
                if (obj.reviewList != null && !obj.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(obj.reviewList);
                }
            }
            updateLoadMoreEnable(obj.count);
            mRecyclerAdapter.updateFooter();
        }

        // Loaded latest reviews equal rows minus the hot section minus the single tag-10 row.
        // Example: hot 4 rows plus tag plus 20 reviews is 25 rows, so 25-4-1 gives 20; a count of
        // 20 stops paging and 57 keeps it on. This method only ever turns paging off.
        private void updateLoadMoreEnable(int totalSize) {
            int loadedSize = mRecyclerAdapter.getDataCount() -mHotReviewBeanList.size() - 1;
            if ( totalSize == 0 || loadedSize >= totalSize) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        // Builds the row list as [tag 11, hot..., tag 10, latest...], leaving out a section and
        // its tag when its list is empty. A first page also resets mHotReviewBeanList, and null
        // input returns an empty list.
        private List<NewsReviewBean> getReviewList(NewsReviewListBean obj, boolean isFirstPage) {
            List<NewsReviewBean> datas = new ArrayList<NewsReviewBean>();
            if (obj == null) {
                return datas;
            }
            if (isFirstPage) {
                mHotReviewBeanList.clear();
                if (obj.hotReviewList != null && !obj.hotReviewList.isEmpty()) {
                    NewsReviewBean tagReviewBean = new NewsReviewBean();
                    // Tag 11 marks the hot-section heading and tag 10 the latest-section heading.
                    // The adapter maps both to LAYOUT_TAG, and all other tag values become review
                    // rows.
                    tagReviewBean.tag = 11;
                    mHotReviewBeanList.add(tagReviewBean);
                    mHotReviewBeanList.addAll(obj.hotReviewList);
                    datas.addAll(mHotReviewBeanList);
                }
            }

            if (obj.reviewList != null && !obj.reviewList.isEmpty()) {
                NewsReviewBean tagReviewBean = new NewsReviewBean();
                tagReviewBean.tag = 10;
                datas.add(tagReviewBean);
                datas.addAll(obj.reviewList);
            }
            return datas;
        }

    };

    //插入新发表的评论
    private void insertLatestReview(NewsReviewBean bean) {
        if (mRecyclerAdapter == null || bean == null) {
            return;
        }
        if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size() ) {
            List<NewsReviewBean> datas = new ArrayList<NewsReviewBean>();
            NewsReviewBean tagReviewBean = new NewsReviewBean();
            tagReviewBean.tag = 10;
            datas.add(tagReviewBean);
            datas.add(bean);

            mNewsDetailHeadItem.setLoading(false);
            mRecyclerAdapter.addDatas(datas);
        } else {
            // Example: with a tag and three hot reviews (size 4), the latest tag sits at 4 and the
            // new review is inserted at 5.
            int insertPos = mHotReviewBeanList.size() + 1;
            mRecyclerAdapter.insertData(insertPos, bean);
        }

    }

    /**
     * Updates every row whose reviewId matches, so a review listed in both the hot and latest
     * sections changes in both places.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (this.isDestroyedActivity()) {
            return;
        }

        for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
            NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
            if (bean.reviewId == event.reviewId) {
                bean.setLike(event.isLike);
                // The like count moves by one in the event's direction and is floored at zero.
                // Example: likeNum 0 with an unlike event gives -1, which is clamped back to 0.
                bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                // Data index i is adapter position i+1 because the header occupies position 0.
                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    // 分享用到的
    private void share(NewsDetailInfoBean bean) {

        String title = bean.title;
        String description = StringUtils.isEmpty(bean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : bean.summary;
        String imageUrl = bean.icon;

        if ( mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, description, imageUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, description, imageUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(bean.newsId);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int result) {
                addShareStatisticsEvent(result);
            }

            @Override
            public void onShareError(int result) {
                addShareStatisticsEvent(result);
            }
        });

        mThirdShareBuilder.build().show();
    }

    /**
     * Maps share results 1 to 5 onto platform codes 3, 1, 2, 4 and 5. Any other result leaves 0
     * and logs nothing. Example: result 1 is logged as 3.
     */
    private void addShareStatisticsEvent(int result){
        int sharePlatform = 0;

        if (result == 1){
            sharePlatform = 3;
        } else if (result == 2){
            sharePlatform = 1;
        }else if (result == 3){
            sharePlatform = 2;
        }else if (result == 4){
            sharePlatform = 4;
        }else if (result == 5){
            sharePlatform = 5;
        }

        if (sharePlatform > 0){
            UmengStatistics.addStatisticEvent(10062,sharePlatform);
        }
    }


    @Override
    public void onBackPressed() {
        // If the input bar handles the back key (returns true), the press stops there and the page
        // stays open.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Lets launch find an already open page for the same article by comparing this key.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mNewsId);
    }

    /**
     * Saves the scroll offset under this news id, clamped to zero or more, for the next visit.
     * Also cancels the pending review-list, like and collect requests and detaches the loader,
     * header and scroll listener.
     */
    @Override
    public void onSafeRelease() {
        super.onSafeRelease();

        if (mLatestReviewDataLoader != null) {
            mLatestReviewDataLoader.release();
        }

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        mScrollY = mScrollY >= 0 ? mScrollY : 0;
        NewsController.saveLastScrollPosition(mScrollY, mNewsId);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);

        if(mNewsDetailHeadItem !=null){
            mNewsDetailHeadItem.release();
        }

        if(mRecyclerView !=null){
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode,   Intent intent) {
        super.onSafeActivityResult(requestCode, resultCode, intent);
        // 1001 is the request code passed to NewsReviewDetailActivity.launch from onClickMore. The
        // returned review's replies and reply count are copied onto every row with the same
        // reviewId, then the whole list redraws.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            NewsReviewBean reviewData = (NewsReviewBean) intent.getSerializableExtra("reviewData");
            if (reviewData == null) {
                return;
            }
            for (NewsReviewBean data : mRecyclerAdapter.getData()) {
                if (data.reviewId == reviewData.reviewId) {
                    data.replyList = reviewData.replyList;
                    data.replyCount = reviewData.replyCount;
                }
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are the hot and latest sections built by getReviewList. mNewsDetailHeadItem is the
     * fixed header at position 0, and a load-more footer appears while the next page is loading.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 11;
        public static final int LAYOUT_REVIEW = 12;

        protected NewsDetailAdapter(List<NewsReviewBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while paging is enabled, at least one row exists, and the
            // loader is fetching.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, NewsReviewBean model) {
            // LAYOUT_TAG equals 11, the hot heading's tag, so both heading tags map to the tag
            // layout.
            if (model.tag == LAYOUT_TAG || model.tag == 10) {
                return LAYOUT_TAG;
            }
            return LAYOUT_REVIEW;
        }

        public AdapterItem<NewsReviewBean> onCreateItem(int type){
            if (type == LAYOUT_TAG) {
                return new NewsTagItem() {
                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // When there is no hot section, the latest heading is the first row under
                        // the header, so its top line is hidden.
                        if (model != null && model.tag == 10 && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        } else {
                            headLine.setVisibility(View.VISIBLE);
                        }
                    }
                };
            }

            return new NewsReviewItem() {
                @Override
                public void onUpdateViews(NewsReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Since && binds tighter than ||, the bottom line is hidden at index hot size
                    // minus one when a hot section exists, and on the last row.
                    if (!mHotReviewBeanList.isEmpty() && position == mHotReviewBeanList.size() - 1 || position == NewsDetailAdapter.this.getDataCount() - 1) {
                        bottomLine.setVisibility(View.GONE);
                    } else {
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickReply(NewsReviewBean bean, NewsReviewReplyBean replyBean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    // Replying to a reply addresses that reply's author; otherwise the review's
                    // author is used. A missing user leaves the name empty, and the input bar is
                    // reinitialised with a target listener for this review.
                    if (bean != null) {
                        String atUserName = "";
                        if (replyBean != null && replyBean.user != null) {
                            atUserName = replyBean.user.getDisplayName();
                        } else if (bean.user != null) {
                            atUserName = bean.user.getDisplayName();
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(bean, replyBean),
                                PetStringUtil.getString(R.string.pet_text_186) + atUserName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickUser(long userId, UserBean userBean) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    UserSpaceActivity.launch(NewsDetailActivity.this.getActivity(), userId, userBean);
                }

                @Override
                public void onLongClickContent(final String content) {
                    new DraviDorDialogBuilder(NewsDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    if(position == 0){
                                        // Copies the bound row's content string to the clipboard
                                        // when the single menu item is picked.
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            })
                            .show();

                }

                @Override
                public void onClickReplyBtn(NewsReviewBean bean, int position) {
                    // Targets the review itself with no reply bean, so the listener sends a type-1
                    // reply at the review's author. A review with no user opens nothing.
                    if (bean != null && bean.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(bean, null),
                                PetStringUtil.getString(R.string.pet_text_186) + bean.user.getDisplayName() + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickLike(NewsReviewBean bean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Visitors and users stopped by the avatar check cannot like; everyone else
                    // goes through the adapter's setLike.
                    NewsDetailAdapter.this.setLike(bean);
                }

                @Override
                public void onClickMore(NewsReviewBean bean) {
                    // Passes request code 1001 so onSafeActivityResult can merge reply changes
                    // made on the detail page.
                    NewsReviewDetailActivity.launch(NewsDetailActivity.this.getActivity(), mNewsId, bean, 1001);
                }
            };
        }

        public AdapterHeadItem onCreateHeadItem(){
            return mNewsDetailHeadItem;
        }

        public AdapterFootItem onCreateFootItem(){
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Always true, which is why data indexes are shifted by one wherever adapter positions are
         * used.
         */
        public boolean hasHeadView() {
            return true;
        }

        /**
         * Chooses unlike or like from the bean's current state and cancels any earlier like
         * request, so only the latest tap is pending. Nothing here changes the bean; the shown
         * state changes only when a NewsLikeChangeEvent reaches onEventMainThread.
         */
        private void setLike(NewsReviewBean bean) {
            if (bean == null) {
                return;
            }
            cancelController(mLastLikeController);
            if (bean.isLiked()) {
                UmengStatistics.addStatisticEvent(39007, 2L);
                mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), bean.reviewId, new Listener<Boolean>() {

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        ToastUtils.show(getContext(), e.getDetail());
                    }

                });
                registController(mLastLikeController);
            } else {
                UmengStatistics.addStatisticEvent(39007, 1L);
                mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), bean.reviewId, new Listener<Boolean>() {

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        ToastUtils.show(getContext(), e.getDetail());
                    }

                });
                registController(mLastLikeController);
            }
        }

    }

    /**
     * Describes one compose target. No bean means a top-level review: id 0, type 1. A bean only
     * means a reply to that review, type 1, aimed at its author. A bean plus a reply means type 2,
     * aimed at the reply's author, with mToReviewId set to the reply's id.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private long mReviewId;
        private long mAtUserId = 0;
        private long mToReviewId = 0;
        private int mReviewType = 1;
        private UserBean mAtUser;
        private NewsReviewReplyBean mReviewReplyBean;

        public CustomCommentInputBarChangeListener(NewsReviewBean bean, NewsReviewReplyBean replyBean) {
            if (bean == null) {
                return;
            }
            mReviewId = bean.reviewId;
            if (replyBean != null) {
                mReviewType = 2;
                mAtUser = replyBean.user;
                // A missing user leaves mAtUserId at 0 instead of failing.
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mToReviewId = replyBean.reviewId;
            } else {
                mAtUser = bean.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mReviewId = bean.reviewId;
            }
            mReviewReplyBean = replyBean;
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            // On show, the mask fades from 0.15 to full alpha; at the start it becomes visible and
            // the swipe-back layout is told to ignore touches on it.
            if (show) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(mInputMaskView);
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animator.start();
            } else {
                // On hide, the target resets to a top-level review and the bars swap back. The
                // mask is hidden and the swipe-back ignore cleared only when the fade-out ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null),
                        PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0f);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(null);
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

                animator.start();
            }
            // Swipe-back is disabled while the input is open, so a horizontal drag while typing
            // cannot close the page.
            getSwipeBackLayout().setEnabled(!show);
        }

        @Override
        public String getSaveKey() {
            // Gives each compose target its own key. Example: a top-level review on news 42 gives
            // "42_0_1_0", and a reply to reply 7 by user 9 gives "42_7_2_9".
            return String.valueOf(mNewsId) + "_" + mToReviewId + "_" + mReviewType + "_" + mAtUserId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Whitespace-only text is ignored silently. Text over 500 characters, the same limit
            // as setMaxLength, is refused with a toast.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // A positive mReviewId means a review was targeted, so the text becomes a reply;
            // otherwise it becomes a new review.
            if (mReviewId > 0) {
                addReply(msg);
            } else {
                addReview(msg);
            }

            // The target resets to a top-level review before the response arrives. The pending
            // callbacks still read this instance's fields, so they keep the original target.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null),
                    PetStringUtil.getString(R.string.pet_text_805));
        }

        private void addReview(final CharSequence msg) {
            cancelController(mLastReviewController);
            // Only reached with mReviewId at 0, so a top-level review is sent.
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mReviewId,
                    mReviewType, mAtUserId, msg.toString(), new Listener<ReviewNewsBean>() {

                        @Override
                        public void onNext(Controller controller, ReviewNewsBean obj) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                            // Builds the new row locally from the returned ids and the logged-in
                            // user. It is inserted at the top of the latest section, and the count
                            // rises by one.
                            NewsReviewBean review = new NewsReviewBean();
                            review.reviewId = obj.reviewId;
                            review.toReviewId = obj.toReviewId;
                            review.user = getLoginAccount().makeUserBean();
                            review.atUser = mAtUser;
                            review.content = msg.toString();
                            review.reviewTime = System.currentTimeMillis();
                            insertLatestReview(review);
                            setCommentView(mReviewNum + 1);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            ToastUtils.show(getContext(), e.getDetail());
                        }

                    });
            registController(mLastReviewController);
        }

        private void addReply(final CharSequence msg) {
            cancelController(mLastReplyController);
            mLastReplyController = NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewId,
                    mReviewType, mAtUserId, mToReviewId, msg.toString(), new Listener<ReviewNewsBean>() {

                        @Override
                        public void onNext(Controller controller, ReviewNewsBean obj) {
                            // The reply row takes its id from the response's id field and the
                            // logged-in user as author. It is then attached to the targeted review
                            // rows.
                            NewsReviewReplyBean replyBean = new NewsReviewReplyBean();
                            replyBean.user = getLoginAccount().makeUserBean();
                            replyBean.atUser = mAtUser;
                            replyBean.content = msg.toString();
                            replyBean.reviewTime = System.currentTimeMillis();
                            replyBean.reviewId = obj.id;
                            insertReply(replyBean, mReviewId);

                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            ToastUtils.show(getContext(), e.getDetail());
                        }

                        // Attaches the reply to every row whose reviewId matches. Each match
                        // increments that row's reply count and the comment total, and a null
                        // reply list is created on first use.
                        private void insertReply(NewsReviewReplyBean bean, long reviewId) {
                            if (mRecyclerAdapter == null || bean == null) {
                                return;
                            }
                            for (NewsReviewBean data : mRecyclerAdapter.getData()) {
                                if (data != null && reviewId == data.reviewId) {
                                    LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                    if (data.replyList == null) {
                                        List<NewsReviewReplyBean> replayDataList = new ArrayList<NewsReviewReplyBean>();
                                        replayDataList.add(bean);
                                        data.replyList = replayDataList;
                                    } else {
                                        data.replyList.add(bean);
                                    }
                                    data.replyCount++;
                                    mReviewNum += 1;
                                    setCommentView(mReviewNum);
                                }
                            }

                            LogUtils.e("insertReply notifyDataSetChanged  ");
                            // Rows were changed in place rather than inserted, so the whole list
                            // is redrawn to show the new reply.
                            mRecyclerAdapter.notifyDataSetChanged();
                        }


                    });
            registController(mLastReplyController);
        }
    }
}
