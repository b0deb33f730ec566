/*
 * Shows one article review as a header row followed by a list of its replies, and lets the user
 * reply either to the review itself or to any one reply. The article id and review bean arrive in
 * the Intent built by launch; onSafeCreate reads them, prepares a hidden CommentInputBar with a
 * mask behind it, and adds the review as the header model. The list base class fetches replies
 * through getController and turns each reply into a row through getModel. Tapping a reply button
 * on the header or on a row initialises the single shared input bar with a listener for that
 * target. A successful post shows a toast and reloads the first page of replies.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleSubReviewModel;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.InputMaskView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.util.List;

/**
 * <pre>
 *     教育;评论的评论
 * </pre>
 */
public class RaiseArticleReviewInfoActivity extends PetstarListActivity<ArticleReviewReplyBean, ArticleReviewReplyListBean> {
    /**
     * Id of the article the review belongs to; 0 means the launch extra was missing, which makes
     * onSafeCreate call finish.
     */
    private long mArticleId;
    /** 这个是评论的数据传递进来的 */
    private ArticleReviewBean mArticleReviewBean;
    private CommentInputBar mCommentInputBar;
    private InputMaskView mInputMaskView;

    /**
     * Both extras are needed: onSafeCreate finishes when the id is 0 or the bean is null, and the
     * review bean travels as a Serializable extra.
     */
    public static void launch(Activity activity, long articleId, ArticleReviewBean reviewBean) {
        Intent intent = new Intent(activity, RaiseArticleReviewInfoActivity.class);
        intent.putExtra("reviewBean", reviewBean);
        intent.putExtra("articleId", articleId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mArticleId = getIntent().getLongExtra("articleId", 0);
        mArticleReviewBean = (ArticleReviewBean) getIntent().getSerializableExtra("reviewBean");
        if (mArticleId == 0 || mArticleReviewBean == null) {
            finish();
        }

        // The bar starts hidden and is only shown after a reply button has given it a listener
        // through init; the 500 limit here matches the check in checkMessageLength.
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // Asks the bar's parent not to intercept touch events, so touches inside the bar are
        // handled by the bar.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = (InputMaskView) findViewById(R.id.input_mask);
        // Touching the mask closes the input, and returning true consumes the touch so it never
        // reaches the list underneath.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mRecyclerView.addItemDecoration(new ArticleReplyDecoration(getContext()));

        initTitleBar();
        // The review itself becomes the header model, with its own user, long-press and reply
        // handlers.
        RaiseArticleReviewModel model = new RaiseArticleReviewModel(mArticleReviewBean);
        model.setOnReviewClickListener(new RaiseArticleReviewModel.OnReviewClickListener() {
            @Override
            public void onClickUser(UserBean userBean) {
                // When interceptAvatar returns true, the user space page is not opened.
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }

            @Override
            public void onLongClickContent() {
                new DraviDorDialogBuilder(getActivity())
                        .items(PetStringUtil.getString(R.string.pet_text_475))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // The dialog offers a single item, so index 0 copies the review
                                // text to the clipboard and any other index does nothing.
                                if (which == 0) {//复制
                                    Helper.setPrimaryClip(BaseApplication.app, mArticleReviewBean.content);
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onClickReplyBtn() {
                // Every reply target re-initialises the same input bar with a new listener; the
                // hint is the string resource followed by the target author's display name and a
                // colon.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // Built from the article id and the review id, e.g. article 12 and review
                        // 34 give "article12review34".
                        return "article" + mArticleId + "review" + mArticleReviewBean.reviewId;
                    }

                    @Override
                    public void onInputMessage(CharSequence messgage) {
                        // A reply to the review itself is posted as type 1 with target user and
                        // target reply both 0, and the request is registered with the activity
                        // through registController.
                        if (checkMessageLength(messgage)) {
                            //回复评论
                            registController(RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 1, 0, 0, messgage.toString(), new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean bean) {
                                    super.onNext(controller, bean);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                    loadFirstPageData(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            }));
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186) + mArticleReviewBean.user.getDisplayName() + ":");
                mCommentInputBar.showInputKeyBoard();
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        getEpoxyAdapter().addHeaderModel(model);
    }

    /**
     * Shared base for both reply listeners, holding the length check and tying the mask and bar
     * visibility to the keyboard state.
     */
    private abstract class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        public boolean checkMessageLength(CharSequence charSequence) {
            // More than 500 characters is rejected with a toast and nothing is posted; exactly 500
            // passes.
            if (charSequence.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return false;
            }
            return true;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // When the input closes, the bar goes back to GONE so it stays out of the layout until
            // the next reply tap.
            if (isShow) {
                mInputMaskView.show();
            } else {
                mCommentInputBar.setVisibility(View.GONE);
                mInputMaskView.hide();
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
        // The title bar's back button simply finishes the activity.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_raise_article_review_info;
    }

    @Override
    public void getModel(List<EpoxyModel<?>> models, ArticleReviewReplyBean bean) {
        RaiseArticleSubReviewModel model = new RaiseArticleSubReviewModel(bean) {
            @Override
            public boolean isTop() {
                // The row is the top one when nothing has been added to models yet.
                return models.size() == 0;
            }

            @Override
            public boolean isBottom() {
                //如果评论的回复数正好等于model.size+1的时候，就是最底部
                int itemSize = models.size();
                // E.g. replyCount 3 with two rows already in models: 3 == 2 + 1, so this third row
                // is the bottom one.
                return mArticleReviewBean.replyCount == itemSize + 1;
            }
        };

        model.setSubReviewClickListener(new RaiseArticleSubReviewModel.OnSubReviewClickListener() {
            @Override
            public void onClickUser(UserBean userBean) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }

            @Override
            public void onClickReplyItem() {
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // E.g. review 34, reply 56 written by user 78 give
                        // "article34review56act78".
                        return "article" + mArticleReviewBean.reviewId + "review" + bean.reviewId + "act" + bean.user.uid;
                    }

                    @Override
                    public void onInputMessage(CharSequence messgage) {
                        if (checkMessageLength(messgage)) {
                            //回复评论
                            Listener<Boolean> listener = new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean aBean) {
                                    super.onNext(controller, aBean);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                    loadFirstPageData(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            };
                            // Replying to one's own reply is posted like a reply to the review
                            // (type 1 with zeros); replying to someone else's reply is type 2
                            // carrying that user's uid and that reply's id.
                            if (bean.user.uid == getLoginAccount().getUid()) {
                                RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 1, 0, 0, messgage.toString(), listener);
                            } else {
                                RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 2, bean.user.uid, bean.reviewId, messgage.toString(), listener);
                            }
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186) + bean.user.getDisplayName() + ":");
                mCommentInputBar.showInputKeyBoard();
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        models.add(model);
    }

    @Override
    protected boolean usePageNo() {
        // Paging here does not use page numbers, though getController still passes pageNo and
        // pageSize on to the request.
        return false;
    }

    @Override
    protected Controller getController(Listener<ArticleReviewReplyListBean> listener, boolean cleanCache, long startId, int pageNo, int pageSize) {
        // Replies are fetched by the review id alone; the article id is not part of this request.
        return RaiseController.getInstance().articleReviewReplyList(getLoginAccount(), cleanCache, mArticleReviewBean.reviewId, pageNo, pageSize, listener);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the first page only when the adapter holds no item rows yet, so a list that is
        // already filled is kept as it is.
        if (!getEpoxyAdapter().hasItemModel()) {
            loadFirstPageData(true);
        }
    }
}
