/*
 * Shows one review of a party with a paged list of its replies, and lets the user reply to the
 * review or to a reply, like it, copy text and open user spaces. onSafeCreate reads and checks the
 * intent extras and wires up the list, the input bar and a paging loader. onSafePostCreate then
 * fetches the review, and only a non-null network result starts loading the first reply page. The
 * review bean is shared state: the header item draws it, the input listener reads it when posting,
 * and like events adjust its count. One controller slot serves the review and reply-page requests,
 * so each new one cancels the last; a second slot serves likes.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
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
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartyLayerReviewDetailActivity extends PetstarActivity {
    /**
     * Extra key for the "party ended" flag. When the flag is true, replying and liking are refused
     * with a toast instead of sending anything.
     */
    private static final String IS_PARTY_END = "isPartyEnd";

    private RecyclerView mRecyclerView;
    private PartyReviewReptyAdapter mPartyReviewReptyAdapter;
    /**
     * Pager whose two overridden hooks below issue the reply-list requests. Its results go to the
     * delegate listener built by getPartyReviewReptyListListListener.
     */
    private PageDataLoader<GetPartyReviewReptyListBean> mPostReviewsPageDataLoader;

    /**
     * Both ids come from the intent and default to -1; onSafeCreate closes the screen if either is
     * negative.
     */
    private long mPartyId;
    private long mPartyReviewId;
    private int mPartyType;
    private boolean isPartyEnd;
    /**
     * mLastController is shared by getPartyReviewInfo and both reply-page hooks, so starting any
     * of them cancels whichever is still running. mLastLikeController serves only like and unlike.
     */
    private Controller mLastController, mLastLikeController;
    private CommentInputBar mCommentInputBar;
    /**
     * Null until the review request delivers cached or network data. It is set back to null when
     * the server answers with no review.
     */
    private PartyReviewBean mPartyReviewBean;

    private PartyLayerReviewHeadItem mPartyLayerReviewHeadItem;
    private LoadingView mLoadingView;
    /**
     * Read from the "isShowKeyboard" extra. launch does not put this extra, so it is false when
     * the screen is opened through launch.
     */
    private boolean mIsShowKeyboard;

    /**
     * A null activity is ignored. The extra names written here must match the ones read in
     * onSafeCreate.
     */
    public static void launch(Activity activity, int partyType, long partyId, long reviewId, boolean ispartyEnd) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyLayerReviewDetailActivity.class).putExtra("partyType", partyType).putExtra("partyId", partyId)
                    .putExtra("partyReviewId", reviewId).putExtra(IS_PARTY_END, ispartyEnd));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing type stays -1, which matches no case in jumpToNext and neither statistics
        // branch in onInputMessage.
        mPartyType = intent.getIntExtra("partyType", -1);
        mPartyId = intent.getLongExtra("partyId", -1);
        mPartyReviewId = intent.getLongExtra("partyReviewId", -1);
        isPartyEnd = intent.getBooleanExtra(IS_PARTY_END, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);

        // A negative id, including the -1 default, finishes before any view is inflated. This is
        // why onSafeRelease checks the input bar and the loader for null.
        if (mPartyReviewId < 0 || mPartyId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_party_layer_review_detail);

        // At this point there is no review bean yet, so only the back button and the hidden right
        // view are set. The title is filled in later by onUpdateViews.
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an item animator, data changes redraw the rows without change animations.
        mRecyclerView.setItemAnimator(null);
        // This single instance is returned by the adapter's onCreateHeadItem and re-rendered by
        // onUpdateViews whenever the review bean changes.
        mPartyLayerReviewHeadItem = new PartyLayerReviewHeadItem(getActivity(), mRecyclerView);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // 500 is the same limit that onInputMessage checks before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();

        setListener();

        // Pull-to-refresh re-fetches the review. A successful result then reloads the first page
        // of replies through onNext.
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPartyReviewInfo();
            }
        });

        // Passes 20 plus a value that depends on the connection: 5 on Wi-Fi, 2 otherwise.
        mPostReviewsPageDataLoader =
                new PageDataLoader<GetPartyReviewReptyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                    @Override
                    protected void onLoadFirstPageData(Listener<GetPartyReviewReptyListBean> listener, boolean needCache, long dataId, int offset,
                            int size) {
                        // Cancelling first means an older review or page request sharing this slot
                        // cannot deliver after this one starts.
                        cancelController(mLastController);
                        // Only the first page passes the loader's needCache flag; later pages
                        // always request fresh data.
                        mLastController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), needCache, mPartyReviewId, mPartyType,
                                dataId, offset, size, listener);
                        registController(mLastController);
                    }

                    @Override
                    protected void onLoadNextPageData(Listener<GetPartyReviewReptyListBean> listener, long dataId, int offset, int size) {
                        cancelController(mLastController);
                        mLastController =
                                PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), false, mPartyReviewId, mPartyType, dataId,
                                        offset, size, listener);
                        registController(mLastController);
                    }
                };
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Page results go to this listener, which fills the adapter and turns load-more on or off.
        mPostReviewsPageDataLoader.setDelegateLoadListener(getPartyReviewReptyListListListener());

        // The adapter starts with no rows. Rows arrive only through setData and addDatas in the
        // page listener, or addData after a local reply.
        mPartyReviewReptyAdapter = new PartyReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPartyReviewReptyAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // On a fresh create the bean is null, so the review is fetched first. If a bean is already
        // present, it is drawn and replies are loaded directly.
        if (mPartyReviewBean == null) {
            getPartyReviewInfo();
        } else {
            mPartyLayerReviewHeadItem.onUpdateViews();
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }
        // After 200 ms the screen tries to open the input for replying to the review.
        // onClickReviewView does nothing until the review's user is known, so if the review has
        // not arrived by then no keyboard opens.
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }

        // Subscribes to like-change events. onSafeRelease undoes this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Cached data renders the header early; onNext is the final answer and decides between loading
     * replies and showing the deleted-review dialog. It shares mLastController with the reply
     * pages, so a refresh cancels a page load in flight.
     */
    private void getPartyReviewInfo() {
        cancelController(mLastController);
        mLastController = PartyController.getInstance().getPartyReviewInfo(getLoginAccount(), mPartyReviewId, mPartyType, mPartyId,
                new Listener<PartyReviewBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, PartyReviewBean data) {
                        mPartyReviewBean = data;
                        mPartyLayerReviewHeadItem.onUpdateViews();
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The spinner is shown only while there is nothing to display yet.
                        if (mPartyReviewBean == null) {
                            mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onNext(Controller controller, PartyReviewBean partyReviewBean) {
                        mPartyReviewBean = partyReviewBean;
                        // With a null bean, onUpdateViews skips every view except the title bar,
                        // so the header keeps whatever it last showed.
                        mPartyLayerReviewHeadItem.onUpdateViews();
                        // A null review from the server is treated as deleted. The dialog offers
                        // to go to the party or to close this screen.
                        if (partyReviewBean == null) {
                            showDelReviewDialog();
                        } else {
                            mPostReviewsPageDataLoader.loadFirstPageData(true);
                        }
                        // The loading view is cleared in both branches.
                        mLoadingView.setLoading(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // If nothing has been shown yet, the fail view replaces the content and
                        // its click retries this same request. Otherwise a toast is shown and the
                        // current content stays.
                        if (mPartyReviewBean == null) {
                            mLoadingView.setLoadFailVisible(e.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    getPartyReviewInfo();
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), e.getDetail());
                        }

                    }
                });
        registController(mLastController);
    }

    /**
     * The first callback opens the party's detail screen through jumpToNext; the second callback
     * closes this screen.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254),
                PetStringUtil.getString(R.string.pet_text_965), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        jumpToNext();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    /**
     * Types 1, 3, 4 and 5 each open a different party detail screen. Any other type opens nothing,
     * and this screen stays open because only the other dialog callback calls finish.
     */
    private void jumpToNext() {
        switch (mPartyType) {
            case 1:
                PartyWeeklyDetailActivity.launch(getActivity(), mPartyId);
                break;
            case 3:
                PartyTextDetailAcivity.launch(getActivity(), mPartyId);
                break;
            case 5:
                PartyDetailDebateAcivity.launch(getActivity(), mPartyId);
                break;
            case 4:
                PartyDetailVoteAcivity.launch(getActivity(), mPartyId);
                break;
        }
    }

    /**
     * Handles every reply page. The loader's isLoadFirstData tells a first page, which replaces
     * the rows, from a later page, which appends.
     */
    private Listener<GetPartyReviewReptyListBean> getPartyReviewReptyListListListener() {
        return new Listener<GetPartyReviewReptyListBean>() {
            @Override
            public void onNext(Controller controller, GetPartyReviewReptyListBean data) {
                if (data != null) {
                    // A null or empty list leaves the adapter rows as they are.
                    if (data.replyList != null && !data.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPartyReviewReptyAdapter.setData(data.replyList);
                        } else {
                            mPartyReviewReptyAdapter.addDatas(data.replyList);
                        }
                    }

                    // Paging stops when a page is empty or the adapter already holds at least
                    // data.count rows. For example, with count 45 and pages of 20, 20 and 5, the
                    // adapter holds 45 after the third page and load-more is switched off.
                    // updateHeaderAndFooter runs only when the flag actually flips.
                    if (data.replyList == null || data.replyList.isEmpty() || mPartyReviewReptyAdapter.getDataCount() >= data.count) {
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                        // If the first page came back shorter than the page size but the count
                        // says more rows exist, the next page is requested at once. For example,
                        // with a page size of 20, a first page of 12 rows and count 30 triggers
                        // loadNextPageData.
                        if (mPostReviewsPageDataLoader.isLoadFirstData()
                                && mPartyReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewReptyListBean data) {
                if (data != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPartyReviewReptyAdapter.setData(data.replyList);
                    } else {
                        mPartyReviewReptyAdapter.addDatas(data.replyList);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failed page only shows a toast; the rows already loaded stay.
                ToastUtils.show(getContext(), e.getDetail());
            }

        };
    }

    private void setListener() {
        // The mask sits over the content while the input is open. Touching it collapses the input
        // bar.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                // Returning true consumes the touch, so the views under the mask never receive it.
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // The default listener has no model, so a send replies to the review itself rather than to
        // a reply.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
    }

    /**
     * Always has the shared header item. The footer appears only while load-more is on, at least
     * one row exists and a load is running.
     */
    public class PartyReviewReptyAdapter extends CommonRcvAdapter<PartyReviewReplyBean> {
        protected PartyReviewReptyAdapter(List<PartyReviewReplyBean> list) {
            super(list);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyLayerReviewHeadItem;
        };

        @Override
        public AdapterItem<PartyReviewReplyBean> onCreateItem(int type) {
            return new PartyLayerReviewReplyItem() {
                @Override
                public boolean isLastItem() {
                    // position is the item's own field. After a reply is added locally, the row
                    // before it is refreshed so its isLastItem result changes.
                    return position == PartyReviewReptyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(PartyReviewReplyBean bean, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickItem(final PartyReviewReplyBean model, int position) {
                    if (isPartyEnd) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        return;
                    }
                    // Tapping your own reply does nothing. Tapping someone else's reply retargets
                    // the input to that reply, with a hint formatted from their display name.
                    if (getLoginAccount().getUid() != model.user.uid) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final PartyReviewReplyBean model, int position) {
                    new DraviDorDialogBuilder(PartyLayerReviewDetailActivity.this.getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The dialog has one entry, and position 0 copies the reply
                                    // text to the clipboard.
                                    if (position == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            }).show();
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    /**
     * Holds the target of one send. type stays 1 for a reply to the review; a model with a
     * positive id switches it to 2 and records the reply id and the user being answered.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        int type = 1;
        long atUid = 0;
        UserBean atUser;
        long replyId = 0;

        public CustomCommentInputBarChangeListener(PartyReviewReplyBean model) {
            // A model with an id of 0 or less is treated like null, so the send targets the
            // review.
            if (model != null && model.id > 0) {
                type = 2;
                replyId = model.id;
                atUser = model.user;
                // atUid stays 0 when the reply has no user.
                atUid = atUser == null ? 0 : atUser.uid;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShowStatus) {
            // Showing fades the mask from 0.15 to 1 and makes it visible when the fade starts.
            // Hiding resets the target, fades the mask from 1 to 0 and sets it GONE only when the
            // fade ends. The input bar itself switches visibility at once.
            if (isShowStatus) {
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
                // Resetting here means the next time the input opens, it defaults to replying to
                // the review.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1.0f, 0f);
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
            // The key joins party, party type, review, send type, answered user and reply id. For
            // example, party 7, type 5, review 12, answering reply 40 by user 99 gives
            // "7_5_12_2_99_40", while replying to the review gives "7_5_12_1_0_0", so each target
            // has its own key.
            return mPartyId + "_" + mPartyType + "_" + mPartyReviewId + "_" + type + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence inputMessage) {
            // Text that is blank after trimming is ignored. Text over 500 characters only shows a
            // toast; in both cases the current target stays.
            if (!TextUtils.isEmpty(inputMessage.toString().trim())) {
                if (inputMessage.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // A request is sent only once the review and its author are loaded. The reset
                    // below still runs either way.
                    if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
                        // A statistics event is recorded only for party types 4 and 5.
                        if (mPartyType == 4) {
                            UmengStatistics.addStatisticEvent(32003008, 2);
                        } else if (mPartyType == 5) {
                            UmengStatistics.addStatisticEvent(32003012, 2);
                        }
                        registController(PartyController.getInstance().reply(getLoginAccount(), mPartyId, mPartyType,
                                mPartyReviewId, type, atUid, replyId, inputMessage.toString(), new Listener<IdBean>() {
                                    @Override
                                    public void onNext(Controller controller, IdBean object) {
                                        // The new reply is added locally only when load-more is
                                        // off, meaning the adapter already holds the last page.
                                        // While more pages remain, nothing is added here.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            PartyReviewReplyBean replyBean = new PartyReviewReplyBean();
                                            replyBean.id = object.id;
                                            replyBean.user = getLoginAccount().makeUserBean();
                                            // A type 2 send marks the answered reply's user;
                                            // otherwise it marks the review's author.
                                            replyBean.atUser = type == 2 ? atUser : mPartyReviewBean.user;
                                            replyBean.content = inputMessage.toString();
                                            replyBean.replyTime = System.currentTimeMillis();
                                            mPartyReviewBean.replyCount += 1;
                                            mPartyReviewReptyAdapter.addData(replyBean);
                                            // Refreshes the row before the new one, whose
                                            // isLastItem result has just changed. For example, 3
                                            // rows after adding gives index 1; Math.max keeps the
                                            // index at 0 when the new reply is the only row.
                                            mPartyReviewReptyAdapter.updateItem(Math.max(0, mPartyReviewReptyAdapter.getDataCount() - 2));
                                            // The review bean's reply list now refers to the
                                            // adapter's list. replyCount was also raised by one
                                            // above.
                                            mPartyReviewBean.replyList = mPartyReviewReptyAdapter.getData();
                                            // After 500 ms the list scrolls to the position equal
                                            // to the row count.
                                            runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  mRecyclerView.scrollToPosition(mPartyReviewReptyAdapter.getDataCount());
                                                              }
                                                          }, 500);
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        ToastUtils.show(getContext(), e.getDetail());
                                    }
                                }));
                    }

                    // Every non-blank send within the limit returns the input to targeting the
                    // review, whether or not a request went out.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles Back first. The activity's own Back runs only when onBackKeyDown
        // returns false.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * A null user is ignored. Special users open their own space screen; everyone else opens the
     * regular user space.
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
     * Targets the review itself. It is refused when the party has ended and needs the review
     * author's name for the hint.
     */
    private void onClickReviewView() {
        if (isPartyEnd) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
            return;
        }
        if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null),
                    String.format(PetStringUtil.getString(R.string.receive_format), mPartyReviewBean.user.getDisplayName()));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * onBindViews finds the views and onSetViews attaches their listeners. onUpdateViews draws
     * mPartyReviewBean and runs after every review fetch and like event.
     */
    private class PartyLayerReviewHeadItem extends AdapterHeadItem {
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView specialNameView;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        public TextView like;

        private LinearLayout nameLayoutView;
        private ImageView debateIcon;

        public PartyLayerReviewHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public void onBindViews(View view) {
            iconView = (UserAvatarView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            // Caps the name at the screen width minus 180 dp. For example, a 1080 px screen at
            // density 3 leaves 1080 - 540 = 540 px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180));
            specialNameView = (TextView) view.findViewById(R.id.special_name);
            timeView = (TextView) view.findViewById(R.id.time);
            contentView = (TextView) view.findViewById(R.id.content);
            reviewView = (TextView) view.findViewById(R.id.review);
            nameLayoutView = (LinearLayout) view.findViewById(R.id.top_layout);
            debateIcon = (ImageView) view.findViewById(R.id.debate_icon);
            like = (TextView) view.findViewById(R.id.like);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPartyReviewBean != null) {
                        onClickToSpace(mPartyReviewBean.user);
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // Copies the review's content to the clipboard.
                                    Helper.setPrimaryClip(getContext(), mPartyReviewBean.content);
                                }
                            }).show();
                    return true;
                }
            });

            reviewView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickReviewView();
                }
            });

            like.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // When interceptAvatar returns true, nothing is sent.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (isPartyEnd) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        return;
                    }
                    cancelController(mLastLikeController);
                    // Chooses unlike or like from the bean's current state. The listeners only
                    // report errors; the header changes only when onEventMainThread receives a
                    // like event for this review.
                    if (mPartyReviewBean.isLike()) {
                        mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3,
                                mPartyReviewId, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        ToastUtils.show(getContext(), e.getDetail());
                                    }
                                });
                    } else {
                        mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3,
                                mPartyReviewId, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        ToastUtils.show(getContext(), e.getDetail());
                                    }
                                });
                    }
                    registController(mLastLikeController);
                }
            });
        }

        @Override
        public void onUpdateViews() {
            // With no bean, only the title bar is refreshed.
            if (mPartyReviewBean != null) {
                if (mPartyReviewBean.user != null) {
                    // Special users show the single special-name view and hide the regular name
                    // row.
                    if (UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid)) {
                        specialNameView.setVisibility(View.VISIBLE);
                        nameLayoutView.setVisibility(View.GONE);
                    } else {
                        specialNameView.setVisibility(View.GONE);
                        nameLayoutView.setVisibility(View.VISIBLE);
                    }
                    iconView.showUser(mPartyReviewBean.user);
                    nameView.setText(mPartyReviewBean.user.getDisplayName());
                    specialNameView.setText(mPartyReviewBean.user.getDisplayName());
                }

                timeView.setText(PetTimeUtils.timeFormat(mPartyReviewBean.reviewTime));
                contentView.setText(Helper.fromHtml(mPartyReviewBean.content));

                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mPartyReviewBean.likeCount));
                like.setSelected(mPartyReviewBean.isLike());

                // The debate badge is used only for party type 5: supported 1 shows blue, 2 shows
                // red, and any other value clears it. Every other party type clears it too.
                if (mPartyType == 5) {
                    if (mPartyReviewBean.supported == 1) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_blue_small);
                    } else if (mPartyReviewBean.supported == 2) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_red_small);
                    } else {
                        debateIcon.setImageBitmap(null);
                    }
                } else {
                    debateIcon.setImageBitmap(null);
                }
            }

            // The title depends on the bean, so it is rebuilt on each update.
            initTitleBar();
        }

        @Override
        public int getLayoutResId() {
            return R.layout.party_layer_review_detail_head;
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // Until a bean with a user arrives, the title is left as it is. A non-special author with
        // a positive cell shows that number followed by a fixed suffix, for example 3 gives "3"
        // plus the suffix; anything else shows a fixed title.
        if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
            if (!UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid) && mPartyReviewBean.cell > 0) {
                titleBar.setTitleView(mPartyReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            } else {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            }
        }

        titleBar.setRightViewIsGone();
        // The back button finishes the screen directly.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops like events before the input bar and the pager are released, then cancels the
        // review or page request still in the shared slot.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after the release steps in onSafeRelease.
        releaseCommonAdapter(mPartyReviewReptyAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent changeEvent) {
        // Events that arrive before the review is loaded, or that concern another review, are
        // ignored.
        if (mPartyReviewBean == null) {
            return;
        }
        if (mPartyReviewId == changeEvent.reviewId) {
            mPartyReviewBean.setLike(changeEvent.isLike);

            // Moves the count by one and clamps it at zero. For example, an unlike event with a
            // count of 0 gives -1, which becomes 0.
            mPartyReviewBean.likeCount = changeEvent.isLike ? mPartyReviewBean.likeCount + 1 : mPartyReviewBean.likeCount - 1;
            mPartyReviewBean.likeCount = mPartyReviewBean.likeCount < 0 ? 0 : mPartyReviewBean.likeCount;

            mPartyLayerReviewHeadItem.onUpdateViews();
        }
    }
}
