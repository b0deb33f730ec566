/*
 * Shows one mate listing: a header with the listing's details, and below it a paged list of
 * reviews that the user can read, reply to, copy or delete. The listing detail is loaded first
 * through initData, and its first result starts the first review page through mPageDataLoader; the
 * shared fields mGetMateDetailBean and mReviewNum feed the header item. The comment input bar and
 * the bottom message bar take turns on screen, and each open of the input bar installs a
 * CustomCommentInputBarChangeListener that fixes whether the text is posted as a new review or as
 * a reply. EventBus events keep the list, review count and user data in step with other screens.
 */
package callara.client.android.petstar.ui.services.mate;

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
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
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
import callara.client.android.petstar.ui.services.mate.adapteritem.MateDetailHeadItem;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateReviewItem;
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

/**
 * 找对象详情
 */
public class MateDetailActivity extends PetstarActivity{
    /**
     * Intent extra key for the listing id; onSafeCreate finishes the activity when the value read
     * back is zero or negative.
     */
    private final static String MATE_ID = "mate_id";

    /**
     * Each controller field holds the last request of one kind so it can be cancelled before a new
     * one starts and again in onSafeRelease.
     */
    private Controller mLastGetReviewListController;
    private Controller mLastGetMateDetailController;
    private Controller mLastReviewController;
    private Controller mLastCollectContreller;
    private Controller mLastDeleteController;

    private PullToRefreshView mPullToRefreshView;
    private MateDetailHeadItem mMateDetailHeadItem;
    private RecyclerView mRecyclerView;
    private MateCommentsListAdapter mRecyclerAdapter;
    /**
     * Pixel height of 48dp, used as bottom list padding while the message bar is visible.
     */
    private int mDp_48;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Author of the review to reply to when opened through launchToCommentUser; it is cleared once
     * the reply input has been set up, so that setup runs once.
     */
    private UserBean mCommentUserBean;
    /**
     * Review id to reply to; it stays -1 when the launching intent did not carry one.
     */
    private long mJumpReviewId;

    // 上拉加载下一页的View
    private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;

    private LinearLayout mBottomLayout;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Total review count from the server, adjusted locally when reviews are posted or deleted; the
     * header reads it through getReviewCount.
     */
    private int mReviewNum;
    private long mMateId;
    /**
     * Stays null until the listing detail has loaded, and many handlers return early while it is
     * null.
     */
    private GetMateDetailBean mGetMateDetailBean;

    /**
     * 跳转至该Activity
     *
     * @param activity activity
     */
    public static void launch(Activity activity, long mateId) {
        // A null activity makes this a no-op.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra(MATE_ID, mateId));
        }
    }

    /**
     * 跳转至该Activity并回复指定评论的用户
     */
    public static void launchToCommentUser(Activity activity, long mateId, UserBean commentUser, long reviewId) {
        // Puts the listing id, the reviewer and the review id into the intent; onSafeCreate acts
        // on the reply extras only when both the user and a positive review id are present.
        if (activity != null) {
            activity.startActivity(
                    new Intent(activity, MateDetailActivity.class)
                            .putExtra(MATE_ID, mateId)
                            .putExtra("commentUser", commentUser)
                            .putExtra("reviewId", reviewId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra reads as 0, so a listing id that is absent or not positive closes the
        // screen before any view is built.
        mMateId = getIntent().getLongExtra(MATE_ID, 0);
        if (mMateId <= 0) {
            finish();
            return;
        }

        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");

        setContentView(R.layout.activity_mate_detail);
        initTitleBar();
        initView();

        // The loader needs mRecyclerView and mPullToRefreshView from initView, so it has to be set
        // up after initView.
        initPageLoader();

        // The delayed task opens the keyboard with the listener installed in initView, which posts
        // a plain review; onComplete later swaps in the reply listener once the target review is
        // found in the first page.
        if (mCommentUserBean != null && mJumpReviewId > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mCommentInputBar != null) {
                        mCommentInputBar.showInputKeyBoard();
                        hideBottonLayout();
                    }
                }
            }, 300);
        }
    }

    /**
     * The scroll listener slides the bottom bar 300 pixels down while the list scrolls and back to
     * 0 when scrolling ends; the last constructor argument is 5 on Wi-Fi and 2 otherwise.
     */
    private void initPageLoader() {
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
            protected void onLoadFirstPageData(Listener<AdoptMateReviewListBean> listener, boolean isCache, long dateTime, int pageType, int pageSize) {
                // Cancelling the previous list request keeps only one page request in flight, so a
                // late reply from an older request cannot land in the adapter.
                cancelController(mLastGetReviewListController);
                mLastGetReviewListController = registController(
                        AdoptMateController.getInstance().getMateReviewList(
                                getLoginAccount(),
                                isCache,
                                mMateId,
                                dateTime,
                                pageSize,
                                listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<AdoptMateReviewListBean> listener, long dateTime, int pageType, int pageSize) {
                // Later pages always pass false for the cache flag, so only the first page can be
                // served from cache.
                cancelController(mLastGetReviewListController);
                mLastGetReviewListController = registController(
                        AdoptMateController.getInstance().getMateReviewList(
                                getLoginAccount(),
                                false,
                                mMateId,
                                dateTime,
                                pageSize,
                                listener));
            }
        };

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);// 设置关联下拉刷新
        mPageDataLoader.setDepositLoadingView(loadingView);// 设置内容区没数据时的事件传递
        mPageDataLoader.setDelegateLoadListener(getListener());// 监听控制器加载数据的事件

        // The adapter starts with no data and is filled by the loader listener from getListener.
        mRecyclerAdapter = new MateCommentsListAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private Listener<AdoptMateReviewListBean> getListener() {
        return new Listener<AdoptMateReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, AdoptMateReviewListBean result) {
                super.onCacheComplete(controller, result);
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    mRecyclerAdapter.replaceDatas(result.reviews);
                }

                mReviewNum = result.count;

                mMateDetailHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, AdoptMateReviewListBean result) {
                super.onNext(controller, result);

                // An empty page leaves the adapter unchanged, but the count, header and bottom bar
                // are still refreshed below.
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {// 如果是第一页，覆盖掉原数据
                        mRecyclerAdapter.replaceDatas(result.reviews);

                    } else {// 如果是不是第一页，需要加载更多
                        mRecyclerAdapter.addDatas(result.reviews);

                    }
                }

                mReviewNum = result.count;
                mMateDetailHeadItem.onUpdateViews();

                setButtonLayoutVisible();

                // 记录是否有更多数据,注意一定要放在填充数据的下面
                if (result.reviews != null && !result.reviews.isEmpty() && mRecyclerAdapter.getDataCount() < result.count) {// 还有更多数据
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);

                        mRecyclerAdapter.updateFooter();// 刷新footer
                    }

                    // 返回数据小于一页，自动加载第二页
                    if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {// 没有更多数据
                    if (mPageDataLoader.isLoadMoreEnabled()) {// 关闭加载更多
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();// 刷新footer
                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);

                // Returns when the activity context is gone, so nothing touches the UI after
                // teardown.
                if (getContext() == null) {
                    return;
                }

                // Runs only after a first page, only while a reply target is pending, and only
                // when that target is not the logged-in user.
                if (mPageDataLoader.isLoadFirstData() && mCommentUserBean != null && mCommentUserBean.uid != getLoginAccount().getUid()) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    AdoptMateReviewBean adoptMateReviewBean = null;
                    int currentIndex = -1;
                    // Searches the loaded data for the review to reply to; if it is not in the
                    // first page, the pending reply stays set and is tried again after the next
                    // first-page load, for example a pull to refresh.
                    for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
                        AdoptMateReviewBean reviewBean = mRecyclerAdapter.getData().get(i);
                        if (reviewBean.reviewId == mJumpReviewId) {
                            adoptMateReviewBean = reviewBean;
                            currentIndex = i;
                            break;
                        }
                    }

                    if (adoptMateReviewBean != null) {
                        // The header sits at adapter position 0, so data index i is shown at
                        // position i + 1; a review at index 3 makes the input bar scroll to
                        // position 4 when it opens.
                        mCommentInputBar.init(
                                new CustomCommentInputBarChangeListener(adoptMateReviewBean, currentIndex >= 0 ? currentIndex + 1 : currentIndex),
                                String.format(PetStringUtil.getString(R.string.receive_format), mCommentUserBean.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentUserBean = null;
                        hideBottonLayout();
                    }


                }

            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                if (getContext() == null) {
                    return;
                }

                // Errors while loading reviews only show a toast; the loader's own views handle
                // the failed state.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        };
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row animations are turned off so that replacing, appending and removing reviews redraws
        // rows directly.
        mRecyclerView.setItemAnimator(null);// 屏蔽动画

        mDp_48 = ScreenUtils.dp2px(getContext(), 48);

        // The header item reads its data from this activity through getReviewCount and
        // getMateDetailBean, and sends collect, comment, share and profile clicks back here.
        mMateDetailHeadItem = new MateDetailHeadItem(getActivity(), mRecyclerView) {
            @Override
            public int getReviewCount() {
                return mReviewNum;
            }

            @Override
            public void onCollect() {

                // Visitors are stopped before anything is sent; the collect request itself is made
                // by setCollected.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }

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

                // Commenting from the header always installs a fresh plain-review listener, which
                // drops any reply target the input bar held.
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
                // Nothing happens until the listing detail has loaded, because the pet and author
                // come from it.
                if (mGetMateDetailBean != null) {
                    MateDetailBean mateInfo = mGetMateDetailBean.mateInfo;
                    PetSpaceActivity.launch(getActivity(), mateInfo.pet.id, mateInfo.user.uid, mateInfo.user);
                }

            }

            @Override
            public void onClickPublishUser() {
                if (mGetMateDetailBean != null) {
                    MateDetailBean mateInfo = mGetMateDetailBean.mateInfo;
                    UserSpaceActivity.launch(getActivity(), mateInfo.user.uid, mateInfo.user);
                }

            }

            @Override
            public GetMateDetailBean getMateDetailBean() {
                return mGetMateDetailBean;
            }

            @Override
            public Activity getActivity() {
                return MateDetailActivity.this;
            }
        };

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The input bar starts hidden and is only shown by hideBottonLayout; it gets a default
        // plain-review listener here so the keyboard can open before any reply target is known.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        // Asks the input bar's parent not to intercept its touch events.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        // The mask behind the open input bar takes every touch and closes the input instead, so
        // rows under it cannot be tapped while typing.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();

                return true;
            }
        });

        mBottomLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                if (InterceptUtils.interceptVistor()) {
                    return;
                }

                UmengStatistics.addStatisticEvent(14038);

                // Opens a message screen with the listing's author, or shows a toast when the
                // detail has not loaded yet.
                if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null) {
                    UserMessageActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.user);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                }

            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads with the cache flag off, which also forces a fresh
                // first review page in initData.
                initData(false);
            }
        });
    }

    private void setButtonLayoutVisible() {
        // Nothing changes until the detail is loaded, because ownership comes from the listing's
        // author.
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        // Other users see the message bar and the list keeps 48dp of bottom padding for it; the
        // author of the listing sees no bar and no padding.
        if (mGetMateDetailBean.mateInfo.user.uid != getLoginAccount().getUid()) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setPadding(0, 0, 0, mDp_48);
        } else {
            mBottomLayout.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Swaps the message bar for the input bar and removes the padding that was kept for the bar.
     */
    private void hideBottonLayout() {
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // eventbus注册
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        UmengStatistics.addStatisticEvent(36011013);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMateDetailHeadItem != null) {
            // The header's pager scrolls only while the activity is resumed; onSafePause stops it.
            mMateDetailHeadItem.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMateDetailHeadItem != null) {
            mMateDetailHeadItem.stopViewpagerScroll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // 没有成功
        if (null == mGetMateDetailBean) {
            initData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the outstanding requests, unregisters from the event bus and releases the share
        // panel and loader, so no callback reaches the torn-down screen.
        cancelController(mLastGetMateDetailController);
        cancelController(mLastGetReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    /**
     * The detail request always passes true for its cache argument; isCache only decides how the
     * review list is loaded and whether onNext forces a fresh first page.
     */
    private void initData(final boolean isCache) {
        cancelController(mLastGetMateDetailController);
        mLastGetMateDetailController = registController(AdoptMateController.getInstance()
                .getMateDetail(getLoginAccount(), true, mMateId, new Listener<GetMateDetailBean>() {
                    // Makes sure the cached detail starts the first review page only once for this
                    // request.
                    boolean mIsGetMateReviewList;

                    @Override
                    public void onCacheComplete(Controller controller, GetMateDetailBean result) {
                        super.onCacheComplete(controller, result);

                        mGetMateDetailBean = result;

                        // A cached detail is enough to decide about the bottom bar and to start
                        // loading reviews.
                        setButtonLayoutVisible();

                        mMateDetailHeadItem.onUpdateViews();

                        if (!mIsGetMateReviewList) {
                            mPageDataLoader.loadFirstPageData(isCache);
                            mIsGetMateReviewList = true;
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // Without cached detail the loader shows its loading view until the
                        // network result or an error arrives.
                        mPageDataLoader.setUILoading();
                    }

                    @Override
                    public void onNext(Controller controller, GetMateDetailBean result) {
                        super.onNext(controller, result);

                        mGetMateDetailBean = result;

                        mMateDetailHeadItem.onUpdateViews();

                        // The network result starts the first review page if the cache did not
                        // already, and always does so on a refresh, where isCache is false.
                        if (!mIsGetMateReviewList || !isCache) {
                            mPageDataLoader.loadFirstPageData(isCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        super.onError(controller, exception);
                        // A failed request always ends any running pull to refresh.
                        mPullToRefreshView.setRefreshFail();
                        // Error code 6440 shows the server message and closes the screen.
                        if (exception.getCode() == 6440) {
                            ToastUtils.show(getContext(), exception.getDetail());
                            finish();
                        } else if (mGetMateDetailBean == null) {// 只有为第一次加载出错的时候,才显示错误的UI界面
                            // The retry on the failure view calls initData again with the same
                            // cache flag.
                            mPageDataLoader.setUILoadFail(exception.getDetail(), new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    initData(isCache);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }
                }));
    }

    /**
     * The collect state is switched in the UI at once, and the request is then sent with the
     * constant 3 and the listing id; if the request fails, the state is switched back and the
     * header redrawn. Only the caller in the header reaches this method, and it has already
     * blocked visitors.
     */
    private void setCollected() {
        // Cancelling first keeps at most one collect or uncollect request in flight.
        cancelController(mLastCollectContreller);

        if (mGetMateDetailBean.isCollect()) {
            mGetMateDetailBean.setCollect(false);
            mMateDetailHeadItem.onUpdateViews();
            registController(mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 3, mMateId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));

                    // Restores the collected state because the uncollect request failed.
                    mGetMateDetailBean.setCollect(true);
                    mMateDetailHeadItem.onUpdateViews();
                }

            }));
        } else {
            mGetMateDetailBean.setCollect(true);
            mMateDetailHeadItem.onUpdateViews();
            registController(mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 3, mMateId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));

                    // Restores the uncollected state because the collect request failed.
                    mGetMateDetailBean.setCollect(false);
                    mMateDetailHeadItem.onUpdateViews();
                }
            }));

        }
    }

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

                // Visitors get no menu; the menu needs the listing detail, so showActionMenu
                // itself returns until that detail is loaded.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }

                showActionMenu();
            }
        });

    }

    private void showActionMenu() {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        final MateDetailBean mateDetailBean = mGetMateDetailBean.mateInfo;
        // The listing's author gets a single extra option, which deletes the listing; anyone else
        // gets a single option that opens the report screen for this listing with the constant 6.
        if (getLoginAccount().getUid() == mGetMateDetailBean.mateInfo.user.uid) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    // Index 0 is the only extra button, so it is the only index acted on.
                    if (index == 0) {
                        deleteMate(mateDetailBean);
                    }
                }
            }).show();

        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (index == 0) {
                        // 举报
                        ReportActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.id, 6);
                    }
                }
            }).show();
        }
    }

    /**
     * Deletes the listing on the server; on success a toast is shown and the screen closes, and on
     * failure only the server message is shown.
     */
    private void deleteMate(final MateDetailBean mateDetailBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = registController(AdoptMateController.getInstance()
                .deleteMate(getLoginAccount(), mateDetailBean.id, new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        super.onError(controller, exception);

                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
    }

    private void share() {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }

        // For a pet named Mimi of the breed Corgi this gives "Mimi(Corgi)", which is formatted
        // into the title together with the pet's age from its birthday.
        String petNameAndBreed = mGetMateDetailBean.mateInfo.pet.name + "(" + mGetMateDetailBean.mateInfo.pet.breed.name + ")";
        String shareTitle = String.format(PetStringUtil.getString(R.string.third_share_mate_content), PetTimeUtils.getPetAge(mGetMateDetailBean.mateInfo.pet.birthday), petNameAndBreed);
        // An empty listing text is replaced by a fixed string; otherwise the text is wrapped in
        // curly quotes.
        String shareContent = TextUtils.isEmpty(mGetMateDetailBean.mateInfo.content) ? PetStringUtil.getString(R.string.pet_text_1183) : "“" + mGetMateDetailBean.mateInfo.content + "”";

        // The first listing image is shared, or an empty URL when the listing has none.
        String imageUrl = "";
        if (mGetMateDetailBean.mateInfo != null && mGetMateDetailBean.mateInfo.imageUrls != null && !mGetMateDetailBean.mateInfo.imageUrls.isEmpty()) {
            imageUrl = mGetMateDetailBean.mateInfo.imageUrls.get(0);
        }

        // The builder is created once and reused, and its parameters are set again on each share
        // so they reflect the current detail. The panel is rebuilt each time and the last one is
        // released in onSafeRelease.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(
                shareTitle,
                shareContent,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getMateInfoLink(mGetMateDetailBean.mateInfo.id));
        mThirdShareBuilder.setWeiboParams(
                shareTitle,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(
                shareTitle,
                shareContent,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QQ));
        // The QZone entry gets a single space as its title and the share title as its text, which
        // is the reverse of the order used for QQ.
        mThirdShareBuilder.setQzoneParams(
                " ",
                shareTitle,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(
                shareTitle,
                shareContent,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        // WeChat Moments gets the title and a single space instead of the listing text.
        mThirdShareBuilder.setWechatMomentsParams(
                shareTitle,
                " ",
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(shareTitle, WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mGetMateDetailBean.mateInfo.id);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private class MateCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {

        protected MateCommentsListAdapter(List<AdoptMateReviewBean> mDatas) {
            super(mDatas);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The adapter always has a header, and it is the activity's single MateDetailHeadItem,
            // so every data row is shown one position below its data index.
            return mMateDetailHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<AdoptMateReviewBean> onCreateItem(int itemType) {
            return new MateReviewItem() {

                @Override
                public void onUpdateViews(AdoptMateReviewBean model, int position) {
                    super.onUpdateViews(model, position);

                    // Hides the divider under the last loaded review only.
                    if (position == MateCommentsListAdapter.this.getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(MateDetailActivity.this.getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(MateDetailActivity.this.getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickReview(AdoptMateReviewBean reviewBean, int position, UserBean userBean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    if (reviewBean.user == null || reviewBean.user.uid == getLoginAccount().getUid()) {
                        return;
                    }

                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), reviewBean.user.getDisplayName()));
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

                    if (model.user == null || model.user.uid == getLoginAccount().getUid()) {
                        return;
                    }

                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();

                    hideBottonLayout();
                }

                @Override
                public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
                    // The review's author or the listing's author can copy or delete the review;
                    // anyone else can only copy it.
                    if ((reviewBean.user != null && reviewBean.user.uid == getLoginAccount().getUid()) || (mGetMateDetailBean.mateInfo != null && mGetMateDetailBean.mateInfo.user != null && mGetMateDetailBean.mateInfo.user.uid == getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(MateDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(MateDetailActivity.this.getContext(), reviewBean.content);
                                        } else if (which == 1) {
                                            // A successful delete only shows a toast here; the row
                                            // is removed by the MateReviewDeleteEvent handler.
                                            registController(AdoptMateController.getInstance().mateDelReview(getLoginAccount(), reviewBean.reviewId, new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    super.onNext(controller, result);
                                                    ToastUtils.show(MateDetailActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException exception) {
                                                    super.onError(controller, exception);
                                                    ToastUtils.show(MateDetailActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                                                }
                                            }));
                                        }
                                    }
                                }).show();

                    } else {
                        new DraviDorDialogBuilder(MateDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(MateDetailActivity.this.getContext(), reviewBean.content);
                                        }
                                    }
                                }).show();
                    }

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while load-more is on, at least one review is
            // loaded, and the loader is loading.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(MateDetailActivity.this.getActivity(), mRecyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateReviewDeleteEvent event) {
        int delIndex = -1;
        for (AdoptMateReviewBean reviewBean : mRecyclerAdapter.getData()) {
            if (reviewBean.reviewId == event.reviewId) {
                delIndex = mRecyclerAdapter.getData().indexOf(reviewBean);
                break;
            }
        }
        if (delIndex != -1) {
            mRecyclerAdapter.removeData(delIndex);
        } else {
            return;
        }

        if (mReviewNum > 0) {
            mReviewNum--;
        }
        mMateDetailHeadItem.onUpdateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        if (event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
            mGetMateDetailBean.mateInfo.user.setAttention(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        if (event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
            mGetMateDetailBean.mateInfo.user.setAttention(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null || mGetMateDetailBean.mateInfo.user == null) {
            return;
        }
        if (mGetMateDetailBean.mateInfo.user.uid == event.user.uid) {
            mGetMateDetailBean.mateInfo.user.updateUserNote(event.user);
        }

        if (mRecyclerAdapter.getData().size() > 0) {

            for (AdoptMateReviewBean adoptMateReviewBean : mRecyclerAdapter.getData()) {
                if (adoptMateReviewBean.user != null && adoptMateReviewBean.user.uid == event.user.uid) {
                    adoptMateReviewBean.user.updateUserNote(event.user);
                }

                if (adoptMateReviewBean.atUser != null && adoptMateReviewBean.atUser.uid == event.user.uid) {
                    adoptMateReviewBean.atUser.updateUserNote(event.user);
                }
            }

            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The target of the input bar's text: with no review it posts a plain review of type 1, and
     * with a review it posts a reply of type 2 to that review's author and id.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int mReviewType = 1;
        long mAtUserId = 0;
        long mToReviewId = 0;
        UserBean mAtUser;
        /**
         * Adapter position to scroll to when the input opens; -1 or 0 means no scroll.
         */
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int selectPosition) {
            mSelectPosition = selectPosition;
            if (adoptMateReviewBean != null) {
                mReviewType = 2;
                mAtUser = adoptMateReviewBean.user;
                // A review without an author gives an @-user id of 0.
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mToReviewId = adoptMateReviewBean.reviewId;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShown) {
            // When the input opens, the chosen row is scrolled into view and the mask is made
            // visible and fades in from 0.15 to full opacity.
            if (isShown) {
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }

                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1);
                alphaAnimation.addListener(new Animator.AnimatorListener() {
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
                alphaAnimation.start();
            } else {
                // When the input closes, it is hidden, the bottom bar comes back through
                // setButtonLayoutVisible, and the mask fades out and becomes GONE only at the end
                // of the fade.
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();

                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1, 0);
                alphaAnimation.addListener(new Animator.AnimatorListener() {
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
                alphaAnimation.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Builds the key under which the input bar saves a draft, so each target keeps its own
            // draft; a plain review of listing 7 gives "1_7_0_0", and a reply to review 30 by user
            // 12 gives "2_7_12_30".
            return String.valueOf(mReviewType) + "_" + mMateId + "_" + mAtUserId + "_" + mToReviewId;
        }

        @Override
        public void onInputMessage(CharSequence s) {
            // Text that is empty after trimming is ignored, and text longer than 500 characters is
            // refused with a toast.
            if (TextUtils.isEmpty(s.toString().trim())) {
                return;
            }

            if (s.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            final String content = StringUtils.filterSpace(s.toString());

            // The bar goes back to a plain-review listener before the request is sent, so the next
            // text is a plain review; this request still uses this listener's type, @-user and
            // review id.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
            // A new post cancels any earlier post request that is still running.
            cancelController(mLastReviewController);
            mLastReviewController = registController(AdoptMateController.getInstance().
                    mateReview(getLoginAccount(), mReviewType, mMateId, content, mAtUserId, mToReviewId, new Listener<AdoptMateReviewResultBean>() {
                        @Override
                        public void onNext(Controller controller, AdoptMateReviewResultBean result) {
                            super.onNext(controller, result);

                            mReviewNum++;
                            mMateDetailHeadItem.onUpdateViews();

                            // When every page is already loaded, the new review is built locally
                            // and appended, and the list then scrolls to position getDataCount(),
                            // which is the last row because of the header. While more pages remain
                            // on the server, only a success toast is shown.
                            if (!mPageDataLoader.isLoadMoreEnabled()) {
                                AdoptMateReviewBean adoptMateReviewBean = new AdoptMateReviewBean();
                                adoptMateReviewBean.reviewId = result.reviewId;
                                adoptMateReviewBean.toReviewId = result.toReviewId;
                                adoptMateReviewBean.user = getLoginAccount().makeUserBean();
                                adoptMateReviewBean.atUser = mAtUser;
                                adoptMateReviewBean.content = content;
                                adoptMateReviewBean.reviewTime = System.currentTimeMillis();

                                mRecyclerAdapter.addData(adoptMateReviewBean);

                                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getDataCount() - 1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.scrollToPosition(mRecyclerAdapter.getDataCount());
                                    }
                                }, 100);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                            }

                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);

                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }));
        }
    }
}
