/*
 * Shows one video news item and the discussion around it. initData loads the item's detail, which
 * sets up the embedded player and the bottom bar, then starts getRecommendNewsList; that in turn
 * starts loadLatestReview, whose pages reach mReviewListener. mReviewListener fills a single
 * RecyclerView behind a fixed header with a tag row, hot reviews, a second tag row and the latest
 * reviews. mNewsId is shared state used by every request: picking a video from the recommendations
 * or from the series panel replaces it, clears the hot list and the adapter, and runs initData
 * again. The comment input bar is rebound to a CustomCommentInputBarChangeListener for each
 * target, and the result is posted as a new review or a reply and then patched into the list.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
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
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoDetailHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsVideoDetailActivity extends NewsBaseActivity implements NewsSeriesVideoListFragment.NewsSeriesVideoFragmentListener {

    /**
     * A null activity starts nothing. Any id that is not positive makes onSafeCreate finish the
     * new screen right away.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            Intent intent = new Intent(activity,NewsVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
        }
    }

    private FixedRecyclerView mRecyclerView;
    private NewsDetailAdapter mRecyclerAdapter;
    /**
     * Anonymous subclass built in initView so its callbacks can reach this activity's state. The
     * adapter returns this same instance from onCreateHeadItem, so it is always adapter position
     * 0.
     */
    private NewsVideoDetailHeadItem mNewsDetailHeadItem;
    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    private View mInputView;
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;
    private LoadingView mLoadingView;
    private PlayerView mVideoView;

    /**
     * Current news id, read by every detail, recommendation, review, reply and collect request and
     * by the input draft key. It is reassigned when the user switches to another video in place.
     */
    private long mNewsId;

    /**
     * Count shown on the comment button. It is set from the server on each detail load and
     * incremented locally after each successful review or reply.
     */
    private int mReviewNum;
    /**
     * Collected state. setCollected flips it before the server answers, and the request's onError
     * flips it back.
     */
    private boolean mCollected;

    /**
     * Each of these holds the latest request of its kind, so the next request of the same kind can
     * cancel it before registering a new one.
     */
    private Controller mGetNewsDetailController;
    private Controller mLastLikeController;
    private Controller mLastCollectController;
    private Controller mLastReviewController;
    private Controller mLastReplyController;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Latest detail from cache or network. It stays null until the first result arrives; share,
     * setVideoView and the detail onError depend on that.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;

    /**
     * Created lazily in setVideoView and kept for the life of the screen; switching videos only
     * stops and releases it, then feeds it a new VideoModel.
     */
    private IYCPlayer mYCPlayer;
    //相似资讯
    private Controller mRecommendNewsListController;
    /**
     * Mirror of the leading rows in the adapter: a tag-11 marker followed by the hot reviews, or
     * empty when there are none. Its size is the offset used to count the latest reviews and to
     * find where a new review is inserted.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();
    //最新评论
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;
    private Controller mLastReviewListController;

    private FrameLayout mNewsSerialFragment;
    private NewsSeriesVideoListFragment mNewsSeriesVideoListFragment;
    //跳转至评论指定位置的标记
    private boolean isJumpToReview = true;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra yields -1, so the check below closes the screen before any layout is set
        // when the id is absent or not positive.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_news_detail_videos);

        initView();
    }

    private void initView() {
        initTitleBar();
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.fixed_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, inserts and notifyItemChanged redraw rows without animation.
        mRecyclerView.setItemAnimator(null);
        mNewsDetailHeadItem = new NewsVideoDetailHeadItem(getActivity(), mRecyclerView) {
            @Override
            public void onUpdateViews() {
                // Copies the current mNewsId into the header's mPlayNewsId before the base redraw,
                // so the redraw uses the video now shown, including after an in-place switch.
                mPlayNewsId = mNewsId;
                super.onUpdateViews();
            }

            @Override
            public void onClickRecommendNews(NewsBean newsInfo) {
                if (newsInfo == null) {
                    return;
                }
                //添加阅读
                NewsController.addReadNews(newsInfo.newsId);
                // Playback stops for every show type, including the ones that leave for another
                // activity.
                stopPlayVideo();
                // Types 1 and 2 open other detail screens. Types 3 and 4 reload this screen in
                // place, the same way onSeriesVideoItemClick does. Any other type only stops
                // playback and records the event.
                if (newsInfo.showType == 1) {
                    NewsDetailActivity.launch(getActivity(), newsInfo.newsId, true);
                } else if (newsInfo.showType == 2) {
                    NewsImageTextActivity.launch(getActivity(), newsInfo.newsId, true);
                } else if (newsInfo.showType == 4 || newsInfo.showType == 3) {
                    mNewsId = newsInfo.newsId;
                    mHotReviewBeanList.clear();
                    mRecyclerAdapter.clearDatas();
                    initData(newsInfo.newsId);
                }
                UmengStatistics.addStatisticEvent(39005);
            }

            @Override
            public void onClickMore() {
                setNewsSeriesFragmentHideShow();
            }

            @Override
            public void onClickShare(int type) {
                share(type);
            }
        };
        // Starts with null data. The header comes from onCreateHeadItem, and rows arrive later
        // through mReviewListener.
        mRecyclerAdapter = new NewsDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);

        mInputView = findViewById(R.id.input_view);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The bar starts hidden behind the bottom layout. Its listener is built with no review, so
        // mReviewId stays 0 and sending posts a top-level review.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        // Same 500 limit that onInputMessage checks again before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
        mInputMaskView = findViewById(R.id.input_mask);
        // Touching the mask hides the input, and returning true keeps the touch from reaching the
        // list underneath.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        setListener();
        // Must run before onSafePostCreate calls initData, because the request chain ends in
        // loadLatestReview and the adapter's hasFootView reads this loader.
        initNewsLatestReviewDataLoad();
        mNewsSerialFragment = (FrameLayout) findViewById(R.id.fragment_series_video);
    }

    /**
     * Delegate listener of the review loader. A first page replaces all adapter rows and rebuilds
     * the hot section; later pages append plain reviews.
     */
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean b) {
            super.onCacheComplete(controller, b);
            // Cached data is used only for the first page and only when it has latest reviews, so
            // an empty cache never wipes rows already shown.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                if (b.reviewList != null && !b.reviewList.isEmpty()) {
                    mRecyclerAdapter.clearDatas();
                    mRecyclerAdapter.addDatas(getReviewList(b, true));
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // A cache miss shows the loading view, and it stays up until onNext or onError of the
            // network request.
            if (!mLoadingView.isLoading()) {
                mLoadingView.setLoading(true);
            }
        }

        // Builds adapter rows. Example: a first page with 2 hot and 3 latest reviews gives [tag11,
        // h1, h2, tag10, r1, r2, r3], and mHotReviewBeanList ends with 3 entries. When a section
        // is empty, neither its tag row nor its reviews are added.
        private List<NewsReviewBean> getReviewList(NewsReviewListBean reviewListBean, boolean isFirst) {
            List<NewsReviewBean> datas = new ArrayList<>();
            if (reviewListBean == null) {
                return datas;
            }
            if (isFirst) {
                // Cleared first, so reloading the first page does not keep hot rows from an
                // earlier load or from the previous video.
                mHotReviewBeanList.clear();
                if (reviewListBean.hotReviewList != null && !reviewListBean.hotReviewList.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;
                    mHotReviewBeanList.add(newsReviewBean);
                    mHotReviewBeanList.addAll(reviewListBean.hotReviewList);
                    datas.addAll(mHotReviewBeanList);
                }
            }
            if (reviewListBean.reviewList != null && !reviewListBean.reviewList.isEmpty()) {
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;
                datas.add(newsReviewBean);
                datas.addAll(reviewListBean.reviewList);
            }
            return datas;
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean b) {
            super.onNext(controller, b);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            // Later pages append the raw reviews with no extra tag row, so the tag-10 row appears
            // once, above the first page.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                mRecyclerAdapter.setData(getReviewList(b, true));
            } else {
                if (b.reviewList != null && !b.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(b.reviewList);
                }
            }
            // b.count is the server total of latest reviews and drives the load-more switch below.
            updateLoadMoreEnable(b.count);
            mRecyclerAdapter.updateFooter();
            if (mNewsDetailHeadItem != null) {
                // The header shows its no-data tip when the adapter has no rows at all, hot or
                // latest.
                mNewsDetailHeadItem.isShowNoDataTip(mRecyclerAdapter.isDataEmpty());
            }
        }

        // Counts only latest reviews by removing the hot rows (tag included) and the tag-10 row.
        // Example: 7 rows with 3 hot entries gives 7 - 3 - 1 = 3, so a total of 3 turns load-more
        // off. This method only ever turns load-more off; onError turns it back on.
        private void updateLoadMoreEnable(int total) {
            int currentCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (total == 0 || currentCount >= total) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            ToastUtils.show(getContext(), exception.getDetail());
            // Re-enabled after a failure so scrolling can retry the page.
            mLatestReviewDataLoader.setLoadMoreEnabled(true);
        }
    };

    private void initNewsLatestReviewDataLoad() {
        // The page size is 20. The last argument is 5 on Wi-Fi and 2 otherwise, decided once when
        // the loader is built.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener,
                                               boolean useCache, long lastId, int page, int pageSize) {
                // Cancelling first ensures only the newest page request reaches the listener; the
                // same controller field is shared by both page kinds.
                cancelController(mLastReviewListController);
                registController(mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), useCache,
                        mNewsId, lastId, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener,
                                              long lastId, int page, int pageSize) {
                cancelController(mLastReviewListController);
                // Next pages always pass false for the cache flag, unlike the first page, which
                // passes the loader's useCache.
                registController(mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), false,
                        mNewsId, lastId, pageSize, listener));

            }
        };
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered before data loads so NewsLikeChangeEvent updates reach onEventMainThread.
        // onSafeRelease unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData(mNewsId);
    }

    private void setCommentView(int reviewNum) {
        mReviewNum = reviewNum;
        mCommentView.setText(String.valueOf(reviewNum));
    }

    private void setCollectedView(boolean collected) {
        mCollected = collected;
        mCollectedView.setBackgroundResource(mCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        mInputView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // If either intercept check returns true, the click is dropped and the input stays
                // closed.
                if (InterceptUtils.interceptVistor()) return;
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // The input replaces the bottom bar. onInputShowStatusChange swaps them back when
                // the keyboard input hides.
                mCommentInputBar.showInputKeyBoard();
                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });

        mCollectedView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) return;
                setCollected();
            }
        });

        mCommentView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) return;
                UmengStatistics.addStatisticEvent(39009);
                // Position 1 is the first row after the header. Position 0 is the header, which
                // holds the player.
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
        View statusbar = findViewById(R.id.statusbar_flag);
        // The status bar placeholder is shown only in full-screen mode, so the title bar is not
        // drawn under the system bar.
        if (Helper.isFullScreen()) {
            statusbar.setVisibility(View.VISIBLE);
        } else {
            statusbar.setVisibility(View.GONE);
        }

        findViewById(R.id.titleBar_left).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View paramView) {
                finish();
            }
        });
    }

    /**
     * The first call creates the series panel with the mNewsId current at that moment and adds it.
     * Later calls only show or hide that same instance. bringToFront lifts the container above the
     * list before showing, and commitAllowingStateLoss lets the toggle go through even after state
     * has been saved.
     */
    private void setNewsSeriesFragmentHideShow() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.j_anim_enter_bottom, R.anim.j_anim_exit_bottom);
        if (mNewsSeriesVideoListFragment == null) {
            mNewsSerialFragment.bringToFront();
            mNewsSeriesVideoListFragment = NewsSeriesVideoListFragment.getInstance(mNewsId);
            transaction.add(R.id.fragment_series_video, mNewsSeriesVideoListFragment, "fragmentSeriesVideoList");
            transaction.commitAllowingStateLoss();
        } else {
            if (mNewsSeriesVideoListFragment.isHidden()) {
                mNewsSerialFragment.bringToFront();
                transaction.show(mNewsSeriesVideoListFragment);
            } else {
                transaction.hide(mNewsSeriesVideoListFragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Sends cancel or collect according to the state before the tap, then flips the icon at once
     * without waiting for the answer. Cancelling the previous request first keeps two rapid taps
     * from both reporting back.
     */
    private void setCollected() {
        cancelController(mLastCollectController);
        if (mCollected) {
            registController(mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    super.onNext(controller, aBoolean);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }
                @Override
                public void onError(Controller controller,
                                    ClientException exception) {
                    super.onError(controller, exception);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    // revert the optimistic toggle
                    setCollectedView(!mCollected);
                }
            }));
        } else {
            // The argument 4 is passed the same way to both collect and cancelCollect.
            registController(mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    super.onNext(controller, aBoolean);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }
                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    // revert the optimistic toggle
                    setCollectedView(!mCollected);
                }
            }));
        }
        // Flipped after the request is registered. The error callbacks read mCollected when they
        // run, so they revert whatever state is current at that point.
        mCollected = !mCollected;
        setCollectedView(mCollected);
        Map<String, Object> values = new ArrayMap<>();
        // Computed after the flip, so 1 means the item was just collected and 2 means it was just
        // removed.
        values.put("type", mCollected ? 1 : 2);
        values.put("mode", 3);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10058, values));
    }

    /**
     * Does nothing until a detail has loaded. The builder is reused, but its parameters and the
     * panel are rebuilt on each share, so a switched video shares its own data.
     */
    private void share(int type) {
        if (mNewsVideoInfoBean == null) {
            return;
        }
        // An empty title becomes a single space for titles but the default community text for
        // content. An empty summary also falls back to that text.
        String defaulttitle = TextUtils.isEmpty(mNewsVideoInfoBean.title) ? " " : mNewsVideoInfoBean.title;
        String defaultContent = TextUtils.isEmpty(mNewsVideoInfoBean.title) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsVideoInfoBean.title;
        String summary = StringUtils.isEmpty(mNewsVideoInfoBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsVideoInfoBean.summary;
        String imgPath = mNewsVideoInfoBean.icon;

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setDravidorParams(defaulttitle, summary, imgPath, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getNewsInfoLink(mNewsVideoInfoBean.newsId, 3));
        mThirdShareBuilder.setWeiboParams(defaulttitle, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imgPath);
        mThirdShareBuilder.setQQParams(defaulttitle, summary, imgPath, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", defaultContent, imgPath, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(defaulttitle, summary, imgPath, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(defaultContent, " ", imgPath, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(defaulttitle, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), imgPath);
        mThirdShareBuilder.setType(4);
        // The target id comes from the loaded bean, not mNewsId, so it matches the data shown
        // while a new load is in flight.
        mThirdShareBuilder.setTargetId(mNewsVideoInfoBean.newsId);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show(type);

        addShareStatisticsEvent(type);
    }

    /**
     * Maps the panel's share type to a statistics code. Example: type 2 records 1 and type 0
     * records 8. Any type outside 0 to 5 leaves 0, and no event is sent.
     */
    private void addShareStatisticsEvent(int type) {
        int shareFrom = 0;
        if (type == 1) {
            shareFrom = 3;
        } else if (type == 2) {
            shareFrom = 1;
        } else if (type == 3) {
            shareFrom = 2;
        } else if (type == 4) {
            shareFrom = 4;
        } else if (type == 5) {
            shareFrom = 5;
        } else if (type == 0) {
            shareFrom = 8;
        }
        if (shareFrom > 0) {
            UmengStatistics.addStatisticEvent(10063, shareFrom);
        }
    }

    /**
     * Cancels any earlier detail request, so after a quick switch only the latest news id updates
     * the screen. The cached result shows the player without autoplay; the network result rebuilds
     * it with autoplay and starts the recommendation and review chain.
     */
    private void initData(long newsId) {
        cancelController(mGetNewsDetailController);
        registController(mGetNewsDetailController = NewsController.getInstance().getNewsVideoInfo(getLoginAccount(), true,
                newsId, new Listener<NewsVideoInfoBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The loading view set here is cleared later by the review listener or by
                        // onError below, not by this listener's success callbacks.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onCacheComplete(Controller controller,
                                                NewsVideoInfoBean newsVideoInfo) {
                        mNewsVideoInfoBean = newsVideoInfo;
                        // Stopping first releases any old player and resets isSetPlayer, which is
                        // what lets setVideoView configure the player again.
                        stopPlayVideo();
                        setVideoView(false);
                        setCommentView(mNewsVideoInfoBean.reviewNum);
                        setCollectedView(mNewsVideoInfoBean.isCollected());
                        if (mNewsDetailHeadItem != null) {
                            mNewsDetailHeadItem.setNewsVideoBean(newsVideoInfo);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, NewsVideoInfoBean newsVideoInfo) {
                        mNewsVideoInfoBean = newsVideoInfo;
                        setCommentView(mNewsVideoInfoBean.reviewNum);
                        setCollectedView(mNewsVideoInfoBean.isCollected());
                        if (mNewsDetailHeadItem != null) {
                            mNewsDetailHeadItem.setNewsVideoBean(newsVideoInfo);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // Reviews load only after this request finishes, since both its success
                        // and error paths call loadLatestReview.
                        getRecommendNewsList();
                        stopPlayVideo();
                        setVideoView(true);
                    }

                    @Override
                    public void onError(Controller controller,
                                        ClientException exception) {
                        ToastUtils.show(getContext(), exception.getDetail());
                        // With nothing loaded yet, the loading view turns into a retry view that
                        // reloads the current mNewsId. If cached detail is already shown, the
                        // chain continues so reviews still load.
                        if (mNewsVideoInfoBean == null) {
                            mLoadingView.setLoading(false);
                            mLoadingView.setLoadFailVisible(true);
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    initData(mNewsId);
                                }
                            });
                        } else {
                            getRecommendNewsList();
                        }
                    }

                }));
    }

    /**
     * Asks before playing over mobile data. Confirming sets the static flag that canPlay reads, so
     * this video and later ones on mobile data skip the prompt.
     */
    private void showPlayTipDialog() {
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        setVideoView(true);
                    }
                }, null);
    }

    /**
     * True once setVideoView has configured the player. stopPlayVideo clears it, so each new load
     * sets the player up only once.
     */
    private boolean isSetPlayer;

    /**
     * Requires mNewsVideoInfoBean to be non-null. Does nothing when the item has no video. Only
     * the first call after a stopPlayVideo configures anything; an existing player is stopped and
     * its callback cleared before it gets the new model.
     */
    private void setVideoView(boolean autoPlay) {
        if (mNewsVideoInfoBean.video == null) {
            return;
        }
        if (!isSetPlayer) {
            isSetPlayer = true;
            if (mYCPlayer == null) {
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            } else {
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            }
            VideoModel model = new VideoModel(mNewsVideoInfoBean.video.videoUrl, mNewsVideoInfoBean.video.videoThumb);
            // The model plays through the application's video cache proxy.
            model.title(mNewsVideoInfoBean.title).cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(model);
            mVideoView = (PlayerView) findViewById(R.id.video_player);
            mVideoView.setup(getActivity(), autoPlay, mYCPlayer, new PlayerView.YCPlayerViewCallback() {
                @Override
                public boolean canPlay(String url) {
                    //检测是否能播放，是否为网络url
                    if (url.startsWith("http")) {
                        // Only URLs starting with "http", which includes https, are checked. On
                        // mobile data without earlier consent, the prompt is shown and this play
                        // attempt is refused.
                        if (NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet) {
                            showPlayTipDialog();
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public View getThumbView() {
                    FrescoImageView frescoImageView = new FrescoImageView(getActivity());
                    // The thumbnail is a fresh FrescoImageView at a 1.8 width-to-height ratio,
                    // loaded from the WebP form of the video thumb URL.
                    frescoImageView.setAspectRatio(1.8f);
                    frescoImageView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
                    return frescoImageView;
                }
            });
        }
    }

    private void stopPlayVideo() {
        if (mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
        // Reset even when no player exists, so the next setVideoView always configures.
        isSetPlayer = false;
    }

    /**
     * Both the cached and the network results fill the header, and a total count above 3 turns on
     * its more view; for example, count 5 shows it. Only the network outcome, success or error,
     * goes on to load reviews.
     */
    private void getRecommendNewsList() {
        cancelController(mRecommendNewsListController);
        registController(mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true, new Listener<NewsCateNewsBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean newsCateNewsBean) {
                super.onCacheComplete(controller, newsCateNewsBean);
                if (newsCateNewsBean != null) {
                    if (newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()) {
                        if (mNewsDetailHeadItem != null) {
                            mNewsDetailHeadItem.setIsShowMoreView(newsCateNewsBean.count > 3);
                            mNewsDetailHeadItem.setRecommendNewsList(newsCateNewsBean.newsList);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean newsCateNewsBean) {
                super.onNext(controller, newsCateNewsBean);
                if (newsCateNewsBean != null) {
                    if (newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()) {
                        if (mNewsDetailHeadItem != null) {
                            mNewsDetailHeadItem.setIsShowMoreView(newsCateNewsBean.count > 3);
                            mNewsDetailHeadItem.setRecommendNewsList(newsCateNewsBean.newsList);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                loadLatestReview();
            }
        }));
    }

    /**
     * Restarts the review loader at its first page. That page replaces all adapter rows through
     * mReviewListener.
     */
    private void loadLatestReview() {
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    /**
     * Rows with tag 11 or 10 are section markers drawn as tag rows, and every other bean is drawn
     * as a review. The header is always present; the footer appears only while another page is
     * loading.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsDetailAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsReviewBean newsReviewListBean) {
            // A null bean falls back to the base class's item type.
            if (newsReviewListBean == null) {
                return super.getItemType(position, newsReviewListBean);
            }
            if (newsReviewListBean.tag == 11) {
                return LAYOUT_TAG;
            } else if (newsReviewListBean.tag == 10) {
                return LAYOUT_TAG;
            } else {
                return LAYOUT_REVIEW;
            }
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int type) {
            if (type == LAYOUT_TAG) {
                return new NewsTagItem() {
                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // The latest-reviews marker hides its head line when there is no hot
                        // section above it.
                        if (model != null && model.tag == 10) {
                            if (mHotReviewBeanList.isEmpty()) {
                                headLine.setVisibility(View.GONE);
                            }
                        }
                    }
                };
            }
            return new NewsReviewItem() {
                @Override
                public void onClickReply(NewsReviewBean bean, NewsReviewReplyBean replyBean) {
                    // A reply to a reply is addressed to that reply's author, otherwise to the
                    // review's author, otherwise to no name. The new listener carries both beans,
                    // so the sent text goes to that thread.
                    if (bean != null) {
                        String toUserName = "";
                        if (replyBean != null && replyBean.user != null) {
                            toUserName = replyBean.user.getDisplayName();
                        } else if (bean.user != null) {
                            toUserName = bean.user.getDisplayName();
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(bean, replyBean), PetStringUtil.getString(R.string.pet_text_186)
                                + toUserName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickUser(long uid, UserBean user) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), uid, user);
                }

                @Override
                public void onLongClickContent(String content) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view,
                                                int which, CharSequence text) {
                            if (which == 0) {
                                // Copies the content of the item's bound model when the only menu
                                // entry, index 0, is picked.
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            }
                        }
                    }).show();
                }

                @Override
                public void onClickReplyBtn(NewsReviewBean bean, int position) {
                    if (bean != null && bean.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(bean, null), PetStringUtil.getString(R.string.pet_text_186)
                                + bean.user.getDisplayName() + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickLike(NewsReviewBean reviewBean) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    setLike(reviewBean);
                }

                @Override
                public void onClickMore(NewsReviewBean newsReviewBean) {
                    // Request code 1001 is the one onSafeActivityResult checks to copy replies
                    // back.
                    NewsReviewDetailActivity.launch(getActivity(), mNewsId, newsReviewBean, 1001);
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        /**
         * The load-more footer needs a loader with load-more on, at least one row, and a page
         * request in progress.
         */
        @Override
        public boolean hasFootView() {
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        /**
         * Only sends the like or unlike request; the bean is not changed here. Like state and
         * counts in the list change in onEventMainThread when a NewsLikeChangeEvent arrives.
         */
        private void setLike(final NewsReviewBean bean) {
            if (bean == null) {
                return;
            }

            cancelController(mLastLikeController);

            if (bean.isLiked()) {
                // The statistics value is 2 for unlike and 1 for like.
                UmengStatistics.addStatisticEvent(39007, 2L);
                registController(mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), bean.reviewId, new Listener<Boolean>() {

                    @Override
                    public void onError(Controller controller,
                                        ClientException exception) {
                        super.onError(controller, exception);
                        ToastUtils.show(getContext(), exception.getDetail());
                    }

                }));
            } else {
                UmengStatistics.addStatisticEvent(39007, 1L);
                registController(mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), bean.reviewId, new Listener<Boolean>() {

                    @Override
                    public void onError(Controller controller,
                                        ClientException exception) {
                        super.onError(controller, exception);
                        ToastUtils.show(getContext(), exception.getDetail());
                    }

                }));
            }
        }
    }

    /**
     * Updates every row whose reviewId matches, so the same review can change in both the hot and
     * latest sections. The count never goes below 0; for example, an unlike at 0 gives -1, then 0.
     * Positions shift by one for the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
            NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
            if (bean.reviewId == event.reviewId) {
                bean.setLike(event.isLike);
                bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
        if (mLatestReviewDataLoader != null) {
            mLatestReviewDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, after onSafeRelease has already stopped the loader that
        // feeds it.
        releaseCommonAdapter(mRecyclerAdapter);
    }

    /**
     * Describes the current input target. With no review it posts a top-level review (mReviewId 0,
     * type 1). With a review only it replies to that review and addresses its author. With a reply
     * as well it sets type 2, addresses the reply's author, and sets mToReviewId to the reply's
     * id.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private long mReviewId;
        private int mReviewType = 1;
        private long mAtUserId = 0;
        private long mToReviewId = 0;
        private UserBean mAtUser;
        private NewsReviewReplyBean mReviewReplyBean;

        public CustomCommentInputBarChangeListener(NewsReviewBean review, NewsReviewReplyBean reviewReplyBean) {
            if (review == null) {
                return;
            }
            mReviewId = review.reviewId;
            if (reviewReplyBean != null) {
                mReviewType = 2;
                mAtUser = reviewReplyBean.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mToReviewId = reviewReplyBean.reviewId;
            } else {
                mAtUser = review.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mReviewId = review.reviewId;
            }
            mReviewReplyBean = reviewReplyBean;
        }

        @Override
        public void onInputShowStatusChange(boolean showStatus) {
            // Showing fades the mask in from 0.15 to full and makes it visible as the fade starts.
            // Hiding restores the bottom bar, resets the bar to a top-level review target, and
            // hides the mask once its fade to 0 ends.
            if (showStatus) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        mInputMaskView, "alpha", 0.15f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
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
                // Resetting on hide means a later tap on the bottom input starts a top-level
                // review, not a reply to the last target.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView,
                        "alpha", 1.0f, 0.0f);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animator.start();
            }
            // Swipe-back is off while the input is shown, so a swipe cannot close the screen while
            // typing.
            getSwipeBackLayout().setEnabled(!showStatus);
        }

        /**
         * Key built from news, review, type and addressed user, so each target gets its own key.
         * Example: a top-level review on news 42 gives "42_0_1_0".
         */
        @Override
        public String getSaveKey() {
            return String.valueOf(mNewsId) + "_" + mReviewId + "_" + mReviewType + "_"
                    + mAtUserId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Only the trimmed text is checked for emptiness, so whitespace alone is ignored. The
            // length check and the text sent use msg as typed, so 501 characters are rejected.
            String msgStr = msg.toString().trim();
            if (TextUtils.isEmpty(msgStr)) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            // A positive mReviewId means a reply target was bound; otherwise a new review is
            // posted.
            if (mReviewId > 0) {
                addReply(msg);
            } else {
                addReview(msg);
            }
            // Rebinds to a top-level target right after sending. The pending request keeps this
            // listener's fields because its callbacks belong to this instance.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
        }

        /**
         * On success it builds a reply from the logged-in user and the server's id and appends it
         * to each loaded row for that review. Each match raises that row's replyCount and the
         * shown comment count.
         */
        private void addReply(final CharSequence msg) {
            cancelController(mLastReplyController);
            registController(mLastReplyController = NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewId, mReviewType,
                    mAtUserId, mToReviewId, msg.toString(), new Listener<ReviewNewsBean>() {

                        @Override
                        public void onNext(Controller controller, ReviewNewsBean b) {
                            NewsReviewReplyBean userReviewReplyBean = new NewsReviewReplyBean();
                            userReviewReplyBean.user = getLoginAccount().makeUserBean();
                            userReviewReplyBean.atUser = mAtUser;
                            userReviewReplyBean.content = msg.toString();
                            userReviewReplyBean.reviewTime = System.currentTimeMillis();
                            userReviewReplyBean.reviewId = b.id;
                            insertReply(userReviewReplyBean, mReviewId);
                        }

                        @Override
                        public void onError(Controller controller,
                                            ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(getContext(), exception.getDetail());
                        }

                        // Walks every row, so a review shown in both the hot and latest sections
                        // receives the reply in each, and the list is redrawn with a full refresh.
                        private void insertReply(NewsReviewReplyBean reply, long reviewId) {
                            if (mRecyclerAdapter != null && reply != null) {
                                for (NewsReviewBean reviewBean : mRecyclerAdapter.getData()) {

                                    if (reviewBean == null || reviewId != reviewBean.reviewId) {
                                        continue;
                                    }
                                    LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                    if (reviewBean.replyList == null) {
                                        List<NewsReviewReplyBean> mReviewReplyList = new ArrayList<>();
                                        mReviewReplyList.add(reply);
                                        reviewBean.replyList = mReviewReplyList;
                                    } else {
                                        reviewBean.replyList.add(reply);
                                    }
                                    reviewBean.replyCount++;

                                    mReviewNum++;
                                    setCommentView(mReviewNum);
                                }
                                LogUtils.e("insertReply notifyDataSetChanged  ");
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }));
        }

        /**
         * On success a local review bean is built from the server's ids and floor and the
         * logged-in user, placed at the top of the latest section, and counted on the comment
         * button.
         */
        private void addReview(final CharSequence msg) {
            cancelController(mLastReviewController);
            registController(mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mToReviewId, mReviewType,
                    mAtUserId, msg.toString(), new Listener<ReviewNewsBean>() {

                        @Override
                        public void onNext(Controller controller, ReviewNewsBean b) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                            NewsReviewBean userReviewBean = new NewsReviewBean();
                            userReviewBean.reviewId = b.reviewId;
                            userReviewBean.toReviewId = b.toReviewId;
                            userReviewBean.user = getLoginAccount().makeUserBean();
                            userReviewBean.atUser = mAtUser;
                            userReviewBean.content = msg.toString();
                            userReviewBean.reviewTime = System.currentTimeMillis();
                            userReviewBean.floor = b.floor;
                            insertLatestReview(userReviewBean);
                            mReviewNum++;
                            setCommentView(mReviewNum);
                            // If the review list had failed to load, it is reloaded; if the
                            // no-data state was showing, it is hidden because a review now exists.
                            if (mLoadingView.isLoadFail()) {
                                loadLatestReview();
                            } else if (mLoadingView.isNoData()) {
                                mLoadingView.setNoDataVisible(false);
                            }
                        }

                        @Override
                        public void onError(Controller controller,
                                            ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(getContext(), exception.getDetail());
                        }

                        // Places the review first in the latest section. Example: rows [tag11, h1,
                        // h2, tag10, r1] with 3 hot entries insert at 3 + 1 = 4, just below tag10.
                        // When there are no rows, or only hot rows, a new tag-10 row is appended
                        // with it.
                        private void insertLatestReview(NewsReviewBean newsReviewBean) {
                            if (mRecyclerAdapter != null && newsReviewBean != null) {
                                if (mNewsDetailHeadItem != null && mRecyclerAdapter.isDataEmpty()) {
                                    mNewsDetailHeadItem.isShowNoDataTip(false);
                                    mRecyclerAdapter.updateHeaderAndFooter();
                                }
                                if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size()) {
                                    List<NewsReviewBean> data = new ArrayList<>();
                                    NewsReviewBean tagReview = new NewsReviewBean();
                                    tagReview.tag = 10;
                                    data.add(tagReview);
                                    data.add(newsReviewBean);
                                    mRecyclerAdapter.addDatas(data);
                                } else {
                                    int position = mHotReviewBeanList.size() + 1;
                                    mRecyclerAdapter.insertData(position, newsReviewBean);
                                }
                                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                            }
                        }
                    }));
        }
    }

    /**
     * One back press does the first of these that applies: stops a playing video, hides an open
     * series panel, lets the input bar consume the key, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.stopAndRelease();
        } else if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            setNewsSeriesFragmentHideShow();
        } else if (mCommentInputBar.onBackKeyDown()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the result from NewsReviewDetailActivity. It requires a non-null intent on success,
     * and it copies the returned replies and reply count into each row with the same review id
     * before redrawing.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            final NewsReviewBean reviewData = (NewsReviewBean) data.getSerializableExtra("reviewData");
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

    @Override
    public void onCloseFragmentClick() {
        setNewsSeriesFragmentHideShow();
    }

    /**
     * Reloads this screen in place for the chosen series video, the same way onClickRecommendNews
     * does for video types. The series panel stays as it was.
     */
    @Override
    public void onSeriesVideoItemClick(NewsBean newsBean) {
        if (newsBean == null) return;
        stopPlayVideo();
        mNewsId = newsBean.newsId;
        mHotReviewBeanList.clear();
        mRecyclerAdapter.clearDatas();
        initData(newsBean.newsId);
    }
}
