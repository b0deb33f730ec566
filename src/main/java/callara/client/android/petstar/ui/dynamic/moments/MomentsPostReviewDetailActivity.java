/*
 * Shows one review on a moments post with its paged reply thread, and lets the user reply, copy or
 * delete. The create hook reads the ids and optional beans from the launching intent, then builds
 * the title bar, input bar, list and page loader. The post-create hook registers on the event bus
 * and fetches the review info. A successful fetch refreshes the header item and starts loading the
 * first reply page. The post bean and review bean fields are shared state, read by the header
 * item, the input listener, the reply items and finish(). finish() hands both beans, with the
 * current reply list, back to the caller as the result. Bus events for new or deleted replies
 * patch the adapter in place instead of reloading it.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentPostReviewReplyItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsPostReviewDetailActivity extends PetstarActivity {
    /**
     * Result-intent key under which finish() returns the review bean, with its replyList replaced
     * by the adapter's current data.
     */
    public static final String MOMENTS_POST_REVIEW_BEAN = "MomentsPostReviewBean";
    /**
     * Result-intent key under which finish() returns the post bean, which may be null if it never
     * arrived.
     */
    public static final String MOMENTS_POST_BEAN = "MomentsPostBean";
    public static final int REQUESTCODE_FROM_MOMENTS_POST_DETAIL = 0x181;
    /**
     * Intent key for whether the title bar offers a right-hand button that opens the whole post.
     */
    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";

    private CommentInputBar mCommentInputBar;

    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * Page loader for the reply list; it calls back into the listener from
     * getGetMomentsPostReviewReplyListListener for both cached and network pages.
     */
    private PageDataLoader<GetMomentsPostReviewReplyListBean> mPostReviewsPageDataLoader;
    private PostReviewReptyAdapter mPostReviewReptyAdapter;
    /**
     * Header row above the replies, showing the review itself; the adapter returns this one
     * instance as its head item.
     */
    private MomentsPostReviewHeadItem mMomentsPostReviewHeadItem;

    /**
     * Holds the in-flight reply-page request, so a new page request can cancel the previous one
     * first.
     */
    private Controller mLastController;
    /**
     * Holds the in-flight review-info request, cancelled before each refetch and on release.
     */
    private Controller mLastReviewInfoController;

    private long mMomentsId;
    private long mPostId;
    private long mPostReviewId;

    /**
     * May be null until review info arrives when the id-only launch overload was used; every
     * reader checks it first.
     */
    private MomentPostBean mMomentPostBean;
    /**
     * Null until cache or network data arrives, and set back to null when the server returns the
     * post without this review.
     */
    private MomentPostReviewBean mMomentPostReviewBean;
    private boolean mIsShowRightButton;
    private boolean mIsShowKeyboard;
    /**
     * Decides whether a missing review means "close" (true) or "show the post-or-close dialog"
     * (false); defaults to true when the extra is absent.
     */
    private boolean mIsLauchFromPostDetail;

    /**
     * Launches by ids alone, so the screen starts empty and fills in from getPostReviewInfo; it
     * uses startActivity, so no result reaches the caller.
     */
    public static void launch(Activity activity, long postId, long postReviewId, boolean isShowRightButton, boolean isLauchFromPostDetail) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MomentsPostReviewDetailActivity.class);
        intent.putExtra("postReviewId", postReviewId);
        intent.putExtra("postId", postId);
        intent.putExtra("isLauchFromPostDetail", isLauchFromPostDetail);
        intent.putExtra(IS_SHOW_RIGHT_BUTTON, isShowRightButton);
        activity.startActivity(intent);
    }

    /**
     * Launches with both beans already known, so the header can draw before the network returns;
     * both beans must be non-null because their ids are read here. The result is delivered to the
     * given requestCode.
     */
    public static void launch(Activity activity, MomentPostBean momentPostBean, MomentPostReviewBean momentPostReviewBean, boolean isShowKeyboard, int requestCode, boolean isLauchFromPostDetail) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MomentsPostReviewDetailActivity.class);
        intent.putExtra("postId", momentPostBean.id);
        intent.putExtra("momentsPost", momentPostBean);
        intent.putExtra("postReviewId", momentPostReviewBean.id);
        intent.putExtra("postReview", momentPostReviewBean);
        intent.putExtra("isLauchFromPostDetail", isLauchFromPostDetail);
        intent.putExtra("isShowKeyboard", isShowKeyboard);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing ids default to -1, which the check below treats as invalid.
        mMomentsId = intent.getLongExtra("momentsId", -1);
        mPostId = intent.getLongExtra("postId", -1);
        mPostReviewId = intent.getLongExtra("postReviewId", -1);
        mMomentPostBean = (MomentPostBean) intent.getSerializableExtra("momentsPost");
        mMomentPostReviewBean = (MomentPostReviewBean) intent.getSerializableExtra("postReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        mIsLauchFromPostDetail = intent.getBooleanExtra("isLauchFromPostDetail", true);

        // Both the post id and the review id are needed for every request this screen makes, so
        // the screen closes before inflating any layout if either is missing.
        if (mPostReviewId < 0 || mPostId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_moments_post_review_detail);

        // Order matters: initView creates the list, pull-to-refresh view and header item that
        // initPageLoader hands to the loader and adapter.
        initTitleBar();
        initInputBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for reply and reply-delete events; the release hook unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        getPostReviewInfo();
        // When launched to reply straight away, opens the input aimed at the review author through
        // the base activity's two-argument runOnUiThread, passing 200.
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads the first reply page only when the review is known, the list is still empty and
        // no load is running, which avoids duplicate requests.
        if (mMomentPostReviewBean != null && mPostReviewReptyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Fetches the post and review together; a successful network result decides whether the screen
     * stays open, and then triggers the first reply page.
     */
    private void getPostReviewInfo() {
        // Cancels any earlier info request so two responses cannot overwrite the bean fields in
        // turn.
        cancelController(mLastReviewInfoController);
        mLastReviewInfoController = MomentsController.getInstance().getMomentsPostReviewInfo(getLoginAccount(),
                mPostReviewId, mPostId, new Listener<GetMomentsPostReviewInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetMomentsPostReviewInfoBean data) {
                        // The cached review replaces the current one even when it is null; the
                        // header is only redrawn when the cache also holds the post.
                        mMomentPostReviewBean = data.review;
                        if (data.post != null) {
                            mMomentPostBean = data.post;
                            mMomentsPostReviewHeadItem.onUpdateViews();
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The loading view is shown only when there is no review to display yet,
                        // so a bean passed in the intent stays on screen.
                        if (mMomentPostReviewBean == null) {
                            mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetMomentsPostReviewInfoBean data) {
                        // Case table: post and review both present loads replies; post present
                        // with no review and not launched from post detail shows the dialog; no
                        // post, or no review when launched from post detail, shows a toast and
                        // closes.
                        if (data.post != null && (data.review != null || !mIsLauchFromPostDetail)) {
                            if (data.review == null) {
                                mMomentPostBean = data.post;
                                // Clearing the review makes finish() skip setting a result, so the
                                // caller is not handed a review that no longer exists.
                                mMomentPostReviewBean = null;
                                mMomentsPostReviewHeadItem.onUpdateViews();
                                showDelReviewDialog();
                            } else {
                                mMomentPostBean = data.post;
                                mMomentPostReviewBean = data.review;
                                mMomentsPostReviewHeadItem.onUpdateViews();
                                // The first reply page is requested only after the review is
                                // confirmed, again through the two-argument runOnUiThread with
                                // 200.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPostReviewsPageDataLoader.loadFirstPageData(true);
                                    }
                                }, 200);
                            }
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                            finish();
                        }

                        // Hides the loading view on every successful response, including the ones
                        // that close the screen.
                        mLoadingView.setLoading(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Stops any pull-to-refresh spinner, since a refresh also goes through
                        // this request.
                        mPullToRefreshView.setRefreshFail();
                        // With nothing to show, errors appear as a full-screen failure view whose
                        // tap retries; otherwise a toast is enough because content stays visible.
                        if (mMomentPostBean == null && mMomentPostReviewBean == null) {
                            mLoadingView.setLoadFailVisible(e.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    getPostReviewInfo();
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }
                });
        registController(mLastReviewInfoController);
    }

    /**
     * Two-button dialog shown when the review is gone but its post exists: the positive button
     * opens the post and closes this screen, the negative one just closes it.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254), PetStringUtil.getString(R.string.pet_text_965),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mMomentPostBean != null) {
                            MomentsPostDetailActivity.launch(getActivity(), mMomentPostBean.id);
                            finish();
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    /**
     * Delegate listener for the page loader; it fills the adapter and decides whether more pages
     * remain.
     */
    private Listener<GetMomentsPostReviewReplyListBean> getGetMomentsPostReviewReplyListListener() {
        return new Listener<GetMomentsPostReviewReplyListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewReplyListBean data) {
                if (data != null) {
                    // isLoadFirstData tells whether this page replaces the list (first page or
                    // refresh) or is appended after it.
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReptyAdapter.setData(data.replyList);
                    } else {
                        mPostReviewReptyAdapter.addDatas(data.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewReplyListBean data) {
                if (data != null) {
                    // Empty or null pages never clear the list, so a refresh that returns nothing
                    // keeps the old replies on screen.
                    if (data.replyList != null && !data.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReptyAdapter.setData(data.replyList);
                        } else {
                            mPostReviewReptyAdapter.addDatas(data.replyList);
                        }
                    }

                    // Paging stops on an empty page or once the adapter holds at least data.count
                    // replies; for example, with a count of 45 and pages of 20, the third page
                    // brings 45 ≥ 45 and load-more is turned off.
                    if (data.replyList == null || data.replyList.isEmpty() || mPostReviewReptyAdapter.getDataCount() >= data.count) {
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            // The footer depends on the load-more flag, so header and footer are
                            // rebuilt only when that flag actually changes.
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }

                        // If the first page came back shorter than the page size but replies
                        // remain, the next page is requested at once; for example, a count of 30
                        // with 12 on the first page (12 < 20) triggers loadNextPageData.
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Lets the input bar take the back key first, such as to close the keyboard, before the
        // activity finishes.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Users for whom UserController reports special go to SpecialSpaceActivity; everyone else goes
     * to UserSpaceActivity. A null user does nothing.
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
     * Points the input at the review itself (listener built with null, so type 1), using the
     * review author's display name in the receive_format hint; it does nothing until both beans
     * and the author are known.
     */
    private void onClickReviewView() {
        if (mMomentPostBean != null && mMomentPostReviewBean != null) {
            if (mMomentPostReviewBean.user != null) {
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mMomentPostReviewBean.user.getDisplayName()));
                mCommentInputBar.showInputKeyBoard();
            }
        }
    }

    /**
     * Runs at create and again after every header update, so the title follows the latest review
     * bean. The title shows the review's cell number only for non-special authors with a cell
     * above 0; otherwise it shows a fixed string.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // Until the review bean is known, no title is set here.
        mTitleBar.setLeftViewIsBack();
        if (mMomentPostReviewBean != null && mMomentPostReviewBean.user != null) {
            if (!UserController.getInstance().isSpecialUser(mMomentPostReviewBean.user.uid) && mMomentPostReviewBean.cell > 0) {
                mTitleBar.setTitleView(mMomentPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            } else {
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            }
        }

        if (mIsShowRightButton) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            // The button opens the post by mPostId, which is always valid past the create check,
            // and this screen stays open beneath it.
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    MomentsPostDetailActivity.launch(getActivity(), mPostId);
                }
            });
        } else {
            mTitleBar.setRightViewIsGone();
        }
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initInputBar() {
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The 500 limit matches the length check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.requestInputFocus();
        // Starts in reply-to-review mode with a generic hint; the hint naming the author is set
        // later by onClickReviewView.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        // The mask covers the list while the input is open; a touch on it closes the input and is
        // consumed, so the list beneath does not react.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh refetches the review info, and a successful fetch then reloads the first
        // reply page, so header and replies refresh together.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPostReviewInfo();
            }
        });

        // Must be created before the adapter, whose onCreateHeadItem returns this instance.
        mMomentsPostReviewHeadItem = new MomentsPostReviewHeadItem(getActivity(), mRecyclerView);

    }

    private void initPageLoader() {
        // Arguments: the list, false, 20, and 5 on Wi-Fi or 2 otherwise. Both page callbacks swap
        // mLastController so only one reply request runs at a time.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewReplyListBean> listener, boolean cache, long lastId, int pageNo, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), cache, mPostReviewId, lastId, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewReplyListBean> listener, long lastId, int pageNo, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), false, mPostReviewId, lastId, pageSize, listener);
                registController(mLastController);
            }
        };
        // Lets the loader end the pull-to-refresh spinner when a page finishes.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getGetMomentsPostReviewReplyListListener());

        // Starts with no data; pages arrive through the delegate listener.
        mPostReviewReptyAdapter = new PostReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPostReviewReptyAdapter);
    }

    /**
     * Reply target for the input bar: type 1 with atUid 0 and replyId 0 replies to the review, and
     * type 2 replies to a specific reply and its author.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int type = 1;
        private long atUid = 0;
        private long replyId = 0;
        private MomentsPostReviewReplyBean replyBean;
        private UserBean atUser;

        public CustomCommentInputBarChangeListener(MomentsPostReviewReplyBean replyBean) {
            this.replyBean = replyBean;
            // Only a reply bean with a positive id switches to type 2; a null bean or one with id
            // 0 keeps the review as the target.
            if (this.replyBean != null && this.replyBean.id > 0L) {
                type = 2;
                replyId = this.replyBean.id;
                atUser = this.replyBean.user;
                // A reply with no user still gets type 2, but with atUid 0.
                atUid = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            if (show) {
                // On show, the mask becomes visible as the fade starts and runs from alpha 0.15 to
                // 1. On hide, it fades from 1 to 0 and is set to GONE only at the end, so the fade
                // can be seen. The input bar itself switches at once.
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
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
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1f, 0);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getSaveKey() {
            // Builds a separate key for each reply target. For example, post 7 and review 9 give
            // "7_9_0_0" when replying to the review, and "7_9_5_33" when replying to reply 33 by
            // user 5. The key is null while the review or its author is unknown.
            String key = null;
            if (mMomentPostReviewBean != null && mMomentPostReviewBean.user != null) {
                key = mMomentPostBean.id + "_" + mMomentPostReviewBean.id + "_" + atUid + "_" + replyId;
            }
            return key;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank or whitespace-only input is ignored, and the input keeps its current target.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }

            // Input over 500 characters shows a toast and stays in the box for editing.
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            if (mMomentPostReviewBean != null && mMomentPostReviewBean.user != null) {
                // Sends the reply; only errors are handled here. A successful reply reaches the
                // list through the event handler, which adds it when all pages are loaded.
                Controller lastReviewController = MomentsController.getInstance().replyMomentsPost(getLoginAccount(), mMomentPostBean.id, mMomentPostReviewBean.id, type, atUid, replyId, msg.toString(),
                        replyBean, new Listener<ReviewMomentsPostBean>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
                registController(lastReviewController);
            }

            // After any send attempt, the input goes back to reply-to-review mode with the generic
            // hint, so the next message does not reuse a reply-to-reply target.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
        }

    }

    /**
     * Header row for the review itself: author, city, floor, time, text, first image and a delete
     * action. onUpdateViews redraws it from the shared beans whenever they change.
     */
    private class MomentsPostReviewHeadItem extends AdapterHeadItem {
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView location;
        private TextView reviewView;
        private TextView timeView;
        private TextView contentView;
        private FrescoImageView img;
        private TextView layer;
        private ImageView floorHostView;
        private TextView delete;
        private LinearLayout topLayoutView;

        /**
         * Avatar and name both open the review author's space.
         */
        private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mMomentPostReviewBean != null)
                    onClickToSpace(mMomentPostReviewBean.user);
            }
        };

        /**
         * After confirmation, sends the review delete (with its replyCount, passing no listener)
         * and closes at once; finish() still returns the beans as they stood.
         */
        private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (mMomentPostReviewBean != null && mMomentPostBean != null) {
                                    Controller lastDeleteReview = MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(),
                                            mMomentPostBean.id, mMomentPostReviewBean.id, mMomentPostReviewBean.replyCount, null);
                                    registController(lastDeleteReview);
                                    finish();
                                }
                            }
                        }, null);
            }
        };

        public MomentsPostReviewHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public void onBindViews(View rootView) {
            iconView = (UserAvatarView) rootView.findViewById(R.id.icon);
            nameView = (TextView) rootView.findViewById(R.id.name);
            // Caps the name width at the screen width minus 180dp, so on a 360dp-wide screen the
            // name gets at most 180dp.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(MomentsPostReviewDetailActivity.this.getContext()) - ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 180));
            location = (TextView) rootView.findViewById(R.id.location);
            timeView = (TextView) rootView.findViewById(R.id.time);
            contentView = (TextView) rootView.findViewById(R.id.content);
            reviewView = (TextView) rootView.findViewById(R.id.review);
            img = (FrescoImageView) rootView.findViewById(R.id.img);
            layer = (TextView) rootView.findViewById(R.id.layer);
            floorHostView = (ImageView) rootView.findViewById(R.id.floor_host);
            delete = (TextView) rootView.findViewById(R.id.delete);
            topLayoutView = (LinearLayout) rootView.findViewById(R.id.top_layout);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(mUserOnClickListener);
            nameView.setOnClickListener(mUserOnClickListener);
            // A long press on the review text offers a single copy item that puts the raw content
            // on the clipboard.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new DraviDorDialogBuilder(MomentsPostReviewDetailActivity.this.getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            Helper.setPrimaryClip(MomentsPostReviewDetailActivity.this.getContext(), mMomentPostReviewBean.content);
                        }
                    }).show();
                    return true;
                }
            });
            reviewView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Visitors are stopped by InterceptUtils before the input opens.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickReviewView();
                }
            });
            img.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Only the first image is opened, with the author's nickname as watermark
                    // text.
                    if (mMomentPostReviewBean.hasImage()) {
                        ImageUrlBean imageUrl = mMomentPostReviewBean.imageUrls.get(0);
                        ShowImagesActivity.launchWithWatermark(MomentsPostReviewDetailActivity.this.getActivity(), ImageDisplayer.getWebPPicUrl(imageUrl.image), mMomentPostReviewBean.user.nickName);
                    }
                }
            });
        }

        /**
         * Redraws the header from the current beans; the author-dependent parts are skipped when
         * the author is missing, and the title is rebuilt at the end.
         */
        @Override
        public void onUpdateViews() {
            if (mMomentPostReviewBean != null) {
                if (mMomentPostReviewBean.user != null) {
                    iconView.showUser(mMomentPostReviewBean.user);
                    nameView.setText(mMomentPostReviewBean.user.getDisplayName());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layer.setVisibility(View.VISIBLE);
                    // A city is shown only when both its name is non-empty and its id is positive;
                    // the layout rule of the top row depends on this choice.
                    if (!TextUtils.isEmpty(mMomentPostReviewBean.user.cityName) && mMomentPostReviewBean.user.cityId > 0) {
                        location.setText(mMomentPostReviewBean.user.cityName);
                        location.setVisibility(View.VISIBLE);
                        params.addRule(RelativeLayout.LEFT_OF);
                    } else {
                        location.setVisibility(View.GONE);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    // Whichever rule is chosen, the top row is pushed 51dp from the left.
                    params.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);
                    topLayoutView.setLayoutParams(params);
                    Account account = null;
                    account = AccountManager.getInstance().getLoginAccount();

                    // Delete is offered to the post's author or the review's author, compared with
                    // the logged-in account's uid.
                    if (mMomentPostBean != null && mMomentPostBean.user != null && (mMomentPostBean.user.uid == account.getUid() || mMomentPostReviewBean.user.uid == account.getUid())) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(mDeleteOnClickListener);
                    } else {
                        delete.setVisibility(View.GONE);
                    }

                    // The floor-host mark appears when the review author also wrote the post.
                    if (mMomentPostBean != null && mMomentPostBean.user != null && mMomentPostBean.user.uid == mMomentPostReviewBean.user.uid) {
                        floorHostView.setVisibility(View.VISIBLE);
                    } else {
                        floorHostView.setVisibility(View.GONE);
                    }
                }

                if (mMomentPostReviewBean.hasImage()) {
                    img.setVisibility(View.VISIBLE);
                    ImageUrlBean imageUrl = mMomentPostReviewBean.imageUrls.get(0);
                    int[] sizes = imageUrl.getSize();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    // With an unknown size (either side 0), the image gets a 128dp-wide square
                    // box.
                    if (sizes[0] == 0 || sizes[1] == 0) {
                        layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1f);
                    } else {
                        // Images wider than the screen minus 24dp fill the parent; smaller ones
                        // keep their width. Either way the height follows the aspect ratio, so an
                        // 800×600 image gets a ratio of about 1.33.
                        if (sizes[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        } else {
                            layoutParams.width = sizes[0];
                            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        }
                        img.setAspectRatio(sizes[0] * 1.0f / sizes[1]);
                    }
                    img.setLayoutParams(layoutParams);
                    Uri uri = null;
                    // Http images go through the WebP URL built by ImageDisplayer; other URIs,
                    // such as local paths, are parsed as they are.
                    if (ResourceUtils.isHttpScheme(imageUrl.image)) {
                        uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrl.image));
                    } else {
                        uri = UriUtils.parseUri(imageUrl.image);
                    }
                    // Requests the image with a 64dp by 64dp size hint.
                    img.setImageURI(uri, ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 64), ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 64));
                } else {
                    img.setVisibility(View.GONE);
                }

                // The cell number is shown next to the same suffix string the title uses.
                layer.setText(mMomentPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
                timeView.setText(PetTimeUtils.timeFormat(mMomentPostReviewBean.reviewTime));
                contentView.setText(Helper.fromHtml(mMomentPostReviewBean.content));
            }
            initTitleBar();
        }

        @Override
        public int getLayoutResId() {
            return R.layout.moments_post_review_detail_head;
        }
    }

    /**
     * Returns the latest beans to a caller that used startActivityForResult. When the review bean
     * is null, no result is set. The review's replyList is replaced with the adapter's data so the
     * caller sees local adds and deletes.
     */
    @Override
    public void finish() {
        if (mMomentPostReviewBean != null) {
            Intent intent = new Intent();
            mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
            intent.putExtra(MOMENTS_POST_REVIEW_BEAN, mMomentPostReviewBean);
            intent.putExtra(MOMENTS_POST_BEAN, mMomentPostBean);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }

        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }

        cancelController(mLastController);
        cancelController(mLastReviewInfoController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in the destroy hook, after the release hook above.
        releaseCommonAdapter(mPostReviewReptyAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewReptyAdapter == null || mPostReviewsPageDataLoader == null) {
            return;
        }
        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
            MomentsPostReviewReplyBean reviewReplyBean = new MomentsPostReviewReplyBean();
            reviewReplyBean.id = event.resultId;
            // The new row is built on the client from the event and the logged-in account, rather
            // than fetched again.
            reviewReplyBean.user = getLoginAccount().makeUserBean();
            // type 2 is a reply to another reply
            reviewReplyBean.atUser = event.type == 2 ? event.reviewReplyBean.atUser : mMomentPostReviewBean.user;
            reviewReplyBean.content = event.msg;
            reviewReplyBean.replyTime = System.currentTimeMillis();
            mPostReviewReptyAdapter.addData(reviewReplyBean);
            // Keeps the counts that finish() returns in step with the list; the post's reviewCount
            // goes up too when the post is known.
            mMomentPostReviewBean.replyCount++;
            if (mMomentPostBean != null) mMomentPostBean.reviewCount++;
            // Refreshes the row before the new one, whose isLastItem result has just changed; for
            // example, with 5 replies after the add, item 3 is updated. Math.max keeps the index
            // at 0 or above for a one-reply list.
            mPostReviewReptyAdapter.updateItem(Math.max(0, mPostReviewReptyAdapter.getDataCount() - 2));
            mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the new reply through the two-argument runOnUiThread, passing
                    // 500.
                    mRecyclerView.smoothScrollToPosition(mPostReviewReptyAdapter.getDataCount());
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewReptyAdapter == null || mMomentPostBean == null || mMomentPostReviewBean == null) {
            return;
        }
        if (mMomentPostBean.id == event.momentsPostId && mMomentPostReviewBean.id == event.momentsPostReviewId) {
            List<MomentsPostReviewReplyBean> list = mPostReviewReptyAdapter.getData();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (list.get(i).id == event.momentsPostReviewReplyId) {
                    mPostReviewReptyAdapter.removeData(i);
                    return;
                }
            }
        }
    }

    /**
     * Reply list adapter: a header row for the review, one item per reply, and a load-more footer.
     */
    public class PostReviewReptyAdapter extends CommonRcvAdapter<MomentsPostReviewReplyBean> {

        protected PostReviewReptyAdapter(List<MomentsPostReviewReplyBean> dataLists) {
            super(dataLists);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMomentsPostReviewHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int type) {
            return new MomentPostReviewReplyItem() {

                @Override
                public MomentPostBean getMomentPostBean() {
                    return mMomentPostBean;
                }

                @Override
                public boolean isLastItem() {
                    // Compares the item's own position with the last data index to decide whether
                    // it is the final reply.
                    return position == (PostReviewReptyAdapter.this.getDataCount() - 1);
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean model, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onLongClickItem(final MomentsPostReviewReplyBean model, int position) {
                    // On a long press, the user's own replies get both copy and delete; other
                    // users' replies get copy only.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                } else if (which == 1) {
                                    if (mMomentPostReviewBean != null && mMomentPostBean != null) {
                                        // Sends the delete with no listener and removes the row at
                                        // once without waiting for the server; replyCount and
                                        // replyList are updated to match.
                                        Controller lastDelete = MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),
                                                mMomentPostBean.id, mMomentPostReviewBean.id, model.id, null);
                                        registController(lastDelete);
                                        List<MomentsPostReviewReplyBean> list = mPostReviewReptyAdapter.getData();
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            if (list.get(i).id == model.id) {
                                                mMomentPostReviewBean.replyCount--;
                                                mPostReviewReptyAdapter.removeData(i);
                                                mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            }
                        }).show();
                    }
                }

                @Override
                public void onClickItem(final MomentsPostReviewReplyBean model, final int position) {
                    // On a tap, the user's own reply opens an action sheet whose only other button
                    // deletes it; a tap on someone else's reply opens the input as a type 2 reply
                    // to that reply.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Index 0 is the single other button, which is delete; the local
                                // removal follows the same steps as in the long-press menu.
                                if (index == 0) {
                                    if (mMomentPostReviewBean != null && mMomentPostBean != null) {
                                        Controller lastDelete = null;
                                        lastDelete = MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),
                                                mMomentPostBean.id, mMomentPostReviewBean.id, model.id, null);
                                        registController(lastDelete);
                                        List<MomentsPostReviewReplyBean> list = mPostReviewReptyAdapter.getData();
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            if (list.get(i).id == model.id) {
                                                mMomentPostReviewBean.replyCount--;
                                                mPostReviewReptyAdapter.removeData(i);
                                                mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
                    } else {
                        // Visitors are stopped before the input opens.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }

                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages exist, at least one reply is loaded and a
            // load is running, so it never sits under an empty list.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item is built on each call rather than reused.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

}
