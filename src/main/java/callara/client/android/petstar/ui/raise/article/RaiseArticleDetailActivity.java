/*
 * Shows one raise article as a scrolling list: a web header with the article body, a review-title
 * header, then pages of reviews, each with up to two replies and a "more" entry. Startup fetches
 * the article detail first, and only once an article has arrived from cache or network does
 * readyLoadList start paging reviews through getController and getModel. A bottom bar offers
 * commenting, collecting and a jump between article and reviews. Tapping comment, reply or
 * sub-reply points the shared CommentInputBar at a new listener, and every successful post reloads
 * the first page of reviews. Collecting flips its state at once and rolls back on error.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleMoreReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleSubReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleWebModel;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.petstar.ui.raise.model.RaiseReviewTitleModel;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.InputMaskView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * Review paging is provided by ArticleBaseActivity, typed to single reviews and review-list
 * responses, while this class supplies the controller, the list models and the article headers. It
 * also serves as the web model's loading listener, which is how image downloads come back through
 * onImageDownLoad.
 */
public class RaiseArticleDetailActivity extends ArticleBaseActivity<ArticleReviewBean, ArticleReviewListBean> implements ArticleWebModel.ArticleDetailLoadingListener  {

    /**
     * The article id travels as the "articleId" extra, which onSafeCreate reads back. An id of 0
     * makes the activity finish.
     */
    public static void launch(Activity activity, long articleId) {
        Intent intent = new Intent(activity, RaiseArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.slide_activityin);
    }

    /**
     * Zero means no id was passed. Every detail, review, collect and share request is keyed on
     * this value.
     */
    private long mArticleId;
    /**
     * The detail request in flight is kept so that a retry can cancel it before issuing a new one.
     */
    private Controller mLastGetDetailController;
    /**
     * The collect or uncollect request in flight is kept so that a rapid second toggle cancels the
     * earlier request first.
     */
    private Controller mLastCollectController;
    private RaiseArticleBean mArticleBean;
    private RaiseArticleWebModel mArticleWebModel;

    private RaiseReviewTitleModel mReviewTitleModel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    private ImageView mCollectedView;
    private TextView mCommentView;
    private CommentInputBar mCommentInputBar;
    private View mBottomLayout;
    private View mInputView;
    private InputMaskView mInputMaskView;

    /**
     * This holds the review count last shown on the comment button. It is set only from the
     * article detail response.
     */
    private int mReviewNum;
    /**
     * This mirrors the collect icon and decides whether the next tap calls collect or
     * cancelCollect. It is changed only through setCollectedView and setCollected.
     */
    private boolean mCollected;

    @Override
    protected void onSafeCreate(Bundle saveInstanceState) {
        super.onSafeCreate(saveInstanceState);
        // A missing extra falls back to 0, which the check below treats as invalid.
        mArticleId = getIntent().getLongExtra("articleId", 0);
        if (mArticleId == 0) {
            finish();
        }
        initView();
    }

    /**
     * The input bar starts hidden with a 500-character limit, matching checkMessageLength. It
     * stays hidden until a comment or reply tap shows it in place of the bottom layout.
     */
    private void initView() {
        mCommentInputBar = findViewById(R.id.input_bar);
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // This asks the bar's parent not to intercept touch events on it, so parent touch handling
        // does not take gestures meant for the input bar.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        // The mask returns true, so it consumes every touch while shown and dismisses the input
        // instead of letting taps reach the list below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = findViewById(R.id.news_collected);
        mCommentView = findViewById(R.id.news_comment);
        mInputView = findViewById(R.id.input_view);

        setListener();
        initTitleBar();
        // The 12dp spacing decoration is limited to views after the article web layout, so only
        // the review area gets this spacing. ArticleReplyDecoration then draws the reply styling.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), 0, R.color.f4f4f4).afterViewType(R.layout.item_article_web_layout));
        mRecyclerView.addItemDecoration(new ArticleReplyDecoration(getContext()));
    }

    /**
     * The detail request is issued before the base post-create runs. Review paging itself waits
     * for the detail callback's onComplete.
     */
    @Override
    protected void onSafePostCreate() {
        getNewsDetailRequest();
        super.onSafePostCreate();
    }

    /**
     * Retry from the failure view re-requests the article detail, not the review list, because the
     * list is started only after a detail arrives.
     */
    @Override
    protected void onClickLoadFail() {
        getNewsDetailRequest();
    }

    private void setListener() {
        // This is the top-level comment entry. Visitors and users blocked by the avatar check
        // return early, and otherwise the bar replaces the bottom layout and is bound to a
        // listener that posts a review on the article.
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
                // Each call to init rebinds the single shared input bar. The listener passed last
                // decides whether text becomes an article review, a review reply or a sub-reply.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // The key depends only on the article, so for article 42 it is
                        // "article42". This keeps it apart from the reply keys built below.
                        return "article" + mArticleId ;
                    }
                    @Override
                    public void onInputMessage(CharSequence s) {
                        // Text over 500 characters shows a toast and sends nothing.
                        if (checkMessageLength(s)) {
                            RaiseController.getInstance().articleReview(
                                    getLoginAccount(),
                                    mArticleId,
                                    s.toString(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                            // After a successful post, the first page is reloaded
                                            // so the new review appears with fresh counts.
                                            loadFirstPageData(false);
                                        }
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    });
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_805));
            }
        });
        // Visitors are stopped before setCollected, which would otherwise send a collect request
        // without an account.
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                setCollected();
            }
        });
        // Each tap toggles the list between the reviews and the top of the article, and records a
        // statistics event.
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(39009);
                // On the first tap isJumpToReview is true, so the list scrolls to position 1 with
                // a 1px offset, the first item after the article web header. The next tap returns
                // to position 0.
                if(isJumpToReview){
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(1, 1);
                }else{
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
                // Flipping the flag after scrolling makes the taps alternate: review, top, review,
                // and so on.
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    /**
     * This listener base is shared by all three input targets, so the length check and the show
     * and hide handling behave the same everywhere. Subclasses supply only the draft key and what
     * to send.
     */
    private abstract class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        /**
         * The check is over 500 and not at least 500, so exactly 500 characters passes. This
         * matches the bar's max length of 500.
         */
        protected boolean checkMessageLength(CharSequence s) {
            if (s.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return false;
            }
            return true;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                mInputMaskView.show();
            } else {
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mInputMaskView.hide();
            }
            // Swipe-back is off while input is shown, so a swipe during typing does not close the
            // page.
            getSwipeBackLayout().setEnabled(!isShow);
        }
    }

    /**
     * This keeps the field and the visible count in step. For example, reviewNum 12 sets
     * mReviewNum to 12 and shows "12".
     */
    private void setCommentView(int commentCount) {
        mReviewNum = commentCount;
        mCommentView.setText(String.valueOf(commentCount));
    }

    /**
     * The branch is chosen from the current mCollected: true sends cancelCollect and false sends
     * collect. Both pass the same constant and the article id, and each new controller is
     * registered with the activity.
     */
    private void setCollected() {
        // The previous collect controller is cancelled first, so two overlapping toggles leave
        // only the latest request active.
        cancelController(mLastCollectController);
        if (mCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(),
                    8,
                    mArticleId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                            setCollectedView(!mCollected);
                        }
                    });
            registController(mLastCollectController);
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(),
                    8,
                    mArticleId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                        }
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                            setCollectedView(!mCollected);
                        }
                    });
            registController(mLastCollectController);
        }
        // The flag and icon flip right away, before the server answers. On an error the listeners
        // above flip them back.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }

    /**
     * This is the only place that writes mCollected besides setCollected's flip. Server and cache
     * loads go through here too, so the icon and the flag cannot diverge.
     */
    private void setCollectedView(boolean collected) {
        mCollected = collected;
        mCollectedView.setBackgroundResource(collected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    /**
     * Share does nothing until mArticleBean has been loaded, because share() reads the title,
     * summary, image and ids from it.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.article_detail));
        titleBar.setRightView(R.drawable.icon_share_white);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mArticleBean != null) {
                    share();
                }
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // A double tap on the title scrolls this activity's RecyclerView back to its head.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    /**
     * One builder is reused across taps. Its parameters are rewritten from the current
     * mArticleBean on every tap, so a bean refreshed by the network replaces cached values.
     */
    private void share() {
        if (mArticleBean != null) {
            String title = mArticleBean.title;
            String desc = mArticleBean.summary;
            String shareImg = mArticleBean.image;
            // The builder is created lazily on the first share and kept for later ones.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Each platform gets the same article web URL but with a different SHARE_FROM
            // constant, so the share source can be told apart per platform.
            mThirdShareBuilder.setDravidorParams(
                    title,
                    desc,
                    shareImg,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getRaiseDetailLink(mArticleBean.articleId, mArticleBean.categoryId));
            mThirdShareBuilder.setWeiboParams(
                    title,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WEIBO),
                    shareImg);
            mThirdShareBuilder.setQQParams(
                    title,
                    desc,
                    shareImg,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_QQ));
            // For QQ zone, the title slot is a single space and the article title goes into the
            // second argument.
            mThirdShareBuilder.setQzoneParams(
                    " ",
                    title,
                    shareImg,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(
                    title,
                    desc,
                    shareImg,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT),
                    4);
            // For WeChat Moments, the description is a single space and only the title carries
            // text.
            mThirdShareBuilder.setWechatMomentsParams(
                    title,
                    " ",
                    shareImg,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                    4);
            mThirdShareBuilder.setFacebookParams(
                    title,
                    WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_FACEBOOK),
                    shareImg);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mArticleBean.articleId);
            // Completed shares log a statistics event with the platform id. Errors are ignored.
            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int id) {
                    UmengStatistics.addStatisticEvent(40037012, id);
                }

                @Override
                public void onShareError(int id) {

                }
            });
            mThirdShareBuilder.build().show();
        }
    }

    /**
     * Paging is by lastId, because usePageNo returns false, so pageNo is not passed. The refresh
     * flag and limit come straight from the base paging logic.
     */
    @Override
    protected Controller getController(Listener<ArticleReviewListBean> listener, boolean refresh, long lastId, int pageNo, int limit) {
        return RaiseController.getInstance().articleReviewList(getLoginAccount(), refresh, mArticleId, lastId, limit, listener);
    }

    /**
     * True means the next comment-button tap goes to the reviews. This flag is only toggled in the
     * comment button handler.
     */
    boolean isJumpToReview = true;
    @Override
    public void getModel(List<EpoxyModel<?>> models, ArticleReviewBean bean) {
        // An empty list means this is the first review of the build, so the review-title header is
        // added lazily here. This keeps it out of view until there is at least one review.
        if (models.size() == 0) {
            initReviewHeadModel();
        }

        RaiseArticleReviewModel articleReviewModel = new RaiseArticleReviewModel(bean);
        articleReviewModel.setOnReviewClickListener(new RaiseArticleReviewModel.OnReviewClickListener() {
            @Override
            public void onClickUser(UserBean sender) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), sender.uid, sender);
            }
            @Override
            public void onLongClickContent() {
                new DraviDorDialogBuilder(getActivity())
                        .items(PetStringUtil.getString(R.string.pet_text_475))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                if (position == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, bean.content);
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onClickReplyBtn() {

                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // Review replies get their own key, for example "article42review7" for
                        // review 7. Drafts for a review therefore stay separate from the article
                        // comment draft.
                        return "article" + mArticleId + "review" + bean.reviewId;
                    }
                    @Override
                    public void onInputMessage(CharSequence s) {
                        if (checkMessageLength(s)) {
                            // The reply is sent with 1, 0, 0 as its three middle arguments, the
                            // same values used below when the user replies to their own sub-reply.
                            // The controller is registered with the activity.
                            registController(RaiseController.getInstance().articleReply(
                                    getLoginAccount(),
                                    mArticleId,
                                    bean.reviewId,
                                    1,
                                    0,
                                    0,
                                    s.toString(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                            loadFirstPageData(false);
                                        }
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    }));
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186) + bean.user.getDisplayName() + ":");
                // The keyboard is shown after init, and then the bar takes the place of the bottom
                // layout, matching the top-level comment flow.
                mCommentInputBar.showInputKeyBoard();

                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        models.add(articleReviewModel);

        // A null reply list is treated as zero replies, so the loop below is skipped.
        int replySize = bean.replyList == null ? 0 : bean.replyList.size();
        if (bean.replyList != null && replySize > 0) {
            // Only the first two replies become models. For example, 5 replies give models for
            // indexes 0 and 1, and the rest are reached through the "more" model.
            for (int index = 0; index < Math.min(2, replySize); index++) {
                final ArticleReviewReplyBean reviewReplyBean = bean.replyList.get(index);
                final int position = index;
                final int replyCount = replySize;
                // The index and list size are copied into finals for the anonymous model. isTop
                // and isBottom then use the values fixed for this reply when its model was built.
                RaiseArticleSubReviewModel articleSubReviewModel = new RaiseArticleSubReviewModel(reviewReplyBean) {
                    @Override
                    public boolean isTop() {
                        return position == 0;
                    }
                    // The bottom edge belongs to the last shown reply only when the list has at
                    // most two entries. With 2 replies index 1 is bottom, with 1 reply index 0 is
                    // both top and bottom, and with 3 replies neither shown reply is bottom.
                    @Override
                    public boolean isBottom() {
                        return replyCount <= 2 && replyCount - 1 == position;
                    }
                };
                articleSubReviewModel.setSubReviewClickListener(new RaiseArticleSubReviewModel.OnSubReviewClickListener() {
                    @Override
                    public void onClickUser(UserBean sender) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UserSpaceActivity.launch(getActivity(), sender.uid, sender);
                    }

                    @Override
                    public void onClickReplyItem() {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                            @Override
                            public String getSaveKey() {
                                // This draft key combines the review id and the sub-reply author's
                                // uid, so each author has its own draft.
                                return "article" + bean.reviewId + "review" + bean.reviewId + "act" + reviewReplyBean.user.uid;
                            }

                            @Override
                            public void onInputMessage(CharSequence s) {
                                if (checkMessageLength(s)) {
                                    Listener<Boolean> listener = new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                            loadFirstPageData(false);
                                        }
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    };
                                    // Replying to one's own sub-reply goes to the review itself
                                    if (reviewReplyBean.user.uid == getLoginAccount().getUid()) {
                                        RaiseController.getInstance().articleReply(getLoginAccount(),
                                                mArticleId,
                                                bean.reviewId,
                                                1,
                                                0,
                                                0,
                                                s.toString(),
                                                listener);
                                    } else {
                                        // The sub-reply is sent with 2 as the third middle
                                        // argument, plus the author's uid and that reply's
                                        // reviewId. This differs from the 1, 0, 0 used for a
                                        // direct reply to the review.
                                        RaiseController.getInstance().articleReply(getLoginAccount(),
                                                mArticleId,
                                                bean.reviewId,
                                                2,
                                                reviewReplyBean.user.uid,
                                                reviewReplyBean.reviewId,
                                                s.toString(),
                                                listener);
                                    }
                                }
                            }
                        }, PetStringUtil.getString(R.string.pet_text_186) + bean.user.getDisplayName() + ":");
                        mCommentInputBar.showInputKeyBoard();

                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                });
                models.add(articleSubReviewModel);
            }
        }

        // This uses the bean's replyCount, not the size of the returned list. The "more" entry
        // depends on the server-side count and opens the full review page for this review.
        if (bean.replyCount > 2) {
            final RaiseArticleMoreReviewModel raiseArticleMoreReviewModel = new RaiseArticleMoreReviewModel(bean.replyCount);
            raiseArticleMoreReviewModel.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    RaiseArticleReviewInfoActivity.launch(getActivity(), mArticleId, bean);
                }
            });
            models.add(raiseArticleMoreReviewModel);
        }

    }

    @Override
    public void onDataLoadComplete() {
    }

    /**
     * False makes the base class page by the last item's id, which getController forwards as
     * lastId.
     */
    @Override
    protected boolean usePageNo() {
        return false;
    }

    /**
     * Any pending detail request is cancelled and a new one is issued with true as its second
     * argument. The same listener handles the cached copy and the network copy, so the page can
     * fill from cache first and then refresh.
     */
    private void getNewsDetailRequest() {
        cancelController(mLastGetDetailController);

        mLastGetDetailController = RaiseController.getInstance().articleDetail(getLoginAccount(), true, mArticleId, new Listener<RaiseArticleBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            // A cached article fills the header, the review count and the collect icon just as the
            // network result does. A null cache hit leaves everything unchanged.
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleBean article) {
                if (article == null) {
                    return;
                }
                mArticleBean = article;
                initWebViewModel(article);
                setCommentView(article.reviewNum);
                setCollectedView(article.isCollect());
            }

            @Override
            public void onNext(Controller controller, RaiseArticleBean article) {
                if (article == null) {
                    return;
                }
                mArticleBean = article;
                initWebViewModel(article);
                setCommentView(article.reviewNum);
                setCollectedView(article.isCollect());
            }

            // The review list starts only when some article arrived. If both the cache and the
            // network gave nothing, reviews are not loaded.
            @Override
            public void onComplete(Controller controller) {
                if(mArticleBean != null){
                    readyLoadList();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {

            }

            // If an article is already on screen, from cache or an earlier load, the error is only
            // a toast. Otherwise the failure view is shown, and its retry leads back here through
            // onClickLoadFail.
            @Override
            public void onError(Controller controller, ClientException error) {
                if(mArticleBean != null){
                    ToastUtils.show(getContext(), error.getDetail());
                } else {
                    getEpoxyAdapter().setupLoadFailure(error.getDetail());
                }
            }
        });
        registController(mLastGetDetailController);
    }

    /**
     * The first article creates the web model and adds it as a header. Later articles, such as the
     * network copy after the cache, update the same model and notify it, so no second header is
     * added.
     */
    private void initWebViewModel(RaiseArticleBean bean) {
        if (mArticleWebModel == null) {
            mArticleWebModel = new RaiseArticleWebModel(getActivity(), bean);
            mArticleWebModel.setLoadListener(this);
            getEpoxyAdapter().addHeaderModel(mArticleWebModel);
        } else {
            mArticleWebModel.setup(bean);
            getEpoxyAdapter().notifyModel(mArticleWebModel);
        }
    }

    /**
     * The null check keeps the title header single, even though getModel calls this whenever the
     * models list is empty.
     */
    private void initReviewHeadModel() {
        if (mReviewTitleModel == null) {
            mReviewTitleModel = new RaiseReviewTitleModel();
            getEpoxyAdapter().addHeaderModel(mReviewTitleModel);
        }
    }

    /**
     * The web model is created only once an article arrives, so it may still be null when the
     * activity is destroyed.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mArticleWebModel != null) {
            mArticleWebModel.release();
        }
    }

    /**
     * This is called by the web model for images in the article. The download controller is
     * registered with the activity and also handed back to the caller.
     */
    @Override
    public Controller onImageDownLoad(String type, String src, Listener<File> listener) {
        Controller controller = PictureController.getInstance().downloadPicWithImageLoader(getLoginAccount(), src, listener);
        registController(controller);
        return controller;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_raise_article_detail;
    }

}
