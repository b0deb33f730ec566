/*
 * Shows one moment (a circle) as a header followed by a paged post feed that can be filtered by
 * category and tag, with join/quit, share, search, publish and delete actions. Loading is chained:
 * loadMomentsData fetches the detail, which fills the header and the sticky join bar, and only its
 * onNext starts the first page of posts through mPostsPageDataLoader. Page results flow through
 * getMomentsPostListListener into PostAdapter, which turns each post into several Epoxy models and
 * keeps a parallel post list, so its post count can be compared with the server total. Event-bus
 * handlers registered in onSafePostCreate and unregistered in onSafeRelease update like, review,
 * join and delete state in place.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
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
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticlePublishActivity;
import callara.client.android.petstar.ui.dynamic.article.publish.MomentsPublishPanel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentDetailHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsDetailActivity extends PetstarActivity {

    /**
     * Moment id taken from the intent. It must be positive or the activity finishes. It is also
     * the activity key that launch uses to find an open page for the same moment.
     */
    private long mMomentsId;
    /**
     * Tag filter sent with every post-list request. 0 means no tag filter, and a negative intent
     * value is normalised to 0 in onSafeCreate.
     */
    private int mTagId;

    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;

    private DroppyMenuPopup mDroppyMenuPopup;

    private MomentsPublishPanel mMomentsPublishPanel;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Top posts of the latest detail bean. The head model reads this list by reference through
     * getTopMomentsPost, and the delete handler removes entries from it.
     */
    private List<MomentPostBean> mTopPostList;

    /**
     * Sticky bar that repeats the moment icon, name and join button once the header's top layout
     * has scrolled out of view.
     */
    private View mTopStickLayout;
    private FrescoImageView mTopStickIcon;
    private TextView mTopStickName;
    private CornersTextView mTopStickJoinBtn;


    /**
     * Publish entry bar. It slides down 300 px while the list scrolls and returns when scrolling
     * stops.
     */
    private LinearLayout mPublicLayout;

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetMomentsPostListBean> mPostsPageDataLoader;

    private PostAdapter mPostAdapter;

    /**
     * Most recent post-list request. It is cancelled before each new list request, so an older
     * page cannot arrive after a newer one and be applied.
     */
    private Controller mLastController;

    /**
     * Most recent like or unlike request. Each new tap cancels the previous one, so only the
     * latest toggle stays in flight.
     */
    private Controller mLastLikeController;

    /**
     * Category chosen in the title menu: 0, 1 or 2, following the menu order. It is sent as the
     * list type with every page request, and isSortReplyTime is false only when it is 2.
     */
    private int mCurrentType = 0;

    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Null until a detail result arrives, unless the intent carried a MomentBean; then only circle
     * is filled. Publishing, sharing, joining and every event handler check this field first.
     */
    private MomentDetailBean mMomentDetailBean;

    private ThirdSharePannel mThirdSharePannel;

    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * True while the user has not joined the moment. It gates both the sticky bar and the head
     * model's join button through isShowJoinBtn.
     */
    private boolean isShowStickLayout;

    /**
     * The shorter overloads fill a null bean and tag 0 and hand off to the four-argument form.
     */
    public static void launch(Activity activity, long momentId) {
        if (activity == null) {
            return;
        }
        launch(activity, momentId, null, 0);
    }

    public static void launch(Activity activity, long momentId, MomentBean momentBean) {
        if (activity == null) {
            return;
        }
        launch(activity, momentId, momentBean, 0);
    }

    public static void launch(Activity activity, long momentId, int tagId) {
        if (activity == null) {
            return;
        }
        launch(activity, momentId, null, tagId);
    }

    /**
     * Returns to a page already open for the same moment instead of stacking a second one. The
     * match uses getActivityKey, which is the moment id as a string. closeToTarget runs first,
     * then switchTag reloads only when tagId is non-zero and differs from the current tag.
     * Launching with tag 0 therefore brings back the existing page unchanged.
     */
    public static void launch(Activity activity, long momentId, MomentBean momentBean, int tagId) {
        if (activity == null) {
            return;
        }

        List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(MomentsDetailActivity.class);
        if (activities != null) {
            for (Activity existActivity : activities) {
                MomentsDetailActivity momentsDetailActivity = (MomentsDetailActivity) existActivity;
                if (momentsDetailActivity.getActivityKey().equals(String.valueOf(momentId))) {
                    ActivitiesHelper.getInstance().closeToTarget(existActivity);
                    momentsDetailActivity.switchTag(tagId);
                    return;
                }
            }
        }
        // The MomentBean travels as a Serializable extra and may be null. The receiving side uses
        // it only to seed the header.
        Intent intent = new Intent(activity, MomentsDetailActivity.class)
                .putExtra("momentsId", momentId)
                .putExtra("momentsBean", momentBean)
                .putExtra("tagId", tagId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        mTagId = getIntent().getIntExtra("tagId", 0);
        // Without a positive id there is nothing to load, so the page closes before any layout is
        // set.
        if (mMomentsId <= 0) {
            finish();
            return;
        }
        if (mTagId <= 0) {
            mTagId = 0;
        }
        // A passed bean seeds a partial detail bean holding only circle. Publishing and sharing
        // then work before the network answers. A later detail error also shows a toast and still
        // loads posts, instead of the full-page failure item.
        MomentBean momentBean = (MomentBean) getIntent().getSerializableExtra("momentsBean");
        if (momentBean != null) {
            mMomentDetailBean = new MomentDetailBean();
            mMomentDetailBean.circle = momentBean;
        }

        // The order of these steps matters. initView creates mPostAdapter and mRecyclerView, and
        // initPageLoader then wires both into the page loader and attaches the adapter.
        setContentView(R.layout.activity_moments_detail);

        initTitleBar();

        initView();

        initPageLoader();

        UmengStatistics.addStatisticEvent(32003003, mMomentsId);
    }

    /**
     * Title shows the current category with a down arrow. The arrow view is kept because
     * showPopWindow rotates it and anchors the menu to it.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();
        // Tapping the title opens the category menu, or closes it if it is already showing.
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(R.drawable.moment_share_icon);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View arg0) {
                share();
            }
        });

        // Search opens a separate page and records a statistics event tagged with this moment id.
        mTitleBar.setRightImageView(R.drawable.moment_search_icon);
        mTitleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View arg0) {
                MomentSearchActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37003003, mMomentsId);
            }
        });
    }

    /**
     * Looks up views and wires their listeners. The post adapter is built here, but it is attached
     * to the list only at the end of initPageLoader.
     */
    private void initView() {
        mMomentsPublishPanel = (MomentsPublishPanel) findViewById(R.id.moments_publish_pannel);
        // Panel choice 1 opens the post publisher and choice 2 opens the article publisher, both
        // bound to this moment. Each choice and a cancel are recorded under one event id with the
        // values 1, 2 and 3.
        mMomentsPublishPanel.setOnAddRecordListener(new MomentsPublishPanel.OnClickPublishListener() {
            @Override
            public void onPublish(int which) {
                if (which == 1) {
                    MomentPostPublishActivity.launchFromMoment(getActivity(), mMomentsId);
                    UmengStatistics.addStatisticEvent(3021005, 1L);
                } else if (which == 2) {
                    ArticlePublishActivity.launchFromMoment(getActivity(), mMomentsId);
                    UmengStatistics.addStatisticEvent(3021005, 2L);
                }
            }

            @Override
            public void onCancel() {
                UmengStatistics.addStatisticEvent(3021005, 3L);
            }
        });

        mTopStickLayout = findViewById(R.id.top_stick_layout);
        mTopStickIcon = (FrescoImageView) findViewById(R.id.top_stick_icon);
        mTopStickName = (TextView) findViewById(R.id.top_stick_name);
        mTopStickJoinBtn = (CornersTextView) findViewById(R.id.top_stick_join_btn);

        // Visitors are stopped before joinMoments. That method itself decides between joining and
        // quitting from the current joined flag.
        mTopStickJoinBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) return;
                joinMoments();
            }
        });

        mPublicLayout = (LinearLayout) findViewById(R.id.publish_layout);
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Publishing needs a detail bean (loaded or seeded) and must pass the visitor and
                // avatar checks. The panel is shown only if it is hidden.
                if (mMomentDetailBean == null) return;
                if (InterceptUtils.interceptVistor()) return;
                if (InterceptUtils.interceptAvatar()) return;
                if (!mMomentsPublishPanel.isShowing()) {
                    mMomentsPublishPanel.show();
                }
            }
        });

        mPostAdapter = new PostAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        // Divider is drawn only after info rows. The info model is the last model of each post, so
        // the dividers separate whole posts.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header view may not be bound yet, for example before the detail loads, so
                // there is no height to compare against.
                if (mPostAdapter == null || mPostAdapter.mHeadModel == null || mPostAdapter.mHeadModel.getHolder() == null) {
                    return;
                }

                // Example: with a top layout 400 px tall, a scroll offset of 450 px and a moment
                // the user has not joined, the bar is shown. Scrolling back to 300 px or joining
                // hides it again.
                int topViewHeight = mPostAdapter.mHeadModel.getHolder().topLayout.getHeight();

                // Show the sticky join bar once the head's top layout has scrolled out of view
                if (mMomentDetailBean != null && isShowStickLayout && mRecyclerView.computeVerticalScrollOffset() > topViewHeight) {
                    mTopStickLayout.setVisibility(View.VISIBLE);
                } else {
                    mTopStickLayout.setVisibility(View.GONE);
                }
            }
        });

        // Calculator watches the list's rows so video rows can start or stop as scrolling changes.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the detail and then the posts with isPrefetchCache false. The
        // loading item is not shown and no cache is read.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMomentsData(false);
            }
        });
    }

    /**
     * Builds the scroll callbacks and the paged loader that fetches posts. The adapter is attached
     * last, after the loader has installed its scroll listener on the same RecyclerView.
     */
    private void initPageLoader() {
        RecyclerView.OnScrollListener onScrollListener = ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // Pushes the publish bar 300 px down while scrolling; onScrollEnd animates it back
                // from 300 to 0.
                ObjectAnimator pushView = ObjectAnimator.ofFloat(mPublicLayout, "translationY", 0f, 300f);
                pushView.start();

                // The auto-play calculator hears about scroll state only when auto-play is
                // allowed, which the static check decides.
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.scrolling();
                }
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator pushView = ObjectAnimator.ofFloat(mPublicLayout, "translationY", 300f, 0f);
                pushView.start();

                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }

                // Once scrolling stops, visible rows that ask for a payload are rebound, so
                // deferred display work happens only on rows that stayed on screen.
                if (mPostAdapter != null) {
                    mPostAdapter.payLoadDisplayModel();
                }

            }
        }, null);

        // Pages hold 20 posts. The last argument is 5 on Wi-Fi and 2 otherwise, chosen once when
        // the loader is built.
        mPostsPageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView, onScrollListener,
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean isPrefetchCache, long offset, int pageIndex, int pageSize) {
                // Cancels the previous request and stores the new one, so only the latest page
                // request can deliver. The first page may read the cache; later pages always pass
                // false.
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(),
                        isPrefetchCache, mMomentsId, mCurrentType, mTagId, offset, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long offset, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(),
                        false, mMomentsId, mCurrentType, mTagId, offset, pageSize, listener);
                registController(mLastController);
            }
        };
        // The loader drives the pull-to-refresh view's state, and page results go to the delegate
        // listener built below.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getMomentsPostListListener());
        // Attached only after the loader exists, because the listener callbacks dereference
        // mPostsPageDataLoader.
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease, so handlers run only while
        // the page's views and adapter exist.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the initial load with cache prefetch only when the adapter holds no models and no
        // page is loading. Repeated checks therefore neither restart nor duplicate a load.
        if (!mPostAdapter.hasModels() && !mPostsPageDataLoader.isLoadingData()) {
            loadMomentsData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both outstanding requests are cancelled before unregistering, so late results or events
        // do not touch a released page. The loader and share panel are released only if they were
        // created.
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
        if (mRecyclerView != null) {
            // Detaching the adapter lets the list drop its view holders and its reference to the
            // adapter when the page is destroyed.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public String getActivityKey() {
        // launch compares this key with the requested moment id to reuse an open page.
        return String.valueOf(mMomentsId);
    }

    /**
     * Receives every post-list page. It decides between replacing and appending rows, whether more
     * pages exist, and which footer to show. It also fills a short first page by requesting the
     * next page straight away.
     */
    private Listener<GetMomentsPostListBean> getMomentsPostListListener() {
        return new Listener<GetMomentsPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
                // Each callback returns early once the activity is gone or the loader or adapter
                // is missing.
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (result != null && result.posts != null) {
                    // Cached results always replace the rows, since only first-page requests can
                    // ask for the cache.
                    mPostAdapter.addPostModel(result.posts, true);
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (result != null) {
                    if (result.posts != null) {
                        // First-page results replace existing rows and postBeans; later pages
                        // append to both.
                        mPostAdapter.addPostModel(result.posts, mPostsPageDataLoader.isLoadFirstData());
                    }
                    // Paging ends on an empty page or when the posts held reach the server total.
                    // Example: count 45 with 20 per page gives 20 and then 40 posts with more
                    // enabled; at 45 paging stops and the end footer shows. If nothing was ever
                    // added, the no-data item shows instead.
                    if (result.posts == null || result.posts.isEmpty()
                            || mPostAdapter.getPostsCount() >= result.count) {
                        mPostsPageDataLoader.setLoadMoreEnabled(false);
                        if (!mPostAdapter.hasItemModel()) {
                            mPostAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mPostAdapter.setupLoadEnd();
                        }
                    } else {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.setupLoadHasMore();

                        // A first page shorter than the page size is filled at once. Example: 8
                        // posts arrive but count is 45, so 8 < 20 and the next page is requested
                        // without waiting for a scroll.
                        if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getPostsCount() < mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // The 300 ms delay lets the list lay out the rows just bound, because both steps
                // only look at attached children.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Payload rebinding runs only after a first-page load; appended pages get
                        // theirs when scrolling ends.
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
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // With no post rows the failure item shows, with a retry text. With rows already
                // shown, only a toast appears and the list stays.
                if (!mPostAdapter.hasItemModel()) {
                    mPostAdapter.setupLoadFailure(exception.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Fetches the moment detail and, once it arrives, starts the first page of posts. The pending
     * post-list request is cancelled first, so an old page cannot land while the header is
     * refreshing.
     */
    private void loadMomentsData(final boolean isPrefetchCache) {
        cancelController(mLastController);
        registController(MomentsController.getInstance().getMomentsDetail(getLoginAccount(), isPrefetchCache, mMomentsId, new Listener<MomentDetailBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // The full loading item appears only on the initial prefetch load, not on
                // pull-to-refresh.
                if (isPrefetchCache) {
                    mPostAdapter.setupLoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, MomentDetailBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // Cached detail fills the header and sticky bar. Post loading is left to onNext,
                // so the posts are requested once.
                mMomentDetailBean = result;
                isShowStickLayout = !result.isJoin();

                mTopPostList = mMomentDetailBean.topPosts;
                mPostAdapter.setupHeadModel(result);
                refreshTopStickView();
            }

            @Override
            public void onNext(Controller controller, MomentDetailBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // Keeps the day's new-post count from the bean held before this result, and
                // joinMoments sends this count. Example: a cached bean with 7 followed by a
                // network bean with 3 stores 7. With no earlier bean the count becomes 0.
                int dayNewPostCount = 0;
                if (mMomentDetailBean != null) {
                    dayNewPostCount = mMomentDetailBean.dayNewPostCount;
                }
                mMomentDetailBean = result;
                isShowStickLayout = !result.isJoin();

                mMomentDetailBean.dayNewPostCount = dayNewPostCount;

                mTopPostList = mMomentDetailBean.topPosts;
                mPostAdapter.setupHeadModel(result);
                refreshTopStickView();
                // Posts load only after the header data exists, reusing this call's cache flag.
                mPostsPageDataLoader.loadFirstPageData(isPrefetchCache);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // With nothing to show in the header, the failure item appears with the error
                // detail, or the no-data text when the detail is empty. Its retry calls
                // loadMomentsData again.
                if (mMomentDetailBean == null) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mPostAdapter.setupLoadFailure(exception.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                    } else {
                        mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data), PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    // With header data already present, the error is only shown as a toast and the
                    // posts still load, without cache.
                    ToastUtils.show(getContext(), exception.getDetail());
                    mPostsPageDataLoader.loadFirstPageData(false);
                }
            }
        }));
    }

    /**
     * Epoxy adapter holding one header model, then several models per post. The loading and
     * load-more footers are supplied to the superclass at construction.
     */
    private class PostAdapter extends YCEpoxyAdapter {

        private MomentDetailHeadModel mHeadModel;

        /**
         * Posts currently shown, in list order. It is kept apart from the models because one post
         * spans two to four models, and paging compares this size with the server count.
         */
        private List<MomentPostBean> postBeans = new ArrayList<>();

        private PostAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    // Retry from the failure item reloads the detail as well, since the post list
                    // only starts after the detail arrives.
                    loadMomentsData(false);
                }
            }, new LoadMoreModel());
        }

        private void setupHeadModel(MomentDetailBean momentDetailBean) {
            // An existing header model is reconfigured and rebound, so the header is never added
            // twice.
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(momentDetailBean, mTagId);
                notifyModel(mHeadModel);
                return;
            }
            // Created once. Its callbacks read activity fields when they are called, so later
            // changes to mTopPostList, mTagId and isShowStickLayout take effect on the next bind.
            mHeadModel = new MomentDetailHeadModel(momentDetailBean, mTagId) {
                @Override
                public void onClickSwitchTag(int which, TagBean tagBean) {
                    if (tagBean != null) {
                        // A tag change clears posts and postBeans, reloads page one with cache,
                        // jumps to the top and records the moment and tag ids.
                        mTagId = tagBean.tagId;
                        mPostAdapter.clearAllItemModel();
                        mPostsPageDataLoader.loadFirstPageData(true);
                        mRecyclerView.scrollToPosition(0);
                        UmengStatistics.addStatisticEvent(38003001, mMomentsId, mTagId);
                    }
                }

                @Override
                public void setRefreshViewPullEnable(boolean enable) {
                    mPullToRefreshView.setPullEnable(!enable);
                }

                @Override
                public void onClickTopLayout() {
                    // Moment info page opens only once a detail bean exists to hand over.
                    if (mMomentDetailBean != null) {
                        MomentsInfoActivity.launch(getActivity(), mMomentDetailBean);
                    }
                }

                @Override
                public void onClickTopPost(MomentPostBean tagBean) {
                    if (tagBean != null) {
                        UmengStatistics.addStatisticEvent(3021006);
                        // openType 1 opens the in-app web view with the URL and content, 2 runs
                        // the URL as an app command, and 3 opens it externally. Any other value
                        // opens the post detail by id.
                        if (tagBean.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), tagBean.redirectUrl, tagBean.content);
                        } else if (tagBean.openType == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(tagBean.redirectUrl);
                        } else if (tagBean.openType == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), tagBean.redirectUrl);
                        } else {
                            MomentsPostDetailActivity.launch(getActivity(), tagBean.id);
                        }
                    }
                }

                @Override
                public void onClickJoinButton() {
                    joinMoments();
                }

                @Override
                public void onClickAdView(AdBean item) {
                    if (item != null) {
                        // Banner clicks are recorded with their place and id. They use the same
                        // openType dispatch as top posts, except that any other value does
                        // nothing.
                        Map<String, Object> values = new ArrayMap<>();
                        values.put("place", item.placeType);
                        values.put("bannerId", item.id);
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", values));
                        if (item.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), item.redirectUrl, item.content);
                        } else if (item.openType == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(item.redirectUrl);
                        } else if (item.openType == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), item.redirectUrl);
                        }
                    }
                }

                @Override
                public List<MomentPostBean> getTopMomentsPost() {
                    return mTopPostList;
                }

                @Override
                public boolean isShowJoinBtn() {
                    // Follows the joined state, so the header's join button disappears as soon as
                    // the join event arrives.
                    return isShowStickLayout;
                }
            };

            addHeaderModel(mHeadModel);
        }

        /**
         * Turns each post into a title model, zero or one media model, a vote model when the post
         * has a selected tool, and an info model. Example: an image post with a vote gives 4
         * models; a text-only post without a vote gives 2. An empty or null input changes nothing.
         */
        private void addPostModel(List<MomentPostBean> momentsBeans, boolean isReset) {
            if (momentsBeans == null || momentsBeans.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> momentModels = new ArrayList<>();
            for (int i = 0; i < momentsBeans.size(); i++) {
                MomentPostBean item = momentsBeans.get(i);

                momentModels.add(getTitleModel(item));
                momentModels.addAll(getMediaModel(item));

                if (item.getSelectedToolBean() != null) {
                    momentModels.add(getVoteModel(item));
                }

                momentModels.add(getInfoModel(item));
            }

            // Replacing and appending update postBeans together with the models, so getPostsCount
            // keeps matching the posts shown.
            if (isReset) {
                postBeans.clear();
                postBeans.addAll(momentsBeans);
                replaceItemModels(momentModels);
            } else {
                postBeans.addAll(momentsBeans);
                addItemModels(momentModels);
            }
        }

        private MomentPostTitleModel getTitleModel(final MomentPostBean postBean) {
            return new MomentPostTitleModel(postBean) {
                @Override
                public void onClickUser() {
                    if (postBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), postBean.user.uid, postBean.user);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean model) {
                    if (model != null) {
                        TopicDetailActivity.launch(getActivity(), model.id);
                    }
                }

                @Override
                public void onClickContent(MomentPostBean postBean) {
                    if (postBean != null) {
                        // Same openType dispatch as the header's top posts: 1, 2 and 3 follow the
                        // redirect URL, and anything else opens the post detail.
                        if (postBean.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), postBean.redirectUrl, postBean.content);
                        } else if (postBean.openType == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(postBean.redirectUrl);
                        } else if (postBean.openType == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), postBean.redirectUrl);
                        } else {
                            MomentsPostDetailActivity.launch(getActivity(), postBean.id);
                        }
                    }
                }

                @Override
                public boolean isSortReplyTime() {
                    // Only category 2 returns false here; categories 0 and 1 return true.
                    return mCurrentType != 2;
                }

                @Override
                public boolean isShowTime() {
                    return true;
                }

                @Override
                public boolean isShowContent() {
                    // Article posts show their text inside ArticleModel, so the title row hides it
                    // for them.
                    return postBean.getArticleBean() == null;
                }

            };
        }

        /**
         * Picks at most one media model per post. An article wins over video, video wins over
         * images, and images need both isImage and hasImage. Otherwise the list is empty.
         */
        private List<EpoxyModel<?>> getMediaModel(final MomentPostBean postBean) {
            List<EpoxyModel<?>> modelList = new ArrayList<>();
            if (postBean.getArticleBean() != null) {
                modelList.add(new ArticleModel(postBean, ArticleModel.getLayoutId(false)) {
                    @Override
                    public void onClickContent(DynamicBean data) {
                        MomentsPostDetailActivity.launch(getActivity(), data.getId());
                    }

                    // These like buttons only ever like. A tap on an already liked post returns
                    // true without sending any request.
                    @Override
                    public boolean onClickLike(DynamicBean data) {
                        if (!data.isLiked()) {
                            return clickLike(data);
                        }
                        return true;
                    }
                });
            } else if (postBean.isVideo()) {
                modelList.add(new DynamicSampleVideoModel(getActivity(), postBean,
                        false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        // Content taps act only when the media's dynamicType is 2; then they use
                        // the same openType dispatch.
                        if (mediaBean != null && mediaBean.getDynamicType() == 2) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean postBean) {
                        if (!postBean.isLiked()) {
                            return clickLike(postBean);
                        }
                        return true;
                    }
                });
            } else if (postBean.isImage() && postBean.hasImage()) {
                modelList.add(new DynamicMultiImageModel(postBean,
                        DynamicMultiImageModel.getDynamicListLayoutId(postBean.getImageCount())) {
                    @Override
                    public void onClickImage(MediaBean bean, int position) {
                        // Opens the viewer at the tapped position and watermarks it with the
                        // poster's nickname.
                        if (bean.isImage() && bean.hasImage()) {
                            ShowImagesActivity.launchToPositionWithWatermark(getActivity(), bean.getImageUrls(), position, bean.getUser().nickName);
                        }
                    }

                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        if (mediaBean != null && mediaBean.getDynamicType() == 2) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean postBean) {
                        if (!postBean.isLiked()) {
                            return clickLike(postBean);
                        }
                        return true;
                    }
                });
            }

            return modelList;
        }

        /**
         * Footer row with like, review, delete and circle actions for one post. It is also the
         * model that the like and review-count updates look for.
         */
        private MomentPostInfoModel getInfoModel(final MomentPostBean postBean) {
            return new MomentPostInfoModel(postBean, false, false) {

                @Override
                public void onClickLike() {
                    // Unlike the media models, this goes straight to clickLike, which likes or
                    // unlikes depending on the current state.
                    clickLike(postBean);
                }

                @Override
                public void onClickReview() {
                    // Posts with openType 1 to 3 carry their own redirect, so review and content
                    // taps on the info row do nothing for them.
                    if (postBean.getOpenType() == 1 || postBean.getOpenType() == 2 || postBean.getOpenType() == 3)
                        return;
                    MomentsPostDetailActivity.launchToCommentPosition(getActivity(), postBean.id);
                }

                @Override
                public void onClickContent() {
                    if (postBean.getOpenType() == 1 || postBean.getOpenType() == 2 || postBean.getOpenType() == 3)
                        return;
                    MomentsPostDetailActivity.launch(getActivity(), postBean.id);
                }

                @Override
                public boolean isShowDeleteBtn() {
                    // The delete button is shown on every post here; the dialog asks the user to
                    // confirm.
                    return true;
                }

                @Override
                public void onClickDelete() {
                    showDeletePostDialog(postBean);
                }

                @Override
                public void onClickCircle() {
                }
            };
        }

        private PostVoteModel getVoteModel(final MomentPostBean postBean) {
            return new PostVoteModel(postBean) {
                @Override
                public void onClickContent(int dynamicSubType, long dynamicSubId) {
                    // Only subtype 1 is handled: it opens the topic page with the given id after
                    // recording a statistics event.
                    if (dynamicSubType == 1) {
                        UmengStatistics.addStatisticEvent(39003008, dynamicSubId);
                        TopicDetailActivity.launch(getActivity(), dynamicSubId);
                    }
                }
            };
        }

        /**
         * Counts posts, not models, because the server's count is a number of posts.
         */
        private int getPostsCount() {
            return postBeans.size();
        }

        @Override
        public void clearAllItemModel() {
            // postBeans is cleared along with the models, so the count starts from zero for the
            // next first page.
            super.clearAllItemModel();
            postBeans.clear();
        }

        /**
         * Walks only attached child views and rebinds those whose model asks for a payload.
         * Passing an empty string as payload makes Epoxy do a partial bind instead of a full
         * rebind.
         */
        private void payLoadDisplayModel() {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View mChildView = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder mChildViewHolder = mRecyclerView.getChildViewHolder(mChildView);
                if (mChildViewHolder != null && mChildViewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel epoxyModel = ((EpoxyViewHolder) mChildViewHolder).getModel();
                    if (epoxyModel != null && epoxyModel instanceof IYCModel && ((IYCModel) epoxyModel).needPayload()) {
                        notifyModel(epoxyModel, "");
                    }
                }
            }
        }

        /**
         * Removes every model whose data has the post id, since title, media, vote and info models
         * share one post. The moment's post count drops by one at most, however many models went,
         * and never below zero.
         */
        private void removePost(long postId) {
            List<EpoxyModel<?>> list = getItemModels();
            boolean removed = false;
            for (int i = 0; i < list.size(); i++) {
                EpoxyModel epoxyModel = list.get(i);
                if (epoxyModel != null && epoxyModel instanceof IYCModel) {
                    MomentPostBean data = (MomentPostBean) ((IYCModel) epoxyModel).getData();
                    if (data.id == postId) {
                        removed = true;
                        removeModel(epoxyModel);
                    }
                }
            }
            if (removed) {
                mMomentDetailBean.postCount = Math.max(0, mMomentDetailBean.postCount - 1);
            }
        }

        /**
         * Searches attached rows for the post's info model and stops at the first match. Deleting
         * subtracts count and clamps at zero: 3 reviews minus 5 gives 0. Adding always increments
         * by one and ignores count.
         */
        private void updateInfoModelReviewCount(long postId, boolean isDelete, int count) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View mChildView = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder mChildViewHolder = mRecyclerView.getChildViewHolder(mChildView);
                if (mChildViewHolder != null && mChildViewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel epoxyModel = ((EpoxyViewHolder) mChildViewHolder).getModel();
                    if (epoxyModel != null && epoxyModel instanceof MomentPostInfoModel) {
                        MomentPostInfoModel postInfoModel = (MomentPostInfoModel) epoxyModel;
                        if (postInfoModel.getData() != null && postInfoModel.getData().id == postId) {
                            if (isDelete) {
                                postInfoModel.getData().reviewCount = Math.max(0, postInfoModel.getData().reviewCount - count);
                            } else {
                                postInfoModel.getData().reviewCount++;
                            }
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Updates the visible info row in place. Liking sets isLike to 1 and increments likeNum;
         * unliking sets 0 and decrements, never going below zero.
         */
        private void updateInfoModelLikeState(long postId, boolean isLike) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View mChildView = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder mChildViewHolder = mRecyclerView.getChildViewHolder(mChildView);
                if (mChildViewHolder != null && mChildViewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel epoxyModel = ((EpoxyViewHolder) mChildViewHolder).getModel();
                    if (epoxyModel != null && epoxyModel instanceof MomentPostInfoModel) {
                        MomentPostBean momentPost = ((MomentPostInfoModel) epoxyModel).getData();
                        if (momentPost != null && momentPost.id == postId) {
                            if (isLike) {
                                momentPost.isLike = 1;
                                momentPost.likeNum++;
                            } else {
                                momentPost.isLike = 0;
                                momentPost.likeNum = Math.max(0, momentPost.likeNum - 1);
                            }
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Requires setupHeadModel to have created mHeadModel; only the tag selection is refreshed
         * here.
         */
        private void notifyHeadModel() {
            mHeadModel.setup(mTagId);
            notifyModel(mHeadModel);
        }
    }

    /**
     * Acts only when the event's moment matches this page. It hides the sticky bar, marks the bean
     * as joined, adds one member, rebuilds the header and greys the sticky join button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (isDestroyedActivity()) return;

        if (mPostAdapter == null || mMomentDetailBean == null || mMomentDetailBean.circle == null)
            return;
        if (mMomentDetailBean.circle.id != event.moments.id) {
            return;
        }

        isShowStickLayout = false;
        mMomentDetailBean.setJoin(true);
        mTopStickLayout.setVisibility(View.GONE);
        mMomentDetailBean.memberCount = mMomentDetailBean.memberCount + 1;
        mPostAdapter.setupHeadModel(mMomentDetailBean);
        mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_cccccc_transparent_bg);
    }

    /**
     * Mirror of the join handler. The member count is clamped at zero and the sticky button goes
     * back to its join appearance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity()) return;

        if (mPostAdapter == null || mMomentDetailBean == null || mMomentDetailBean.circle == null)
            return;
        if (mMomentDetailBean.circle.id != event.momentsId) {
            return;
        }

        isShowStickLayout = true;
        mMomentDetailBean.setJoin(false);
        mMomentDetailBean.memberCount = mMomentDetailBean.memberCount - 1;
        if (mMomentDetailBean.memberCount < 0) {
            mMomentDetailBean.memberCount = 0;
        }
        mPostAdapter.setupHeadModel(mMomentDetailBean);
        mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300), R.color.vi, R.drawable.corners_stroke_cccccc_transparent_bg);
    }

    /**
     * A new post in this moment reloads the first page without cache, so the post appears at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity()) return;

        if (mPostAdapter == null || mMomentDetailBean == null || mMomentDetailBean.circle == null)
            return;
        if (mMomentDetailBean.circle.id != event.momentsId) {
            return;
        }

        if (mPostsPageDataLoader != null) {
            mPostsPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Handles only events whose dynamicType is 2. A matching top post is removed first and the
     * header is rebuilt once; the post is then also removed from the feed rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (isDestroyedActivity()) return;

        if (mPostAdapter == null || mMomentDetailBean == null || mMomentDetailBean.circle == null)
            return;
        if (event.dynamicType != 2) {
            return;
        }

        if (mTopPostList != null) {
            Iterator<MomentPostBean> iterator = mTopPostList.iterator();
            while (iterator.hasNext()) {
                MomentPostBean momentPostBean = iterator.next();
                if (momentPostBean != null && momentPostBean.id == event.targetId) {
                    iterator.remove();
                    mPostAdapter.setupHeadModel(mMomentDetailBean);
                    break;
                }
            }
        }

        mPostAdapter.removePost(event.targetId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        // Unlike the join and delete handlers, this does not check the moment id; any visible info
        // row with the target id is updated.
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        // A new reply adds one to the post's review count.
        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, false, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        // A new review adds one to the post's review count.
        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, false, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        // A deleted review subtracts event.count, clamped at zero inside the adapter.
        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, true, event.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        // A deleted reply subtracts exactly one.
        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, true, 1);
    }


    /**
     * Sends a join or a quit depending on the current flag, together with the circle and the day's
     * new-post count. The listeners only show errors. In this class the joined state changes only
     * in the join and quit event handlers and when a new detail bean replaces the old one.
     */
    private void joinMoments() {
        if (mMomentDetailBean == null) {
            return;
        }

        if (!mMomentDetailBean.isJoin()) {
            registController(MomentsController.getInstance().joinMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }));
        } else {
            registController(MomentsController.getInstance().quitMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }));
        }
    }

    /**
     * Syncs the sticky bar with the current bean. The icon and name update only when circle is
     * present, and the button shows either the joined (grey) or the join appearance.
     */
    private void refreshTopStickView() {
        if (mMomentDetailBean == null)
            return;

        if (mMomentDetailBean.circle != null) {
            mTopStickIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentDetailBean.circle.icon)));
            mTopStickName.setText(mMomentDetailBean.circle.circleName);
        }

        if (mMomentDetailBean.isJoin()) {
            mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_cccccc_transparent_bg);
        } else {
            mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300), R.color.vi, R.drawable.corners_stroke_cccccc_transparent_bg);
        }
    }

    /**
     * Toggles the category menu; a second tap while it shows just dismisses it. The arrow turns to
     * 180 degrees on open and back on dismiss. The entry for mCurrentType is highlighted in the
     * accent colour and the others are grey.
     */
    private void showPopWindow() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
            return;
        }

        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0, 180);
        bounceAnimator.setDuration(150);
        bounceAnimator.start();

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
        droppyBuilder.triggerOnAnchorClick(false);
        droppyBuilder
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), mCurrentType == 0 ? "#6da1d7" : "#666666", 16))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_recommend), mCurrentType == 1 ? "#6da1d7" : "#666666", 16))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_new), mCurrentType == 2 ? "#6da1d7" : "#666666", 16))
        ;

        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Ids follow the menu order 0, 1 and 2. Picking the current category does nothing.
                // Otherwise the title, rows and postBeans are reset, page one reloads with cache,
                // the list jumps to the top, and the choice is recorded as 1 to 3.
                if (id == 0) {
                    if (mCurrentType != 0) {
                        mCurrentType = 0;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                        mPostAdapter.clearAllItemModel();
                        mPostsPageDataLoader.loadFirstPageData(true);
                        mRecyclerView.scrollToPosition(0);
                        UmengStatistics.addStatisticEvent(3021003, 1L);
                    }
                } else if (id == 1) {
                    if (mCurrentType != 1) {
                        mCurrentType = 1;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_recommend));
                        mPostAdapter.clearAllItemModel();
                        mPostsPageDataLoader.loadFirstPageData(true);
                        mRecyclerView.scrollToPosition(0);
                        UmengStatistics.addStatisticEvent(3021003, 2L);
                    }
                } else if (id == 2) {
                    if (mCurrentType != 2) {
                        mCurrentType = 2;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_new));
                        mPostAdapter.clearAllItemModel();
                        mPostsPageDataLoader.loadFirstPageData(true);
                        mRecyclerView.scrollToPosition(0);
                        UmengStatistics.addStatisticEvent(3021003, 3L);
                    }
                }
            }
        });

        mDroppyMenuPopup = droppyBuilder.build();
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180, 0);
                bounceAnimator.setDuration(150);
                bounceAnimator.start();
            }

        });

        // The menu is 123 dp wide, and the sixth show argument is -(width + arrow width) / 2.
        // Example: 369 px plus a 48 px arrow gives -417 / 2 = -208 with integer division.
        int width = ScreenUtils.dp2px(getContext(), 123);

        ViewGroup view = (ViewGroup) mDroppyMenuPopup.getMenuView();
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundResource(R.drawable.middle_popup_bg);

        mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0,
                -(width + mTitleRightImageView.getMeasuredWidth()) / 2, 0);
    }

    /**
     * Tag 0 and the current tag are ignored. Otherwise the header's tag selection is updated
     * before the rows are cleared and page one reloads with cache.
     */
    private void switchTag(int tagId) {
        if (mTagId == tagId || tagId == 0)
            return;

        mTagId = tagId;
        mPostAdapter.notifyHeadModel();
        mPostAdapter.clearAllItemModel();
        mRecyclerView.scrollToPosition(0);
        mPostsPageDataLoader.loadFirstPageData(true);
    }

    /**
     * Returns false when the bean is null or the visitor or avatar check blocks; otherwise true
     * once a request is sent. It likes or unlikes depending on isLiked, with no listener attached,
     * after cancelling any earlier like request.
     */
    private boolean clickLike(MediaBean bean) {
        if (bean == null) {
            return false;
        }
        if (InterceptUtils.interceptVistor()) return false;

        if (InterceptUtils.interceptAvatar()) return false;

        cancelController(mLastLikeController);
        if (bean.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), bean.getId(), bean.getDynamicType(), null);
            registController(mLastLikeController);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), bean.getId(), bean.getDynamicType(), null);
            registController(mLastLikeController);
        }
        return true;
    }

    /**
     * Needs a loaded circle. The builder is created once and reused, refilled with the circle's
     * name, description and icon on every call.
     */
    private void share() {
        if (mMomentDetailBean == null || mMomentDetailBean.circle == null)
            return;

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        String title = mMomentDetailBean.circle.circleName;
        String content = mMomentDetailBean.circle.content;
        String drawable = mMomentDetailBean.circle.icon;

        // Each share target gets its own share URL built from the circle id and a distinct source
        // constant. Most targets frame the title in 【】, and some join it with the content into a
        // single text.
        mThirdShareBuilder.setDravidorParams("【" + title + "】", content, drawable, WebUrlConfig
                .getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getMomentInfoLink(mMomentDetailBean.circle.id));
        mThirdShareBuilder.setWeiboParams("【" + title + "】" + content, WebUrlConfig
                .getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WEIBO), drawable);

        mThirdShareBuilder.setQQParams("【" + title + "】", content, drawable,
                WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(title, content, drawable,
                WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams("【" + title + "】", content, drawable,
                WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams("【" + title + "】", content, drawable,
                WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams("【" + title + "】" + content, WebUrlConfig
                .getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_FACEBOOK), drawable);


        // Share type 2 with the circle id as target; a completed share and a failed share are
        // recorded under the same event with the target page.
        mThirdShareBuilder.setType(2);

        mThirdShareBuilder.setTargetId(mMomentDetailBean.circle.id);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int targetPage) {
                UmengStatistics.addStatisticEvent(37003002, mMomentsId, targetPage);
            }

            @Override
            public void onShareError(int targetPage) {
                UmengStatistics.addStatisticEvent(37003002, mMomentsId, targetPage);
            }
        });
    }

    /**
     * Two-button confirm dialog. Confirming sends the delete request with the post's topics and no
     * listener and records value 1. The other button records value 2.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title),
                PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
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
     * Back closes the publish panel first, then the category menu, and only then leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (mMomentsPublishPanel != null && mMomentsPublishPanel.isShowing()) {
            mMomentsPublishPanel.hide();
        } else {
            if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
                mDroppyMenuPopup.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

}
