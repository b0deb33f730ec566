/*
 * Shows the signed-in user's comment messages as a paged list, filtered by a comment type kept in
 * mCurrentType, which comes from the launch intent and can be changed from a title-bar drop-down
 * menu. A PageDataLoader drives paging and calls UserController.getUserComments. Results go to the
 * listener built in getGetUserCommentsListener, which fills ReviewsListAdapter and decides whether
 * more pages may be loaded. The adapter picks an image-style or text-style row for each comment.
 * Tapping a row opens the screen for that comment's source, chosen by the comment's type and
 * sub-type fields.
 */
package callara.client.android.petstar.ui.message;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostReviewDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageReviewImageItem;
import callara.client.android.petstar.ui.message.adapteritem.MessageReviewTextItem;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class CommentMessagesActivity extends PetstarActivity {
    /**
     * Intent extra key for the initial comment type; when it is absent onSafeCreate falls back to
     * UI_TYPE_IMAGE.
     */
    private static final String CURRENT_TYPE = "currentType";

    public static final int UI_TYPE_IMAGE = 0;
    public static final int UI_TYPE_TEXT = 1;


    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;

    private RecyclerView mRecyclerView;
    private ReviewsListAdapter mReviewAdapter;

    private PageDataLoader<GetUserCommentsBean> mCommentsPageDataLoader;

    /**
     * Holds the only request this screen keeps in flight; each new load cancels it first, so a
     * late reply for an old page or an old type cannot reach the listener.
     */
    private Controller mLastController;

    private DroppyMenuPopup mDroppyMenuPopup;

    /**
     * Type sent with every request. The values used in this class are 0, 1 and 4 (menu choices)
     * and 5 (fixed title, no menu); it is read again on each load, so changing it and then
     * reloading fetches the new type.
     */
    private int mCurrentType = UI_TYPE_IMAGE;

    /**
     * Does nothing for a null activity; the screen then opens with the default type.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommentMessagesActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Same as launch(Activity) but passes the starting type; 5 gives a fixed title and no filter
     * menu, see initTitleBar.
     */
    public static void launch(Activity activity, int currentType) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommentMessagesActivity.class);
            intent.putExtra(CURRENT_TYPE, currentType);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_message_user_share_reviews);

        // Must run before initTitleBar, which reads mCurrentType to decide whether the filter menu
        // is set up.
        mCurrentType = getIntent().getIntExtra(CURRENT_TYPE, UI_TYPE_IMAGE);

        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        //禁用item的闪烁
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The refresh callback uses mCommentsPageDataLoader, which is assigned below; this only
        // works because the callback runs later, on a user pull, not during onSafeCreate.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCommentsPageDataLoader.loadFirstPageData(false);
            }
        });

        // The third constructor argument is 20, and the fourth is 5 on Wi-Fi or 2 otherwise,
        // checked once when the screen is created.
        mCommentsPageDataLoader = new PageDataLoader<GetUserCommentsBean>(mRecyclerView, false,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserCommentsBean> listener, boolean isRefreshing, long id, int pageSize, int pageCount) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), isRefreshing, mCurrentType, id, pageCount, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCommentsBean> listener, long id, int pageSize, int pageCount) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), false, mCurrentType, id, pageCount, listener);
                registController(mLastController);
            }
        };
        // The loader owns the pull-to-refresh and loading views from here on, and it forwards
        // results to the listener set on the next lines.
        mCommentsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mCommentsPageDataLoader.setDepositLoadingView(loadingView);
        mCommentsPageDataLoader.setDelegateLoadListener(getGetUserCommentsListener());
        // Starts with no data; onSafeCheckData sees the empty adapter and triggers the first load.
        mReviewAdapter = new ReviewsListAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mReviewAdapter.isDataEmpty()) {
            if (!mCommentsPageDataLoader.isLoadingData()) {
                mCommentsPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);
        if (mCommentsPageDataLoader != null) {
            mCommentsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        // The adapter is released in destroy, after onSafeRelease has already stopped the loader
        // and the request.
        super.onSafeDestroy();
        releaseCommonAdapter(mReviewAdapter);
    }

    /**
     * All four callbacks share the adapter and loader. isLoadFirstData tells them whether a result
     * replaces the list or is appended to it.
     */
    private Listener<GetUserCommentsBean> getGetUserCommentsListener() {
        return new Listener<GetUserCommentsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserCommentsBean getUserShareReviewsBean) {
                if (getUserShareReviewsBean.reviewList != null && !getUserShareReviewsBean.reviewList.isEmpty()) {
                    if (mCommentsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.setData(getUserShareReviewsBean.reviewList);
                    } else {
                        mReviewAdapter.addDatas(getUserShareReviewsBean.reviewList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserCommentsBean getUserShareReviewsBean) {
                if (getUserShareReviewsBean == null) return;

                if (getUserShareReviewsBean.reviewList != null && !getUserShareReviewsBean.reviewList.isEmpty()) {
                    if (mCommentsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.setData(getUserShareReviewsBean.reviewList);
                    } else {
                        mReviewAdapter.addDatas(getUserShareReviewsBean.reviewList);
                    }
                }

                if (getUserShareReviewsBean.reviewList != null && !getUserShareReviewsBean.reviewList.isEmpty()) {
                    // Compares the rows now held with the server total. For example, with count
                    // 45, after pages of 20 and 20 the adapter holds 40, so load-more stays on.
                    // After a third page of 5 it holds 45, which is at least 45, so load-more is
                    // turned off.
                    if (mReviewAdapter.getDataCount() >= getUserShareReviewsBean.count) {
                        if (mCommentsPageDataLoader.isLoadMoreEnabled()) {
                            mCommentsPageDataLoader.setLoadMoreEnabled(false);
                            // The footer depends on isLoadMoreEnabled (see hasFootView), so it is
                            // refreshed only when that flag actually changes.
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mCommentsPageDataLoader.isLoadMoreEnabled()) {
                            mCommentsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                        // A short first page that is still below the total is filled out at once.
                        // For example, if the page size is 20 and the first page brings 8 of 45
                        // comments, 8 is less than 20 and the next page is requested without
                        // waiting for a scroll.
                        if (mCommentsPageDataLoader.isLoadFirstData()
                                && mReviewAdapter.getDataCount() < mCommentsPageDataLoader.getPageSize()) {
                            mCommentsPageDataLoader.loadNextPageData();
                        }
                    }
                } else {
                    // An empty or missing list means nothing more can come, so load-more is turned
                    // off whatever count says.
                    if (mCommentsPageDataLoader.isLoadMoreEnabled()) {
                        mCommentsPageDataLoader.setLoadMoreEnabled(false);
                        mReviewAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) return;

                if (mReviewAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1136));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (mReviewAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * For type 5 the title is fixed, and neither the arrow image nor the title click is set up, so
     * mTitleRightImageView stays null. showPopWindow, which uses it, can only be reached from the
     * click listener set in the else branch.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (mCurrentType == 5) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.message_notify));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
            mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
            mTitleRightImageView = mTitleBar.getTitleRightImageView();
            // A title tap opens or closes the filter menu; the arrow itself is not wired, since
            // the builder is told not to trigger on anchor clicks.
            mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    showPopWindow();
                }
            });
        }
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        // Back arrow closes the screen; the hardware back key is handled in onBackPressed, which
        // closes an open menu first.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

    }

    /**
     * Works as a toggle. A tap while the menu is showing only dismisses it, and the dismiss
     * listener turns the arrow back. Otherwise a new popup is built each time, so the highlighted
     * entry always matches the current mCurrentType.
     */
    private void showPopWindow() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
            return;
        }
        // Turns the arrow from 0 to 180 degrees over 150 ms on open; onDismiss runs the reverse
        // turn.
        ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0, 180).setDuration(150).start();
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
        droppyBuilder.triggerOnAnchorClick(false);
        // The three entries, in order, correspond to types 0, 1 and 4. The one matching
        // mCurrentType is drawn in the first color and the others in "#666666"; separators are
        // inset 10 dp on both sides.
        droppyBuilder
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), mCurrentType == 0 ? "#6da1d7" : "#666666", 16))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10.0f), 0, ScreenUtils.dp2px(getContext(), 10.0f), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.dynamics), mCurrentType == 1 ? "#6da1d7" : "#666666", 16))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10.0f), 0, ScreenUtils.dp2px(getContext(), 10.0f), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.my_poster_moment_post), mCurrentType == 4 ? "#6da1d7" : "#666666", 16));

        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                if (id == 0) {
                    if (mCurrentType != 0) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 0;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                        UmengStatistics.addStatisticEvent(38016006, 1L);
                    }
                } else if (id == 1) {
                    if (mCurrentType != 1) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 1;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.dynamics));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                        UmengStatistics.addStatisticEvent(38016006, 2L);
                    }
                } else if (id == 2) {
                    if (mCurrentType != 4) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 4;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_moment_post));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                        UmengStatistics.addStatisticEvent(38016006, 3L);
                    }
                }
            }
        });

        mDroppyMenuPopup = droppyBuilder.build();
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180, 0).setDuration(150).start();
            }
        });
        // The menu is 123 dp wide. The horizontal offset passed below is minus half the difference
        // between that width and the arrow's measured width. For example, 369 px and 48 px give
        // -(321)/2, which is -160 in integer division.
        int popViewWidth = ScreenUtils.dp2px(getContext(), 123);
        View menuView = mDroppyMenuPopup.getMenuView();
        menuView.setLayoutParams(new ViewGroup.LayoutParams(popViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuView.setBackgroundResource(R.drawable.middle_popup_bg);
        mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(popViewWidth - mTitleRightImageView.getMeasuredWidth()) / 2, 0);
    }

    @Override
    public void onBackPressed() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rows come in two kinds: 0 is built as MessageReviewImageItem and 1 as MessageReviewTextItem.
     * The footer depends on the loader's state.
     */
    private class ReviewsListAdapter extends CommonRcvAdapter<UserCommentBean> {

        private ReviewsListAdapter(List<UserCommentBean> datas) {
            super(datas);
        }

        @Override
        public int getItemType(int position, UserCommentBean userCommentBean) {
            if (userCommentBean.type == 2
                    || userCommentBean.type == 3) {
                return 0;
            } else if (userCommentBean.type == 5
                    || userCommentBean.type == 6
                    || userCommentBean.type == 7) {
                return 1;
            } else if (userCommentBean.type == 1) {
                UserShareReviewBean userShareReviewBean = userCommentBean.getUserShareReviewBean();
                if (userShareReviewBean != null) {
                    if (userShareReviewBean.shareType == 1
                            || userShareReviewBean.shareType == 3) {
                        return 0;
                    } else if (userShareReviewBean.shareType == 4) {
                        return 1;
                    }
                }
            } else if (userCommentBean.type == 4) {
                UserMomentsPostCommentBean userMomentsPostCommentBean = userCommentBean.getUserMomentsPostCommentBean();
                if (userMomentsPostCommentBean != null) {
                    if (userMomentsPostCommentBean.type == 1
                            || userMomentsPostCommentBean.type == 3) {
                        return 0;
                    } else if (userMomentsPostCommentBean.type == 4) {
                        return 1;
                    }
                }
            }
            return super.getItemType(position, userCommentBean);
        }

        @Override
        public AdapterItem<UserCommentBean> onCreateItem(int position) {
            if (position == 0) {
                return new MessageReviewImageItem() {
                    @Override
                    public void onClickUser(UserCommentBean item) {
                        UserBean user = item.user;
                        if (user == null) return;
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }

                    @Override
                    public void onClickItem(UserCommentBean item, int position) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UserBean user = item.user;
                        if (user == null) return;
                        if (item.type == 1) {
                            UserShareReviewBean userShareReviewBean = item.getUserShareReviewBean();
                            if (userShareReviewBean != null) {
                                // The ShareBean only carries the id and user into
                                // launchToCommentUser; its other fields stay at their defaults.
                                ShareBean shareBean = new ShareBean();
                                shareBean.id = userShareReviewBean.shareId;
                                shareBean.user = user;
                                ShareDetailActivity.launchToCommentUser(getActivity(), shareBean.id, shareBean.user, userShareReviewBean.reviewId);
                            }
                        } else if (item.type == 2) {
                            UserAdoptCommentBean adoptCommentBean = item.getUserAdoptCommentBean();
                            if (adoptCommentBean != null) {
                                AdoptDetailActivity.launchToCommentUser(getActivity(), adoptCommentBean.adoptId, user, adoptCommentBean.reviewId);
                            }
                        } else if (item.type == 3) {
                            UserMateCommentBean mateCommentBean = item.getUserMateCommentBean();
                            if (mateCommentBean != null) {
                                MateDetailActivity.launchToCommentUser(getActivity(), mateCommentBean.mateId, user, mateCommentBean.reviewId);
                            }
                        } else if (item.type == 4) {
                            UserMomentsPostCommentBean momentsReviewBean = item.getUserMomentsPostCommentBean();
                            if (momentsReviewBean != null) {
                                MomentsPostReviewDetailActivity.launch(getActivity(), momentsReviewBean.postId, momentsReviewBean.reviewId, true, false);
                            }
                        }
                    }

                };
            } else if (position == 1) {
                return new MessageReviewTextItem() {
                    @Override
                    public void onClickIcon(UserCommentBean item) {
                        UserBean user = item.user;
                        if (user == null) return;
                        if (item.type == 5) {
                            UserExpertHelpCommentBean expertHelpCommentBean = item.getUserExpertHelpCommentBean();
                            if (expertHelpCommentBean != null && expertHelpCommentBean.isExpert() || user.isProfessional()) {
                                ProfessionalSpaceActivity.launch(getActivity(), user.uid);
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        } else {
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }

                    @Override
                    public void onClickItem(UserCommentBean item, int position) {
                        if (item.type == 1) {
                            UserBean user = item.user;
                            if (user == null) return;
                            UserShareReviewBean userShareReviewBean = item.getUserShareReviewBean();
                            if (userShareReviewBean != null) {
                                ShareBean shareBean = new ShareBean();
                                shareBean.id = userShareReviewBean.shareId;
                                shareBean.user = user;
                                ShareDetailActivity.launchToCommentUser(getActivity(), shareBean.id, shareBean.user, userShareReviewBean.reviewId);
                            }
                        } else if (item.type == 4) {
                            UserMomentsPostCommentBean momentsReviewBean = item.getUserMomentsPostCommentBean();
                            if (momentsReviewBean != null) {
                                MomentsPostReviewDetailActivity.launch(getActivity(), momentsReviewBean.postId, momentsReviewBean.reviewId, true, false);
                            }
                        } else if (item.type == 5) {
                            UserExpertHelpCommentBean expertHelpCommentBean = item.getUserExpertHelpCommentBean();
                            if (expertHelpCommentBean != null) {
                                ExpertHelpReviewDetailActivity.launch(getActivity(), expertHelpCommentBean.helpId, expertHelpCommentBean.reviewId, true, false);
                            }
                        } else if (item.type == 6) {
                            UserNewsCommentBean userNewsCommentBean = item.getUserNewsCommentBean();
                            if (userNewsCommentBean != null) {
                                if (userNewsCommentBean.showType == 1) {
                                    NewsDetailActivity.launch(getActivity(), userNewsCommentBean.newsId, false);
                                } else if (userNewsCommentBean.showType == 2) {
                                    NewsImageTextActivity.launch(getActivity(), userNewsCommentBean.newsId, false);
                                } else if (userNewsCommentBean.showType == 3) {
                                    NewsVideoDetailActivity.launch(getActivity(), userNewsCommentBean.newsId, false);
                                }
                            }
                        } else if (item.type == 7) {
                            UserPartyCommentBean userPartyCommentBean = item.getUserPartyCommentBean();
                            if (userPartyCommentBean != null) {
                                if (userPartyCommentBean.activityType == 1) {
                                    PartyWeeklyDetailActivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 3) {
                                    PartyTextDetailAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 4) {
                                    PartyDetailVoteAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 5) {
                                    PartyDetailDebateAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }
                            }
                        }
                    }
                };
            }
            return null;
        }

        @Override
        public boolean hasFootView() {
            return mCommentsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mCommentsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item is built on each call, bound to this screen's RecyclerView.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
