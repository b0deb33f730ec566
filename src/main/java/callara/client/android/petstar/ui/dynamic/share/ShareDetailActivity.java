/*
 * Shows one shared post by its id: a header section (author title, video or image media,
 * like/comment info, label) followed by a paged list of reviews, with actions to reply, like,
 * share, gift, report or delete. Creation reads the launch extras and builds the views; the detail
 * request then fills the headers, and only when it completes does the first page of reviews load
 * through a page loader whose results go to the reviews listener. Event bus handlers keep the
 * shared bean and the rows in step with likes, follows, notes and reviews made elsewhere. All of
 * these methods share mShareDetailBean and the inner adapter, which mirrors the review beans in a
 * list alongside its item models.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailLabelModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailReviewModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailTitleModel;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDetailActivity extends PetstarActivity {

    /**
     * Returns the share id as text; the static launch methods compare it with each open instance
     * to decide whether to reuse one. Before the extras are read mShareId is 0, so the key is "0".
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mShareId);
    }

    /**
     * If an instance for the same share id is already open, closeToTarget is used on it and no new
     * screen starts; otherwise a new one starts with only the share id. A null context does
     * nothing.
     */
    public static void launch(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if (activities != null && !activities.isEmpty()) {
                for (Activity activity : activities) {
                    // The cast relies on getTargetActivity returning only instances of the class
                    // it was given.
                    if (((ShareDetailActivity) activity).getActivityKey().equals(String.valueOf(shareId))) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId));
        }
    }

    /**
     * Same reuse rule as launch; when an instance for this id is reused, the "comment" flag is not
     * delivered to it, so the input keyboard is not opened there.
     */
    public static void launchToComment(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if (activities != null && !activities.isEmpty()) {
                for (Activity activity : activities) {
                    if (((ShareDetailActivity) activity).getActivityKey().equals(String.valueOf(shareId))) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            // The "comment" extra makes the reviews listener open the input keyboard once the
            // reviews finish loading.
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra
                    ("comment", true));
        }
    }

    /**
     * Same reuse rule; the "commentPosition" extra asks the screen to scroll toward the reviews
     * after they load, and it is likewise dropped when an existing instance is reused.
     */
    public static void launchToCommentPosition(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if (activities != null && !activities.isEmpty()) {
                for (Activity activity : activities) {
                    if (((ShareDetailActivity) activity).getActivityKey().equals(String.valueOf(shareId))) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .putExtra("commentPosition", true));
        }
    }

    /**
     * Same reuse rule; passes the user to reply to and the review id to scroll to, both read back
     * in onSafeCreate and used once the reviews finish loading.
     */
    public static void launchToCommentUser(Activity context, long shareId, UserBean userBean, long reviewId) {
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if (activities != null && !activities.isEmpty()) {
                for (Activity activity : activities) {
                    if (((ShareDetailActivity) activity).getActivityKey().equals(String.valueOf(shareId))) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .putExtra("commentUser", userBean).putExtra("reviewId", reviewId));
        }
    }

    /**
     * Created on the first share and reused afterwards, so each share only resets its parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Rebuilt from the builder on every share; the back key checks its share view and release
     * frees it.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Set from the "comment" extra and cleared after the keyboard opens; it stays set while a
     * visitor or avatar interceptor blocks, so the next reviews completion tries again.
     */
    private boolean isOpenCommentInputBar;
    /**
     * Set from the "commentPosition" extra and cleared after the one scroll it triggers.
     */
    private boolean isJumpToComment;
    /**
     * Id of the review to place the reply target beside; -1 when the extra is absent, which never
     * matches a review id unless one is -1.
     */
    private long mJumpReviewId;
    /**
     * User to reply to from launchToCommentUser; set to null after the reply bar opens, so the
     * reply happens once.
     */
    private UserBean mCommentUser;
    private long mShareId;
    /**
     * Only assigned from the network result in onNext; cached data updates the adapter but leaves
     * this null, so null here means no server result yet.
     */
    private ShareBean mShareDetailBean;
    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private ShareDetailAdapter mShareDetailAdapter;
    /**
     * Loads reviews page by page; its first-page flag, page size and load-more state drive the
     * decisions in the reviews listener.
     */
    private PageDataLoader<GetShareReviewsBean> mReviewsPageDataLoader;
    /**
     * Latest detail request; loadShareData cancels it before starting another so only one is in
     * flight.
     */
    private Controller mLastDetailController;
    /**
     * Latest reviews request; both loader callbacks cancel it first so older pages cannot arrive
     * after newer ones.
     */
    private Controller mLastReviewsController;

    /**
     * Latest like or unlike request; clickLike cancels it before sending the next.
     */
    private Controller mLastLikeController;

    private CommentInputBar mCommentInputBar;
    /**
     * Overlay shown behind the input bar while it is open; touching it closes the bar.
     */
    private View mInputMaskView;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing id gives -1, caught by the check below.
        mShareId = getIntent().getLongExtra("shareId", -1);
        isOpenCommentInputBar = getIntent().getBooleanExtra("comment", false);
        isJumpToComment = getIntent().getBooleanExtra("commentPosition", false);
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUser = (UserBean) getIntent().getSerializableExtra("commentUser");
        // Finishes before any layout or listener setup, so none of the view fields are assigned
        // for a non-positive id.
        if (mShareId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_share_detail);
        // The order matters: initRecyclerView needs mTitleBar from initTitleBar, and initLoader
        // needs mRecyclerView and the pull-to-refresh view from initView.
        initView();
        initInputViews();
        initTitleBar();
        initRecyclerView(mTitleBar);
        initLoader(mPullToRefreshView);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Registers for the event bus handlers below; onSafeRelease unregisters it.
        super.onPostCreate(savedInstanceState);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache allowed only while no network result is stored, so a screen that
        // already has server data does not reload here.
        if (mShareDetailBean == null) {
            loadShareData(true);
        }
    }

    /**
     * 释放工作
     */
    @Override
    protected void onSafeRelease() {
        // Unregisters events, closes the input bar, frees the share panel and the page loader, and
        // cancels the detail and reviews requests.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
        cancelController(mLastDetailController);
        cancelController(mLastReviewsController);
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull to refresh reloads the detail without cache; its onComplete then reloads the first
        // reviews page, so one pull refreshes both.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadShareData(false);
            }

        });
    }

    private void initRecyclerView(TitleBar titleBar) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });
        // Adds a 12 dp spacer drawn in the skin background color after the post-info view type,
        // inserted at decoration index 1.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), ScreenUtils
                .dp2px(getContext(), 12), R.color.skin_bg).afterViewType(R.layout.moment_post_info_view), 1);
        // No item animator, so notifyModel refreshes and removals redraw rows without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mShareDetailAdapter = new ShareDetailAdapter();
        mRecyclerView.setAdapter(mShareDetailAdapter);
        // Double tapping the title scrolls this list back to the top.
        titleBar.setDoubleClickTitleScrollToHeadTop(mRecyclerView);
    }

    private void initLoader(PullToRefreshView pullToRefreshView) {
        // The final constructor argument is 5 on Wi-Fi and 2 otherwise, chosen once when the
        // loader is built.
        mReviewsPageDataLoader = new PageDataLoader<GetShareReviewsBean>(mRecyclerView, null, false, 30, NetworkUtils
                .isWifiConnected
                (getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetShareReviewsBean> listener, boolean cacheFirst, long
                    lastTopicTime, int pageIndex, int pageSize) {
                // Cancels an unfinished reviews request so its result cannot land after this first
                // page.
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                // Only the first page may be served from cache, as the detail listener requests
                // with cacheFirst true.
                mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), cacheFirst,
                        mShareId, pageIndex, pageSize, listener);
                registController(mLastReviewsController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareReviewsBean> listener, long lastTopicTime, int
                    pageIndex, int pageSize) {
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                // Later pages never use cache, passing false regardless of how the first page was
                // loaded.
                mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), false,
                        mShareId, pageIndex, pageSize, listener);
                registController(mLastReviewsController);
            }

        };
        // The loader takes over the pull-to-refresh view for the reviews list.
        mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Page results go to mShareReviewsListener, which updates the adapter and the load-more
        // state.
        mReviewsPageDataLoader.setDelegateLoadListener(mShareReviewsListener);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask consumes every touch and closes the input bar, so rows under it cannot be
        // tapped while typing.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }

        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Comments longer than 140 characters are not accepted by the bar.
        mCommentInputBar.setMaxLength(140);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.listenKeyBoard();
        // The default listener has no reply target and position -1, so sending makes a top-level
        // review and opening the bar does not scroll.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string
                .pet_text_805));
        // Kept hidden until share data arrives, from cache or network, so no review can be typed
        // for an unknown share.
        hideCommentInputBar();
    }

    /**
     * Shows the bar and gives it focus; does nothing before initInputViews has assigned it.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    /**
     * Closes any open keyboard or panel before removing the bar from layout.
     */
    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a detail request, cancelling the previous one first; cache true lets a stored copy
     * reach onCacheComplete before the network result.
     */
    private void loadShareData(boolean cache) {
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
            mLastDetailController = null;
        }
        mLastDetailController = ShareController.getInstance().getShareDetail(getLoginAccount(), cache, mShareId,
                mShareDetailListener);
        registController(mLastDetailController);
    }

    private Listener<ShareBean> mShareDetailListener = new Listener<ShareBean>() {

        @Override
        public void onCacheComplete(Controller c, ShareBean data) {
            mShareDetailAdapter.addOrUpdateDetailBean(data);
            showCommentInputBar();
        }

        @Override
        public void onCacheFail(Controller c) {
            mShareDetailAdapter.setupLoading();
        }

        @Override
        public void onNext(Controller c, ShareBean data) {
            mShareDetailBean = data;
            mShareDetailAdapter.addOrUpdateDetailBean(data);
        }

        @Override
        public void onComplete(Controller controller) {
            showCommentInputBar();
            showTitleBarRight();
            mShareDetailAdapter.setActive();
            mReviewsPageDataLoader.loadFirstPageData(true);
        }

        @Override
        public void onError(Controller controller, final ClientException exception) {
            // The HttpException code 6103 closes the screen: input and menu are hidden, a message
            // is shown, and finish runs through the base class's delayed runOnUiThread with a 300
            // ms argument.
            if (exception instanceof HttpException && exception.getCode() == 6103) {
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
            // Without any network data the failure view replaces the content and its retry reloads
            // the detail; once data exists an error only shows a toast.
            if (mShareDetailBean == null) {
                mShareDetailAdapter.setupLoadFailure(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }

    };

    /**
     * Receives every reviews page from the loader and the final completion, which also applies the
     * launch intents.
     */
    private Listener<GetShareReviewsBean> mShareReviewsListener = new Listener<GetShareReviewsBean>() {

        @Override
        public void onCacheComplete(Controller c, GetShareReviewsBean data) {
            // Ignores results that arrive after the screen or its loader and adapter are gone.
            if (getActivity() == null || mReviewsPageDataLoader == null || mShareDetailAdapter == null) {
                return;
            }
            if (data == null) {
                return;
            }
            // A cached page always replaces the current reviews, since it can only be the first
            // page.
            if (data.reviews != null) {
                mShareDetailAdapter.addShareReviews(data.reviews, true);
            }
        }

        @Override
        public void onNext(Controller c, GetShareReviewsBean data) {
            if (getActivity() == null || mReviewsPageDataLoader == null || mShareDetailAdapter == null) {
                return;
            }
            if (data == null) {
                return;
            }
            // The first page replaces all review rows; any later page appends to them.
            if (mReviewsPageDataLoader.isLoadFirstData()) {
                mShareDetailAdapter.addShareReviews(data.reviews, true);
            } else {
                mShareDetailAdapter.addShareReviews(data.reviews, false);
            }
            // Stops paging when a page is empty or the item count has reached the server total.
            // Example: total count 25 and 25 rows loaded gives 25 >= 25, so load-more turns off.
            if (data.reviews == null || data.reviews.isEmpty() || mShareDetailAdapter.getItemModelsCount() >= data
                    .count) {
                mReviewsPageDataLoader.setLoadMoreEnabled(false);
                // With no rows at all the end footer carries the empty-reviews tip; otherwise it
                // is the plain end footer.
                if (!mShareDetailAdapter.hasItemModel()) {
                    mShareDetailAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                } else {
                    mShareDetailAdapter.setupLoadEnd();
                }
            } else {
                mReviewsPageDataLoader.setLoadMoreEnabled(true);
                mShareDetailAdapter.setupLoadHasMore();
                // When the first page holds fewer rows than the page size but more exist, the next
                // page loads at once so the list is not left short. Example: page size 30, count
                // 60, first page gives 20 rows, so page two is requested immediately.
                if (mReviewsPageDataLoader.isLoadFirstData() && mShareDetailAdapter.getItemModelsCount() <
                        mReviewsPageDataLoader.getPageSize()) {
                    mReviewsPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Replying to yourself is skipped; control then falls to the next branch only if
            // mCommentUser is null, so a self-reply target simply leaves the bar closed.
            if (mCommentUser != null && mCommentUser.uid != getLoginAccount().getUid()) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }

                // Finds the index of the review named by mJumpReviewId in the loaded reviews; if
                // it is not on the loaded pages the position stays -1.
                List<ShareReviewBean> data = mShareDetailAdapter.getData();
                int position = -1;
                for (int i = 0, size = data.size(); i < size; i++) {
                    ShareReviewBean shareReviewBean = data.get(i);
                    if (shareReviewBean.id == mJumpReviewId) {
                        position = i;
                        break;
                    }
                }
                // Passes index plus one, or -1 when not found; only positive values scroll.
                // Example: the review at index 2 gives position 3.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(mCommentUser, position >= 0 ? position
                        + 1 : position), String.format(PetStringUtil.getString(R.string.receive_format),
                        mCommentUser.getDisplayName()));
                mCommentInputBar.showInputKeyBoard();
                mCommentUser = null;
            } else if (isJumpToComment) {
                mRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Scrolls to the header count plus 6, after the list has laid out the new
                        // rows. Example: with 4 header models it scrolls to adapter position 10.
                        mRecyclerView.getLayoutManager().scrollToPosition(mShareDetailAdapter.getHeaderModelsCount()
                                + 6);
                    }

                });
                isJumpToComment = false;
            } else if (isOpenCommentInputBar) {
                // If an interceptor stops the visitor or avatar, the flag stays set and the
                // keyboard opens on a later completion instead.
                if (InterceptUtils.interceptVistor()) {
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
            if (getActivity() == null || mReviewsPageDataLoader == null || mShareDetailAdapter == null) {
                return;
            }
            if (!mShareDetailAdapter.hasItemModel()) {
                if (!StringUtils.isEmpty(exception.getDetail())) {
                    mShareDetailAdapter.setupLoadFailure(exception.getDetail());
                } else {
                    mShareDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                }
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }

    };

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        // Sets a back arrow and the detail title; the left button closes the screen and ignores
        // quick repeat taps.
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack(); // 默认为返回键
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.dynamic_detail_title));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // The more menu stays hidden until the detail loads from the network.
        hideTitleBarRight();
    }

    private void showTitleBarRight() {
        // Visitors are stopped before the action menu opens.
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                showActionMenu();
            }
        });
    }

    private void hideTitleBarRight() {
        // An empty right view and a null listener remove the menu, as done on creation and when
        // the share is gone.
        mTitleBar.setRightView("");
        mTitleBar.setRightViewOnClickListener(null);
    }

    /**
     * Returns true when the key was consumed: an open share view is dismissed first; otherwise the
     * input bar decides, and false lets the caller go back normally.
     */
    public boolean onBackKeyDown() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null) {
            if (mThirdSharePannel.getActionShareView().isShowing()) {
                mThirdSharePannel.getActionShareView().dismiss();
                return true;
            }
        }
        return (mCommentInputBar != null && mCommentInputBar.onBackKeyDown());
    }

    /**
     * Same closing steps as onBackKeyDown but with no result, dismissing both the share view and
     * the input bar.
     */
    public void hideAll() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null) {
            if (mThirdSharePannel.getActionShareView().isShowing()) {
                mThirdSharePannel.getActionShareView().dismiss();
            }
        }
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
        }
    }

    /**
     * Asks for confirmation before deleting the share; cancelling does nothing.
     */
    private void showDelShareDialog() {
        if (getActivity() == null) {
            return;
        }
        showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1448),
                PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802), true, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sends the delete with no listener and finishes at once, so the screen
                        // closes without waiting for the server result.
                        Controller controller = DynamicController.getInstance().deleteShareDynamic(getLoginAccount(),
                                mShareDetailBean.getId(), null);
                        registController(controller);
                        ShareDetailActivity.this.finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
    }

    /**
     * Does nothing once the activity is gone; otherwise forwards every argument to the dialog
     * module.
     */
    private void showTwoButtonDialog(String title, String content, String doBtnContent, String cancelBtnContent,
            boolean isCancelable, MaterialDialog.SingleButtonCallback doClick, MaterialDialog.SingleButtonCallback
            cancelClick) {
        if (getActivity() == null) {
            return;
        }
        getDialogModule().showTwoButtonDialog(title, content, doBtnContent, cancelBtnContent, isCancelable,
                doClick, cancelClick);
    }

    /**
     * Needs the network bean and its author; both menus offer the same first two buttons, and the
     * third is delete for the author and report for anyone else.
     */
    public void showActionMenu() {
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Chooses the owner menu by comparing the author uid with the logged-in uid.
        if ((mShareDetailBean.user.uid == getLoginAccount().getUid())) {
            ActionSheet.createBuilder(getContext(), getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString
                    (R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_981),
                    PetStringUtil.getString(R.string.pet_text_2101), PetStringUtil.getString(R.string.pet_text_48))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    // Only a cancel dismissal records a statistic; choosing a button does not
                    // reach this branch.
                    if (isCancel) {
                        UmengStatistics.addStatisticEvent(38002031, 9L);
                    }
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    // Button indexes follow the order of the other-button titles: 0 share, 1 send
                    // a gift to the author, 2 delete after a confirmation.
                    if (index == 0) {
                        share();
                        UmengStatistics.addStatisticEvent(38002031, 8L);
                    } else if (index == 1) {
                        GiftSendActivity.launch(ShareDetailActivity.this, mShareDetailBean.getUser().uid);
                        UmengStatistics.addStatisticEvent(38002031, 1L);
                    } else if (index == 2) {
                        showDelShareDialog();
                        UmengStatistics.addStatisticEvent(38002031, 10L);
                    }
                }
            }).show();
        } else {
            // Menu for someone else's share; same first two buttons, third opens the report
            // screen.
            ActionSheet.createBuilder(getContext(), getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString
                    (R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_981),
                    PetStringUtil.getString(R.string.pet_text_2101), PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    if (isCancel) {
                        UmengStatistics.addStatisticEvent(38002031, 9L);
                    }
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (index == 0) {
                        share();
                        UmengStatistics.addStatisticEvent(38002031, 8L);
                    } else if (index == 1) {
                        GiftSendActivity.launch(ShareDetailActivity.this, mShareDetailBean.getUser().uid);
                        UmengStatistics.addStatisticEvent(38002031, 1L);
                    } else if (index == 2) {
                        // Reports the share by its id with type argument 1.
                        ReportActivity.launch(getActivity(), mShareId, 1);
                        UmengStatistics.addStatisticEvent(38002031, 2L);
                    }
                }
            }).show();
        }
    }

    /**
     * Applies an updated user note to the author header and to one review row by the same user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null) {
            return;
        }
        // Updates the author's note in place and redraws the title model.
        if (mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.user.updateUserNote(event.user);
            mShareDetailAdapter.notifyDetailTitleModel();
        }
        // Stops at the first review by that user, so only one of several reviews by the same
        // person gets the new note; notifyReviewModel then redraws it only if its row is on
        // screen.
        List<ShareReviewBean> data = mShareDetailAdapter.getData();
        for (int i = 0, size = data.size(); i < size; i++) {
            ShareReviewBean shareReviewBean = data.get(i);
            if (shareReviewBean.user.uid == event.user.uid) {
                shareReviewBean.user.updateUserNote(event.user);
                mShareDetailAdapter.notifyReviewModel(shareReviewBean);
                break;
            }
        }
    }


    /**
     * Builds share parameters for each third-party target from the network bean and shows a fresh
     * panel; it returns early before the detail has loaded.
     */
    private void share() {
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String title = "";
        // The title is the post text when present; otherwise a formatted line with the author's
        // display name.
        if (!TextUtils.isEmpty(mShareDetailBean.content)) {
            title = mShareDetailBean.content;
        } else if (mShareDetailBean.user != null) {
            title = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), mShareDetailBean.user
                    .getDisplayName());
        }

        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String imageUrl = mShareDetailBean.getImageUrl();

        // The builder is kept across shares, so every call must set each target's parameters
        // again.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each target gets its own web link built from the share id, author uid and a per-target
        // source constant; this first one also carries an in-app link for mShareId.
        mThirdShareBuilder.setDravidorParams(title, content, imageUrl, WebUrlConfig.getShareWebUrl(mShareDetailBean
                .getId(), mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getShareInfoLink
                (mShareId));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareWebUrl(mShareDetailBean.getId(),
                mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareWebUrl(mShareDetailBean.getId
                (), mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl, WebUrlConfig.getShareWebUrl(mShareDetailBean.getId(),
                mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getShareWebUrl(mShareDetailBean
                .getId(), mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        // add for wechat moments
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getShareWebUrl(mShareDetailBean
                .getId(), mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getShareWebUrl(mShareDetailBean.getId(),
                mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        // Type 1 and the share id identify what is being shared to the panel.
        mThirdShareBuilder.setType(1);
        mThirdShareBuilder.setTargetId(mShareDetailBean.getId());

        // A new panel replaces any previous one, and the back key and release act on this latest
        // panel.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();

    }

    /**
     * Appends a review posted for this share, found by share id, at the end of the list and raises
     * the review count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null) {
            return;
        }
        if (mShareId != event.share.getId()) {
            return;
        }
        if (event.review == null) {
            return;
        }
        // Skipped while more pages remain, since appending now would place the new review ahead of
        // reviews not yet loaded.
        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
            return;
        }

        // Adds the row, increments reviewNum on the bean and refreshes the info model, then shows
        // the end footer below it.
        mShareDetailAdapter.addShareReview(event.review);
        mShareDetailBean.reviewNum++;
        mShareDetailAdapter.notifyDetailLableModel();
        mShareDetailAdapter.setupLoadEnd();
    }

    /**
     * Removes a deleted review of this share by id and lowers the review count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null) {
            return;
        }
        if (event.share.getId() != mShareId) {
            return;
        }

        // Only the first bean with the review id is handled; removeShareReview removes every model
        // with that id.
        List<ShareReviewBean> data = mShareDetailAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ShareReviewBean shareReviewBean = data.get(i);
            if (shareReviewBean.id == event.review.id) {
                mShareDetailAdapter.removeShareReview(shareReviewBean);
                // Clamped at 0, so an extra delete event cannot make the count negative.
                mShareDetailBean.reviewNum = Math.max(0, mShareDetailBean.reviewNum - 1);
                mShareDetailAdapter.notifyDetailLableModel();
                // When the last row goes, the end footer shows the empty-reviews tip.
                if (!mShareDetailAdapter.hasItemModel()) {
                    mShareDetailAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                }
                break;
            }
        }

    }

    /**
     * Mirrors like changes for share dynamics with the same target id into the bean and info
     * model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null) {
            return;
        }
        // Only dynamic type 1 is handled, the same type this screen gives its info model.
        if (event.dynamicType != 1) {
            return;
        }
        if (event.targetId == mShareId) {
            if (event.isLike) {
                mShareDetailBean.setLike(true);
                mShareDetailBean.likeNum++;
                if (mShareDetailBean.likes == null) {
                    mShareDetailBean.likes = new LinkedList<UserBean>();
                }
                // Puts the current user's bean at the front of likes, creating the list when the
                // bean has none.
                mShareDetailBean.likes.addFirst(getLoginAccount().makeUserBean());
                mShareDetailAdapter.notifyDetailLableModel();
            } else {
                mShareDetailBean.setLike(false);
                // Unliking lowers the count with a floor of 0 and clears the flag; the likes list
                // is left as is.
                mShareDetailBean.likeNum = Math.max(0, mShareDetailBean.likeNum - 1);
                mShareDetailAdapter.notifyDetailLableModel();
            }
        }

    }

    /**
     * Marks the author as followed when a follow event names the author's uid, then redraws the
     * title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (event.user.uid == mShareDetailBean.user.uid) {
            mShareDetailBean.setAttention(true);
            mShareDetailAdapter.notifyDetailTitleModel();
        }
    }

    /**
     * Sets the special-follow flag for the author and redraws the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.setSpecialAttention(true);
            mShareDetailAdapter.notifyDetailTitleModel();
        }
    }

    /**
     * Clears the special-follow flag for the author and redraws the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.setSpecialAttention(false);
            mShareDetailAdapter.notifyDetailTitleModel();
        }
    }

    /**
     * Clears the follow flag for the author and redraws the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mShareDetailAdapter == null) {
            return;
        }
        if (mShareDetailBean == null || mShareDetailBean.user == null) {
            return;
        }
        if (event.user.uid == mShareDetailBean.user.uid) {
            mShareDetailBean.setAttention(false);
            mShareDetailAdapter.notifyDetailTitleModel();
        }
    }

    /**
     * Epoxy adapter with header models built from the share and item models for reviews;
     * shareReviewBeanList mirrors the review beans in the order they are added.
     */
    private class ShareDetailAdapter extends YCEpoxyAdapter {
        /**
         * Read by the screen to locate reviews by id or author; removeShareReview does not take
         * entries out of it.
         */
        private List<ShareReviewBean> shareReviewBeanList = new ArrayList<>();
        private ShareDetailTitleModel shareDetailTitleModel;
        private ShareDetailLabelModel shareDetailLabelModel;
        private DynamicInfoModel dynamicInfoModel;
        private DynamicSampleVideoModel dynamicSampleVideoModel;
        private DynamicMultiImageModel dynamicMultiImageModel;

        /**
         * The loading model's retry reloads the detail without cache; the load-more model is the
         * footer.
         */
        private ShareDetailAdapter() {
            super(new LoadingModel() {

                @Override
                protected void onClickLoadFailItem() {
                    loadShareData(false);
                }

            }, new LoadMoreModel());
        }

        private List<ShareReviewBean> getData() {
            return shareReviewBeanList;
        }

        /**
         * The first call creates headers in order title, media, info, label; later calls update
         * them in place, so this can run for cached data and again for network data.
         */
        private void addOrUpdateDetailBean(ShareBean shareBean) {
            // The title model opens the author's space and toggles following.
            if (shareDetailTitleModel == null) {
                shareDetailTitleModel = new ShareDetailTitleModel(shareBean) {

                    @Override
                    public void onClickShareTitle(ShareBean shareBean) {
                        UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
                        UmengStatistics.addStatisticEvent(38002031, 11L);
                    }

                    @Override
                    public void onClickAttention(ShareBean shareBean) {
                        if (shareBean != null && shareBean.user != null) {
                            // With neither follow nor special follow it sends a follow request;
                            // otherwise it cancels the relation.
                            if (!shareBean.isSpecialAttention() && !shareBean.isAttention()) {
                                if (InterceptUtils.interceptAvatar()) {
                                    return;
                                }
                                DynamicUtils.addAttentionRequest(ShareDetailActivity.this, getLoginAccount(),
                                        shareBean.user, getActivity().getApplicationContext());
                            } else {
                                DynamicUtils.cancelFriendRelationRequest(ShareDetailActivity.this, getLoginAccount(),
                                        shareBean.user, getActivity().getApplicationContext());
                            }
                            UmengStatistics.addStatisticEvent(38002031, 3L);
                        }
                    }

                };
                addHeaderModel(shareDetailTitleModel);
            } else {
                shareDetailTitleModel.setup(shareBean);
                notifyModel(shareDetailTitleModel);
            }
            // The video model is created once and never updated, so later detail results do not
            // change it.
            if (shareBean.isVideo()) {
                if (dynamicSampleVideoModel == null) {
                    dynamicSampleVideoModel = new DynamicSampleVideoModel(getActivity(), shareBean, true,
                            DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Margin)) {
                        @Override
                        public boolean onClickLike(MediaBean media) {
                            // Like is only sent when not yet liked, so a tap on an already liked
                            // video does nothing and returns true.
                            if (!media.isLiked()) {
                                return clickLike(media);
                            }
                            return true;
                        }

                        @Override
                        public void onClickContent(MediaBean media) {

                        }
                    };
                    addHeaderModel(dynamicSampleVideoModel);
                    notifyModel(dynamicSampleVideoModel, "");
                }
            } else if (shareBean.isImage()) {
                // Image shares with no images get no media header.
                if (shareBean.hasImage()) {
                    if (dynamicMultiImageModel == null) {
                        dynamicMultiImageModel = new DynamicMultiImageModel(shareBean, DynamicMultiImageModel
                                .getDynamicDetailLayoutId(shareBean.getImageCount())) {

                            @Override
                            public boolean onClickLike(MediaBean media) {
                                if (!media.isLiked()) {
                                    return clickLike(media);
                                }
                                return true;
                            }

                            @Override
                            public void onClickContent(MediaBean bean) {

                            }

                            @Override
                            public void onClickImage(MediaBean mediaBean, int position) {
                                // The cast relies on the model having been built from the
                                // ShareBean passed here.
                                ShareBean shareData = (ShareBean) mediaBean;
                                // A redirect url takes priority over the image preview
                                if (!StringUtils.isEmptyOrBlank(shareData.redirectUrl)) {
                                    // openType 2 runs the redirect through the command handler, 1
                                    // opens it in the in-app web view, 3 views it with an external
                                    // intent.
                                    if (shareData.openType == 2) {
                                        new DraviDorCommandHandlers(getActivity()).executeCommand(shareData
                                                .redirectUrl);
                                        return;
                                    }
                                    if (shareData.openType == 1) {
                                        PublicWebViewActivity.launch(getActivity(), shareData.redirectUrl, "");
                                        return;
                                    }
                                    if (shareData.openType == 3) {
                                        Uri uri = Uri.parse(shareData.redirectUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // If no app can view the link, control falls through to
                                        // the image preview; an unknown openType falls through the
                                        // same way.
                                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                            startActivity(intent);
                                            return;
                                        }
                                    }
                                }
                                // Opens the images at the tapped position with a watermark of the
                                // author's nick name.
                                if (shareData.isImage() && shareData.hasImage()) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), shareData
                                      .getImageUrls(), position, shareData.getUser().nickName);
                                    UmengStatistics.addStatisticEvent(38002031, 7L);
                                }
                            }

                        };
                        addHeaderModel(dynamicMultiImageModel);
                    } else {
                        dynamicMultiImageModel.setup(shareBean);
                        notifyModel(dynamicMultiImageModel);
                    }
                }
            }
            // The info model wraps the share as a DynamicBean with type 1 and the share id,
            // matching the type checked by the like event handler.
            if (dynamicInfoModel == null) {
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(1);
                dynamicBean.setTargetId(shareBean.id);
                dynamicBean.setObject(shareBean);

                dynamicInfoModel = new DynamicInfoModel(dynamicBean) {
                    @Override
                    public void onClickLike(MediaBean mediaBean) {
                        clickLike(mediaBean);
                    }

                    // Resets the bar to a top-level review, with no target and no scroll, before
                    // opening the keyboard.
                    @Override
                    public void onClickComment(MediaBean mediaBean) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil
                                .getString(R.string.pet_text_805));
                        mCommentInputBar.showInputKeyBoard();
                        UmengStatistics.addStatisticEvent(38002031, 5L);
                    }

                    @Override
                    public void onClickSource(MediaBean bean) {

                    }

                    @Override
                    public void onClickDelete(MediaBean mediaBean) {

                    }

                    @Override
                    public void onClickContent(MediaBean bean) {

                    }

                };
                addHeaderModel(dynamicInfoModel);
            } else {
                // A fresh DynamicBean is built each update rather than changing the old one.
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(1);
                dynamicBean.setTargetId(shareBean.id);
                dynamicBean.setObject(shareBean);

                dynamicInfoModel.setup(dynamicBean);
                notifyModel(dynamicInfoModel);
            }
            // Created once; its onLikeClick keeps the bean from the first call and uses that
            // author's uid and mShareId to open the likes list.
            if (shareDetailLabelModel == null) {
                shareDetailLabelModel = new ShareDetailLabelModel() {

                    @Override
                    public void onLikeClick() {
                        UmengStatistics.addStatisticEvent(38002031, 16L);
                        DynamicLikesActivity.launch(getActivity(), shareBean.user.uid, 1,
                                mShareId);
                    }

                };
                addHeaderModel(shareDetailLabelModel);
            }
            // Refreshes the image model a second time, with an empty payload argument, after all
            // headers are in place.
            if (dynamicMultiImageModel != null) {
                notifyModel(dynamicMultiImageModel, "");
            }
        }

        /**
         * Returns false when there is no media or an interceptor stops the user, true once a
         * request is sent.
         */
        private boolean clickLike(MediaBean mediaBean) {
            if (mediaBean == null) {
                return false;
            }
            if (InterceptUtils.interceptVistor()) {
                return false;
            }
            if (InterceptUtils.interceptAvatar()) {
                return false;
            }

            // Cancels the previous like request so rapid taps leave only the latest one running.
            cancelController(mLastLikeController);
            // Toggles by the current state, sending with a null listener; this screen changes its
            // like state in the DynamicLikeChangeEvent handler.
            if (mediaBean.isLiked()) {
                mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),
                        mediaBean.getId(), mediaBean.getDynamicType(), null);
            } else {
                mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), mediaBean.getId
                        (), mediaBean.getDynamicType(), null);
            }
            registController(mLastLikeController);
            UmengStatistics.addStatisticEvent(38002031, 4L);
            return true;
        }

        /**
         * Builds one review model per bean; refresh replaces all rows, otherwise rows are
         * appended.
         */
        private void addShareReviews(Collection<ShareReviewBean> datas, boolean isRefresh) {
            // A null or empty collection changes nothing, even for a refresh, so existing rows
            // stay when a fresh first page is empty.
            if (datas != null && !datas.isEmpty()) {
                List<EpoxyModel<?>> shareDetailReviewModelList = new ArrayList<EpoxyModel<?>>();
                for (ShareReviewBean shareReviewBean : datas) {
                    ShareDetailReviewModel shareDetailReviewModel = new ShareDetailReviewModel(shareReviewBean) {
                        @Override
                        public void onClickAtUser(ShareReviewBean shareReviewBean, UserBean userBean) {
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }

                        @Override
                        public void onClickUser(ShareReviewBean shareReviewBean, UserBean userBean) {
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }

                        // Replies to the user clicked inside the review text, not always the
                        // author; visitors are stopped.
                        @Override
                        public void onClickReview(ShareReviewBean reviewBean, UserBean userBean) {
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            // Position is the model's position plus one, so opening the bar
                            // scrolls to it. Example: a model at 7 scrolls to 8.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(userBean,
                                    getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string
                                    .receive_format), userBean.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                        }

                        @Override
                        public void onClickItem(ShareReviewBean shareReviewBean) {
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            // Tapping a row replies to its author only when that author is someone
                            // else; tapping your own review does nothing.
                            if (shareReviewBean.user != null && shareReviewBean.user.uid != getLoginAccount().getUid
                                    ()) {
                                mCommentInputBar.init(new CustomCommentInputBarChangeListener(shareReviewBean.user,
                                        getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string
                                        .receive_format), shareReviewBean.user.getDisplayName()));
                                mCommentInputBar.showInputKeyBoard();
                            }
                        }

                        @Override
                        public void onLongClickItem(final ShareReviewBean bean) {
                            // The share's author or the review's author gets copy and delete;
                            // anyone else gets copy only.
                            if ((mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user
                                    .uid
                                    == getLoginAccount().getUid()) || (bean.user != null && bean.user
                                    .uid == getLoginAccount().getUid())) {
                                new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string
                                        .pet_text_475), PetStringUtil.getString(R.string.pet_text_48)).itemsCallback(
                                        new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int
                                                    position, CharSequence text) {
                                                switch (position) {
                                                    case 0:
                                                        Helper.setPrimaryClip(getContext(), bean.content);
                                                        break;
                                                    case 1:
                                                        // Deletes with no listener; the row is taken away by
                                                        // the ShareDelReviewEvent handler when that event
                                                        // arrives.
                                                        Controller controller = ShareController.getInstance()
                                                                .deleteShareReview(getLoginAccount(), mShareDetailBean,
                                                                        bean, null);
                                                        registController(controller);
                                                        break;
                                                }
                                            }
                                        }).show();
                            } else {
                                new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string
                                        .pet_text_475)).itemsCallback(
                                        new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int
                                                    position, CharSequence text) {
                                                switch (position) {
                                                    case 0:
                                                        Helper.setPrimaryClip(getContext(), bean.content);
                                                        break;
                                                }
                                            }
                                        }).show();
                            }

                        }

                    };
                    shareDetailReviewModelList.add(shareDetailReviewModel);
                }
                // The bean list and the item models are changed together so positions in both stay
                // aligned.
                if (isRefresh) {
                    shareReviewBeanList.clear();
                    shareReviewBeanList.addAll(datas);
                    replaceItemModels(shareDetailReviewModelList);
                } else {
                    shareReviewBeanList.addAll(datas);
                    addItemModels(shareDetailReviewModelList);
                }
            }
        }

        /**
         * Adds one review at the end with the same click handling as the paged rows.
         */
        private void addShareReview(final ShareReviewBean bean) {
            ShareDetailReviewModel shareDetailReviewModel = new ShareDetailReviewModel(bean) {
                @Override
                public void onClickAtUser(ShareReviewBean shareReviewBean, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickUser(ShareReviewBean shareReviewBean, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickReview(ShareReviewBean reviewBean, UserBean userBean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(userBean, getModelPosition(this) +
                            1), String.format(PetStringUtil.getString(R.string.receive_format), userBean
                            .getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onClickItem(ShareReviewBean shareReviewBean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (shareReviewBean.user != null && shareReviewBean.user.uid != getLoginAccount().getUid()) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(shareReviewBean.user,
                                        getModelPosition(this) + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), shareReviewBean.user
                                        .getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }

                }

                @Override
                public void onLongClickItem(final ShareReviewBean bean) {
                    if ((mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user.uid
                            == getLoginAccount().getUid()) || (bean.user != null && bean.user.uid ==
                            getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string
                                .pet_text_475), PetStringUtil.getString(R.string.pet_text_48)).itemsCallback(
                                new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position,
                                            CharSequence text) {
                                        switch (position) {
                                            case 0:
                                                Helper.setPrimaryClip(getContext(), bean.content);
                                                break;
                                            case 1:
                                                Controller controller =
                                                        ShareController.getInstance().deleteShareReview
                                                                (getLoginAccount(), mShareDetailBean, bean,
                                                                        null);
                                                registController(controller);
                                                break;
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string
                                .pet_text_475)).itemsCallback(
                                new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position,
                                            CharSequence text) {
                                        switch (position) {
                                            case 0:
                                                Helper.setPrimaryClip(getContext(), bean.content);
                                                break;
                                        }
                                    }
                                }).show();
                    }
                }

            };
            // Appended to both the bean list and the models, matching the event handler's
            // append-at-end rule.
            shareReviewBeanList.add(bean);
            addItemModel(shareDetailReviewModel);
        }

        /**
         * Posted to the list so the video model starts after the current layout pass; with no
         * video model nothing happens.
         */
        private void setActive() {
            if (dynamicSampleVideoModel != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dynamicSampleVideoModel.setActive();
                    }
                });
            }
        }

        /**
         * Scans every item model and removes each review model whose id matches, not just the
         * first.
         */
        private void removeShareReview(ShareReviewBean shareReviewBean) {
            List<EpoxyModel<?>> epoxyModels = getItemModels();
            for (int i = 0; i < epoxyModels.size(); i++) {
                EpoxyModel epoxyModel = epoxyModels.get(i);
                if (epoxyModel != null && epoxyModel instanceof ShareDetailReviewModel) {
                    ShareDetailReviewModel shareDetailReviewModel = (ShareDetailReviewModel) epoxyModel;
                    if (shareDetailReviewModel.getData().id == shareReviewBean.id) {
                        removeModel(epoxyModel);
                    }
                }

            }
        }

        /**
         * Redraws the title model when it exists, such as after follow or note changes.
         */
        private void notifyDetailTitleModel() {
            if (shareDetailTitleModel != null) {
                notifyModel(shareDetailTitleModel);
            }
        }

        /**
         * Refreshes the info model, the one built from the DynamicBean, after like or review
         * counts change.
         */
        private void notifyDetailLableModel() {
            if (dynamicInfoModel != null) {
                notifyModel(dynamicInfoModel);
            }
        }

        /**
         * Only rows attached to the list are checked, so a review scrolled out of view is not
         * redrawn here and shows the change when it binds again.
         */
        private void notifyReviewModel(ShareReviewBean shareReviewBean) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View itemView = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(itemView);
                if (viewHolder != null && (viewHolder instanceof EpoxyViewHolder)) {
                    EpoxyViewHolder epoxyViewHolder = ((EpoxyViewHolder) viewHolder);
                    EpoxyModel epoxyModel = epoxyViewHolder.getModel();
                    if (epoxyModel != null && epoxyModel instanceof ShareDetailReviewModel) {
                        ShareDetailReviewModel shareDetailReviewModel = (ShareDetailReviewModel) epoxyModel;
                        if (shareDetailReviewModel.getData().id == shareReviewBean.id) {
                            notifyModel(epoxyModel);
                        }
                    }
                }
            }
        }

    }

    /**
     * Holds one reply target and scroll position for the input bar; a new instance is made each
     * time the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private UserBean mAtUserBean;
        /**
         * Adapter position to scroll to when the bar opens; values of 0 or less mean no scroll.
         */
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(UserBean atUserBean, int position) {
            mAtUserBean = atUserBean;
            mSelectPosition = position;
        }

        @Override
        public String getSaveKey() {
            // Key for the bar's saved text: share id and target uid, or 0 for top-level. Example:
            // share 42 replying to uid 7 gives "42_7"; before the detail loads it is null.
            if (mShareDetailBean != null) {
                return String.valueOf(mShareDetailBean.getId()) + "_" + (mAtUserBean != null ? mAtUserBean.uid : 0);
            }
            return null;
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            if (show) {
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask is made visible at animation start and fades from 0.15 to full alpha.
                ObjectAnimator oa = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{0.15f, 1f});
                oa.addListener(new Animator.AnimatorListener() {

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
                oa.start();
            } else {
                // Fades from full to zero; visibility becomes GONE only when the animation ends,
                // so touches are still caught during the fade.
                ObjectAnimator oa = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{1f, 0f});
                oa.addListener(new Animator.AnimatorListener() {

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
                oa.start();
            }
        }

        @Override
        public void onInputMessage(CharSequence message) {
            if (TextUtils.isEmpty(message.toString().trim())) {
                return;
            }
            if (mShareDetailBean == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }

            // Spaces are filtered from the text before sending, after the blank check above.
            final String content = StringUtils.filterSpace(message.toString());
            // Resets the bar to a top-level review before sending, so the next message is not a
            // reply unless a target is chosen again.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string
                    .pet_text_805));
            Controller controller = null;
            // Mode 1 sends a review with no target; mode 2 below passes the reply target.
            if (mAtUserBean == null) {
                controller = ShareController.getInstance().reviewShare(getLoginAccount(), mShareDetailBean,
                        1, null, content, new Listener<IdBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                UmengStatistics.addStatisticEvent(38002031, 5L);
                            }

                            @Override
                            public void onNext(Controller c, IdBean data) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller c, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }

                        });
            } else {
                // Both requests toast on success or error; the new row itself is added by the
                // ShareReviewEvent handler.
                controller = ShareController.getInstance().reviewShare(getLoginAccount(), mShareDetailBean,
                        2, mAtUserBean, content, new Listener<IdBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                UmengStatistics.addStatisticEvent(38002031, 6L);
                            }

                            @Override
                            public void onNext(Controller c, IdBean data) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller c, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }

                        });
            }
            registController(controller);
        }

    }

}
