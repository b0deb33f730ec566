/*
 * Shows one review of a news item at the top of a list, with its replies below it, and lets the
 * user reply, like the review, copy text and open user spaces. launch passes a news id and the
 * review bean, initData reads them back, and initView wires a PageDataLoader whose first-page and
 * next-page callbacks fetch replies through NewsController and pass results to the listener from
 * getReviewReplyListListener, which fills ReviewReplyAdapter. CustomCommentInputBarChangeListener
 * holds the current reply target for CommentInputBar and, once a reply is sent, may append it
 * locally. ReviewHeadItem renders and acts on mReviewBean, the same object finish() hands back to
 * the caller under REVIEW_DATA.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class NewsReviewDetailActivity extends PetstarActivity {
    public static final int REQUEST_CODE_REVIEW_DETAIL = 0x3E9;

    /**
     * Extra key under which finish() returns the review bean, with its reply list taken from the
     * adapter, as the activity result.
     */
    public static final String REVIEW_DATA = "reviewData";

    private long mNewsId;
    private NewsReviewBean mReviewBean;
    private RecyclerView mRecyclerView;
    private ReviewHeadItem mReviewHeadItem;
    private ReviewReplyAdapter mReviewReplyAdapter;
    private CommentInputBar mCommentInputBar;

    /**
     * Latest reply-list request; each page load cancels it before starting the next one and
     * onSafeRelease cancels it, so only the newest page request stays registered.
     */
    private Controller mReviewReplysController;
    private PageDataLoader<NewsReviewReplyListBean> mReviewsPageDataLoader;
    /**
     * Latest like or unlike request; setLike cancels it before sending another one.
     */
    private Controller mLastLikeController;

    private boolean isDataChange = false;

    /**
     * Does nothing when from or reviewBean is null; the extra keys "newsId" and "reviewBean" must
     * match what initData reads.
     */
    public static void launch(Activity from, long newsId, NewsReviewBean reviewBean, int requestCode) {
        if (from != null && reviewBean != null) {
            from.startActivityForResult(new Intent(from, NewsReviewDetailActivity.class)
                    .putExtra("newsId", newsId)
                    .putExtra("reviewBean", reviewBean), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Intent data is read before any view exists; if it is invalid, finish() is called but the
        // layout and views below are still set up.
        initData();

        setContentView(R.layout.activity_expert_help_review_detail);

        initTitleBar();
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so rebinding a single row through updateItem does not play a change
        // animation.
        mRecyclerView.setItemAnimator(null);
        mReviewHeadItem = new ReviewHeadItem(getActivity(), mRecyclerView);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // 500 matches the length check in onInputMessage, which shows a toast for longer text.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();

        // Must follow the lookup of mCommentInputBar, because setListener calls into it.
        setListener();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReplyData();
            }
        });

        // Preload more pages ahead when on wifi
        mReviewsPageDataLoader = new PageDataLoader<NewsReviewReplyListBean>(
                mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // A null review yields reviewId 0; the previous request is cancelled first so a late
            // reply from an older load cannot reach the listener.
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewReplyListBean> listener, boolean isPull, long lastId, int pageNo, int pageSize) {
                cancelController(mReviewReplysController);
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                registController(mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), isPull, reviewId, lastId, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewReplyListBean> listener, long lastId, int pageNo, int pageSize) {
                cancelController(mReviewReplysController);
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                // Next pages always pass false for the pull flag and rely on lastId and pageSize
                // supplied by the loader.
                registController(mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), false, reviewId, lastId, pageSize, listener));
            }
        };
        mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // The loader reports results to this listener, which decides from the page contents
        // whether more pages remain.
        mReviewsPageDataLoader.setDelegateLoadListener(getReviewReplyListListener());

        // Created with no data; onStart of the load listener first fills it with the replies
        // carried in the review bean.
        mReviewReplyAdapter = new ReviewReplyAdapter(null);
        mRecyclerView.setAdapter(mReviewReplyAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 is the missing-extra default, so any negative id, like a missing review bean, closes
        // the screen.
        mNewsId = intent.getLongExtra("newsId", -1);
        mReviewBean = (NewsReviewBean) intent.getSerializableExtra("reviewBean");
        if (mNewsId < 0 || mReviewBean == null) {
            // This goes through the overridden finish(), which only sets a result when the review
            // already has replies.
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Starts the first load only when nothing is shown and no load is running, so repeated
        // checks do not send duplicate requests.
        if (mReviewReplyAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadReplyData();
        }
    }

    private void loadReplyData() {
        // Without a review there is nothing to query, so no request is sent.
        if (mReviewBean != null) {
            mReviewsPageDataLoader.loadFirstPageData(false);
        }
    }

    private Listener<NewsReviewReplyListBean> getReviewReplyListListener() {
        return new Listener<NewsReviewReplyListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (mReviewBean != null) {
                    // While a request is running, the replies that arrived with the review bean
                    // stay visible.
                    mReviewReplyAdapter.setData(mReviewBean.replyList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsReviewReplyListBean bean) {
                if (bean != null) {
                    if (bean.replyList != null && !bean.replyList.isEmpty()) {
                        // The first page replaces the list and later pages append; an empty or
                        // null page leaves the list unchanged.
                        if (mReviewsPageDataLoader.isLoadFirstData()) {
                            mReviewReplyAdapter.setData(bean.replyList);
                        } else {
                            mReviewReplyAdapter.addDatas(bean.replyList);
                        }
                    }

                    // Load-more is switched off when the page was empty or the adapter already
                    // holds bean.count replies, e.g. 30 of a count of 30; the footer is refreshed
                    // only when the flag actually changes.
                    if (bean.replyList == null || bean.replyList.isEmpty() || mReviewReplyAdapter.getDataCount() >= bean.count) {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }

                        // If the first page filled less than a page, e.g. 8 replies with a count
                        // of 30 and a page size of 20, the next page is requested at once instead
                        // of waiting for a scroll.
                        if (mReviewsPageDataLoader.isLoadFirstData() && mReviewReplyAdapter.getDataCount() < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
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

    private void onClickToSpace(boolean isMine, UserBean userBean) {
        if (userBean != null) {
            // Special users open a different space screen than ordinary users; a null user opens
            // nothing.
            if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            } else {
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }
        }
    }

    private void setListener() {
        // Any touch on the mask closes the input bar and is consumed, so the list below cannot be
        // touched while the bar is open.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // The bar starts with a top-level target: a listener built from null replies to the review
        // itself.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first; only when it reports false does the activity
        // handle back as usual.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (mReviewBean != null && mReviewBean.replyList != null && !mReviewBean.replyList.isEmpty()) {
            Intent intent = new Intent();
            // Writes the adapter's list, which includes replies added locally, back into the bean
            // before returning it.
            mReviewBean.replyList = mReviewReplyAdapter.getData();
            intent.putExtra(REVIEW_DATA, mReviewBean);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The input bar and loader are null-checked because initView may not have run when the
        // activity was finished early.
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }

        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }

        // Cancelling the request keeps a late response from updating released views.
        cancelController(mReviewReplysController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in onSafeDestroy, after onSafeRelease has already stopped
        // loading.
        releaseCommonAdapter(mReviewReplyAdapter);
    }

    /**
     * Holds one reply target: type 1 replies to the review, type 2 to a single reply. The bar gets
     * a new instance whenever the target changes, so these fields stay fixed for the requests this
     * instance sends.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        int type = 1;
        long atUid = 0;
        long replyId = 0;
        UserBean atUser;

        public CustomCommentInputBarChangeListener(NewsReviewReplyBean item) {
            if (item != null) {
                type = 2;
                // For a type 2 target, replyId is the reply's own reviewId and atUid is its
                // author's uid, or 0 when the reply has no user.
                replyId = item.reviewId;
                atUser = item.user;
                atUid = atUser == null ? 0 : atUser.uid;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            // On show, the mask becomes visible when the fade starts so it fades in from 0.15; on
            // hide, it is only set GONE once the fade to 0 has ended, so the fade-out stays
            // visible.
            if (show) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1.0f);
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
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1.0f, 0.0f);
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
            if (mReviewBean != null && mReviewBean.user != null) {
                // The key combines the review, its author, the target user and the target reply,
                // e.g. "12_34_0_0" for a top-level reply to review 12 by user 34, so each target
                // has its own key; without a review author the result is null.
                return mReviewBean.reviewId + "_" + mReviewBean.user.uid + "_" + atUid + "_" + replyId;
            }
            return null;
        }

        @Override
        public void onInputMessage(final CharSequence message) {
            // Text made only of whitespace is ignored, and the input bar is not reset.
            if (TextUtils.isEmpty(message.toString().trim())) {
                return;
            }
            if (message.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // Without a review author nothing is sent, but the bar is still reset below.
            if (mReviewBean != null && mReviewBean.user != null) {
                registController(NewsController.getInstance().replyNews(getLoginAccount(),
                        mNewsId, mReviewBean.reviewId, type, atUid, replyId,
                        message.toString(), new Listener<ReviewNewsBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewNewsBean data) {
                                // The new reply is only added locally once every page has loaded;
                                // while more pages remain, it is not added to the list here.
                                if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                                    isDataChange = true;
                                    NewsReviewReplyBean item = new NewsReviewReplyBean();
                                    item.reviewId = data.id;
                                    item.user = getLoginAccount().makeUserBean();
                                    // A type 2 reply mentions the author of the target reply; a
                                    // top-level reply mentions the review author.
                                    if (type == 2) {
                                        item.atUser = atUser;
                                    } else {
                                        item.atUser = mReviewBean.user;
                                    }
                                    item.content = message.toString();
                                    mReviewBean.replyCount = mReviewBean.replyCount + 1;

                                    item.reviewTime = System.currentTimeMillis();
                                    mReviewReplyAdapter.addData(item);
                                    // The reply that was last before the addition is rebound so
                                    // its isLastItem result is refreshed; with 3 replies plus the
                                    // new one the count is 4 and index 2 is updated, and with none
                                    // before, max(0, -1) rebinds index 0, the new reply.
                                    mReviewReplyAdapter.updateItem(Math.max(0, mReviewReplyAdapter.getDataCount() - 2));

                                    // Keeps the bean's list in step with the adapter so finish()
                                    // and later onStart calls show the new reply.
                                    mReviewBean.replyList = mReviewReplyAdapter.getData();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The scroll runs through the activity's two-argument
                                            // runOnUiThread with 500, and targets position
                                            // getDataCount() to bring the newly added reply at the
                                            // end into view.
                                            mRecyclerView.scrollToPosition(mReviewReplyAdapter.getDataCount());
                                        }
                                    },500);

                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }));

            }
            // The bar goes back to a top-level target as soon as the request is sent, without
            // waiting for its result; the callback above still reads type and atUser from this
            // instance.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
        }
    }

    /**
     * Every list's head row is the single shared mReviewHeadItem, and a footer appears only while
     * more replies are loading.
     */
    public class ReviewReplyAdapter extends CommonRcvAdapter<NewsReviewReplyBean> {

        protected ReviewReplyAdapter(List<NewsReviewReplyBean> data) {
            super(data);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mReviewHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<NewsReviewReplyBean> onCreateItem(int viewType) {
            return new NewsReviewReplyItem() {
                @Override
                public boolean isLastItem() {
                    // position comes from the item base class; the reply at index getDataCount() -
                    // 1 counts as last, and that result changes when a reply is appended.
                    return position == ReviewReplyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(NewsReviewReplyBean bean, UserBean user) {
                    onClickToSpace(false, user);
                }

                @Override
                public void onClickItem(NewsReviewReplyBean bean, int position) {
                    // Tapping a reply makes it the target; the hint names its author, or falls
                    // back to the generic hint when the reply has no user.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(bean), bean.user == null ? PetStringUtil.getString(R.string.pet_text_817) : String.format(PetStringUtil.getString(R.string.receive_format), bean.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onLongClickItem(final NewsReviewReplyBean item, int position) {
                    new DraviDorDialogBuilder(NewsReviewDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The dialog has one entry, so any selection copies the reply
                                    // text to the clipboard.
                                    Helper.setPrimaryClip(BaseApplication.app, item.content);
                                }
                            }).show();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs load-more enabled, at least one reply and a load in progress, so an
            // empty list or an idle loader shows no footer.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    /**
     * Views are looked up once in onBindViews, and onUpdateViews fills them from mReviewBean; the
     * click handlers read mReviewBean when they run, so they see its current state.
     */
    private class ReviewHeadItem extends AdapterHeadItem {
        public UserAvatarView icon;
        public TextView name;
        public TextView time;
        public TextView city;
        public TextView like;
        public TextView replyButton;
        public TextView tvContent;

        public ReviewHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_news_review_detail_head;
        }

        @Override
        public void onBindViews(View itemView) {
            super.onBindViews(itemView);
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            city = (TextView) itemView.findViewById(R.id.city);
            like = (TextView) itemView.findViewById(R.id.like);
            replyButton = (TextView) itemView.findViewById(R.id.receive_button);
            tvContent = (TextView) itemView.findViewById(R.id.receive_content);
            // Caps the name at screen width minus 140dp, e.g. 1080px minus 420px at density 3,
            // giving 660px, so the name cannot push the other header views off screen.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));

            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mReviewBean != null) {
                        new DraviDorDialogBuilder(NewsReviewDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        // Copies the review text from mReviewBean as it is when
                                        // the dialog entry is chosen.
                                        Helper.setPrimaryClip(BaseApplication.app, mReviewBean.content);
                                    }
                                }).show();
                    }
                    // Returning false leaves the long press unconsumed, so other handlers of the
                    // event still run.
                    return false;
                }
            });

            replyButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // If either InterceptUtils check returns true, the click does nothing.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    if (mReviewBean != null && mReviewBean.user != null) {
                        // A listener built from null targets the review itself; the hint names the
                        // review author.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mReviewBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            icon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    if (mReviewBean != null && mReviewBean.user != null) {
                        UserSpaceActivity.launch(NewsReviewDetailActivity.this.getActivity(), mReviewBean.user.uid, mReviewBean.user);
                    }
                }
            });

            like.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    setLike();
                }
            });
        }

        /**
         * The count and selected state change only in onComplete, after the request finishes, not
         * before it is sent; an error only shows a toast.
         */
        private void setLike() {
            if (mReviewBean == null) {
                return;
            }

            cancelController(mLastLikeController);
            if (mReviewBean.isLiked()) {
                // The second argument is 2 for unlike and 1 for like.
                UmengStatistics.addStatisticEvent(39007, 2L);
                registController(mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mReviewBean.reviewId,
                        new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                super.onComplete(controller);
                                if (like != null) {
                                    like.setSelected(false);
                                    // Changes the bean's count and then reformats the label from
                                    // it, so the label and the bean's count stay equal.
                                    mReviewBean.likeNum--;
                                    like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                    mReviewBean.setLike(false);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }));
            } else {
                UmengStatistics.addStatisticEvent(39007, 1L);
                registController(mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mReviewBean.reviewId,
                        new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                super.onComplete(controller);
                                if (like != null) {
                                    like.setSelected(true);
                                    mReviewBean.likeNum++;
                                    like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                    mReviewBean.setLike(true);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }));
            }

        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            // With no review bean the views keep what they already show.
            if(mReviewBean==null)
            {
                return;
            }
            if (mReviewBean.user != null) {
                icon.showUser(mReviewBean.user);
                name.setText(mReviewBean.user.getDisplayName());
                // The city is shown only when it has a name and a positive id; otherwise it is
                // hidden.
                if (!TextUtils.isEmpty(mReviewBean.user.cityName) && mReviewBean.user.cityId > 0) {
                    city.setText(mReviewBean.user.cityName);
                    city.setVisibility(View.VISIBLE);
                } else {
                    city.setVisibility(View.GONE);
                }

            }
            // These fields are refreshed even when the review has no user, in which case avatar,
            // name and city keep their earlier values.
            time.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
            like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
            like.setSelected(mReviewBean.isLiked());
            tvContent.setText(mReviewBean.content);
        }
    }
}
