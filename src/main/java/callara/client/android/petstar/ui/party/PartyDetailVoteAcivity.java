/*
 * Shows one vote-style party: a header with the party detail and its choices, a vote action, and a
 * paged list of hot and new reviews with replies, likes, copying and sharing. Loading starts in
 * getPartyDetail_3_0, which runs when onSafeCheckData finds no reviews and on pull-to-refresh. Its
 * result updates the header item and the input bar, then goes to loadFirstPageData, which fetches
 * reviews only once the user has voted or the party has ended. PageDataLoader drives paging, and
 * its delegate listener fills PartyDetailAdapter. mPartyDetailBean and the separator positions are
 * shared by the header, the click handlers, the review listener and the code that inserts new
 * reviews.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.PartyVoteCompleteEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartyDetailVoteAcivity extends PetstarActivity {

    private FixedRecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Holds only review rows; the head item is mAdapterHeadItem, so a review at data index i sits
     * at RecyclerView position i + 1.
     */
    private PartyDetailAdapter mReviewAdapter;
    /**
     * Renders the party detail it reads back through getPartyDetailBean. The page loader also uses
     * it as the place for its loading and failure states.
     */
    private PartyVoteDetailItem mAdapterHeadItem;

    private CommentInputBar mCommentInputBar;
    /**
     * Dims the list while the comment input is open; any touch on it closes the input.
     */
    private View mInputMaskView;

    /**
     * Read from the "partyId" extra; a value of zero or less closes the screen in onSafeCreate.
     */
    private long mPartyId;

    /**
     * Null until the first cached or network detail arrives. The voting, input bar, like, reply
     * and share paths all check it before acting.
     */
    private PartyDetailBean mPartyDetailBean;

    /**
     * Number of hot reviews at the front of the adapter data, set only from a first-page or cached
     * result.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index of the review that shows the "new" separator. With 3 hot reviews it is 3; with
     * none it is 0. It starts at -1 until the first result, and posting a review clamps it up to
     * 0.
     */
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Data index of the review that shows the "hot" separator. It is 0 when hot reviews exist, and
     * -1 otherwise, which no row position matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * Kept across shares so later shares reuse it; a new panel is built from it each time share
     * runs.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Pages the review list; its delegate listener is getPartReviewListListener.
     */
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    /**
     * Each controller field keeps the last request of its kind, so a new request can cancel the
     * previous one and onSafeRelease can cancel all of them.
     */
    private Controller mGetReviewController;
    private Controller mLastSupportController;
    private Controller mLastLikeController;
    private Controller
            mGetPartyDetailController;

    /**
     * A null activity is ignored. The id travels under the "partyId" extra, which onSafeCreate
     * reads.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyDetailVoteAcivity.class).putExtra("partyId", partyId));
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Defaults to -1 so a missing extra fails the check below and the screen closes before its
        // layout is set.
        mPartyId = getIntent().getLongExtra("partyId", -1L);
        if(mPartyId <= 0){
            finish();
            return;
        }

        setContentView(R.layout.activity_party_vote_detail);

        // initView must run before onSafeCheckData, which reads mReviewAdapter and
        // mReviewsPageDataLoader.
        initTitleBar();
        initInputViews();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only when no review is shown and no page request is running. The cache flag lets
        // a cached detail appear first.
        if (mReviewAdapter.isDataEmpty()
                && !mReviewsPageDataLoader.isLoadingData()){
            getPartyDetail_3_0(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration lets onEventMainThread receive PartyReviewLikeChangeEvent; onSafeRelease
        // unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        Map<String, Object> eventMap = new ArrayMap<>();
        // The statistic carries the party id and the fixed type value, both as strings.
        eventMap.put("bannerId", String.valueOf(mPartyId));
        eventMap.put("bannerType", String.valueOf(4));
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003003, eventMap));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Cancels every outstanding request so its callbacks no longer reach the released views
        // and loader.
        cancelController(mGetReviewController);
        cancelController(mLastSupportController);
        cancelController(mLastLikeController);
        cancelController(
                mGetPartyDetailController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The head item's web view is destroyed explicitly; both null checks cover a header that
        // never created one.
        if (mAdapterHeadItem != null && mAdapterHeadItem.getWebView() != null) {
            mAdapterHeadItem.getWebView().onDestroy();
        }
        // Releases the adapter through the base activity's helper.
        releaseCommonAdapter(mReviewAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the input bar. The activity handles it only when onBackKeyDown
        // returns false, meaning the bar did not consume it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // Returning true consumes every touch, so rows under the mask get no clicks while the
        // input is open.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // Matches the 500-character check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has reviewId 0, so text sent without picking a review posts a new
        // top-level review.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));

        // Kept hidden until showCommentInputBar sees a loaded, voted and unfinished party.
        hideCommentInputBar();
    }

    private void initView() {
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows updated in place by updateItem or notifyDataSetChanged
        // redraw without change animations.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache, and that flag is passed on to the review reload
                // in onNext.
                getPartyDetail_3_0(false);
            }
        });

        // Connects the header to this screen. Tapping a choice votes with its id and its index in
        // the header's list; support uses that index to bump the local count.
        mAdapterHeadItem = new PartyVoteDetailItem(getActivity(), mRecyclerView) {

            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            @Override
            public void onClickItem(PartyDetailItemBean itemBean, int pos) {
                if (itemBean != null) {
                    support(itemBean.id, pos);
                }
            }

            @Override
            public Activity getCurrentActivity() {
                return getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                // The header's failure view retries with the cache allowed, the same as the first
                // load.
                getPartyDetail_3_0(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };

        // Page size is 20. The last argument is 5 on Wi-Fi and 2 otherwise.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, null, false,
                20,
                NetworkUtils.isWifiConnected(getContext()) ?
                        5 :
                        2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean isNeedCache, long lastId, int currentPosition, int pageSize) {
                // Cancels any running review request so only one page request is live; the new
                // controller replaces it and is registered with the activity.
                cancelController(mGetReviewController);
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), isNeedCache, mPartyId, 4, lastId, pageSize, listener);
                registController(mGetReviewController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long lastId, int currentPosition, int pageSize) {
                cancelController(mGetReviewController);
                // Pages after the first never read the cache.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, 4, lastId, pageSize, listener);
                registController(mGetReviewController);
            }
        };
        // The loader shows its loading, empty and failure states in the head item and ends the
        // pull-to-refresh. Its results go to getPartReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        // Starts with no data; the review listener fills it.
        mReviewAdapter = new PartyDetailAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    private void getPartyDetail_3_0(final boolean isNeedCache) {
        // Cancels an earlier detail request so an older response cannot overwrite a newer one.
        cancelController(
                mGetPartyDetailController);
        mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), isNeedCache, mPartyId, new Listener<PartyDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading state only when nothing has been shown yet. A
                // refresh keeps the current header.
                if (mPartyDetailBean == null){
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyDetailBean bean) {
                // Cached detail is shown at once, but reviews are loaded only after the network
                // result in onNext.
                mPartyDetailBean = bean;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyDetailBean bean) {
                mPartyDetailBean = bean;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();

                // The network detail decides whether reviews can load; the caller's cache flag is
                // passed through.
                loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Ends the pull-to-refresh in either case. Without any detail the header shows the
                // error with a retry. With an existing detail only a toast appears, and the first
                // review page is requested directly, without loadFirstPageData's voted-or-ended
                // check.
                mPullToRefreshView.setRefreshFail();
                if (mPartyDetailBean == null){
                    mAdapterHeadItem.setLoadedFailed(e.getDetail());
                }else {
                    ToastUtils.show(getContext(), e.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
        registController(mGetPartyDetailController);
    }

    private void support(final long choiceItemId, final int pos){
        // Records the chosen item id as a statistic before the request starts.
        UmengStatistics.addStatisticEvent(3020098, choiceItemId);

        // A second tap cancels the earlier vote request.
        cancelController(mLastSupportController);
        mLastSupportController = PartyController.getInstance().support(getLoginAccount(), mPartyId, choiceItemId, new Listener<Boolean>() {

            @Override
            public void onNext(Controller controller, Boolean bean) {
                super.onNext(controller, bean);
                // Updates the local detail instead of refetching. supported takes the choice id
                // narrowed to int, and the choice at pos gains one vote. For example, tapping pos
                // 1 with count 10 shows 11. pos must be a valid index into items.
                mPartyDetailBean.supported = (int) choiceItemId;
                mPartyDetailBean.items.get(pos).count++;

                mReviewsPageDataLoader.setUILoading(false);
                mAdapterHeadItem.onUpdateViews();

                // Having voted, the user now gets the input bar unless the party has ended.
                showCommentInputBar();

                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_vote_success));

                // Tells other subscribers which choice won the vote in this party.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId, choiceItemId));
                // After 500 ms the review list is requested through loadFirstPageData with the
                // cache allowed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstPageData(true);
                    }
                }, 500);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                // An error with no detail text shows nothing.
                if (e == null || StringUtils.isEmpty(e.getDetail())) {
                    return;
                }
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        registController(mLastSupportController);
    }

    /**
     * Reviews are fetched only once the user has voted or the party has ended; the load runs after
     * 200 ms. Otherwise, after 300 ms, the refresh is ended and the loader shows the vote-first
     * tip with its icon instead of a list.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mPartyDetailBean != null && (mPartyDetailBean.isSupported() || mPartyDetailBean.isPartyEnd())) {
            final boolean needCache = isNeedCache;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReviewsPageDataLoader.loadFirstPageData(needCache);
                }
            }, 200);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshComplete();
                    mReviewsPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.party_vote_no_supported_tip), R.drawable.no_attend_tip_icon);
                }
            }, 300);
        }
    }

    /**
     * Turns loader results into adapter data: hot reviews first, then normal reviews, with the
     * separator positions set to match.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean bean) {
                if (bean != null) {
                    List<PartyReviewBean> reviewBeanList = new ArrayList<>();
                    // Example: 3 hot reviews set the hot line at 0 and the new line at 3, so the
                    // fourth row, the first normal review, shows the "new" separator.
                    if (bean.hotReviews != null && !bean.hotReviews.isEmpty()){
                        mHotReviewCount = bean.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;

                        for (PartyReviewBean item : bean.hotReviews){
                            reviewBeanList.add(item);
                        }
                    }else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                    if(bean.reviewList != null && !bean.reviewList.isEmpty()){
                        reviewBeanList.addAll(bean.reviewList);
                    }
                    // Cached results replace the list but make no load-more decisions; onNext
                    // makes those when the network result arrives.
                    mReviewAdapter.replaceDatas(reviewBeanList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean bean) {
                if (bean != null) {
                    List<PartyReviewBean> reviewBeanList = new ArrayList<>();

                    // Only the first page sets up the hot section. Later pages ignore hotReviews
                    // and just append reviewList, leaving the separators unchanged.
                    if (mReviewsPageDataLoader.isLoadFirstData()){
                        if (bean.hotReviews != null && !bean.hotReviews.isEmpty()){
                            mHotReviewCount = bean.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;

                            for (PartyReviewBean item : bean.hotReviews){
                                reviewBeanList.add(item);
                            }
                        }else {
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }

                    if(bean.reviewList != null && !bean.reviewList.isEmpty()){
                        reviewBeanList.addAll(bean.reviewList);
                    }

                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.replaceDatas(reviewBeanList);
                    } else {
                        mReviewAdapter.addDatas(reviewBeanList);
                    }
                    // More pages exist while the normal reviews shown, adapter count minus hot
                    // count, are fewer than bean.count. For example, 3 hot plus 20 normal gives 23
                    // - 3 = 20, which is less than 45, so load-more stays on. A page with an empty
                    // reviewList always turns load-more off.
                    if (bean.reviewList != null && !bean.reviewList.isEmpty() && (mReviewAdapter.getDataCount() - mHotReviewCount) < bean.count) {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewAdapter.updateFooter();
                        }
                        // A short first page is topped up right away. With page size 20, a first
                        // page of 12 normal reviews and a count of 30, 12 < 20, so the next page
                        // is requested at once.
                        if (mReviewsPageDataLoader.isLoadFirstData()
                                && (mReviewAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // The footer is refreshed only when the flag actually changes, because
                        // hasFootView reads this flag.
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-reviews tip only when the request finished with nothing in the
                // list.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // The failure view replaces the list only when it is empty; otherwise the shown
                // reviews stay and a toast reports the error.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * Holds the target of the text being typed. With reviewId 0 it posts a new review. With
     * reviewId set it replies to that review, as type 1 for the review itself or type 2 for a
     * reply to a reply, where atUid and replyId name the reply.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        int type = 1;
        long reviewId;
        long replyId = 0;
        long atUid = 0;
        UserBean atUser;

        public CustomCommentInputBarChangeListener() {

        }

        public CustomCommentInputBarChangeListener(PartyReviewBean partyReviewBean, PartyReviewReplyBean partyReviewReplyBean, int type) {
            // A null review leaves reviewId at 0, which onInputMessage treats as a new top-level
            // review.
            reviewId = partyReviewBean != null ? partyReviewBean.id : 0;
            // Type becomes 2 only for a reply with a positive id; otherwise it stays 1 and atUser
            // stays null.
            if (partyReviewReplyBean != null && partyReviewReplyBean.id > 0) {
                this.type = 2;
                replyId = partyReviewReplyBean.id;
                atUser = partyReviewReplyBean.user;
                atUid = atUser != null ? atUser.uid : 0;
            }

        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // The mask is made visible as the fade from 0.15 to full opacity starts.
                ObjectAnimator show = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                show.addListener(new Animator.AnimatorListener() {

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
                show.start();
            } else {
                // Closing the input resets the target to a new top-level review, so the next
                // message is not sent as a reply to the old target. The mask becomes GONE only
                // after its fade-out ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator show = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0.0f);
                show.addListener(new Animator.AnimatorListener() {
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
                show.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Drafts are kept per target. For example, party 7, review 12, type 2, user 5 and
            // reply 30 give "7_12_2_5_30"; the default listener gives "7_0_1_0_0".
            return String.valueOf(mPartyId) + "_" + reviewId + "_" + type + "_" + atUid + "_" + replyId;
        }

        /**
         * Adds the posted reply locally with the server's id and the current time. A missing reply
         * list is created and assigned back. A type 2 reply addresses the replied user; any other
         * type addresses the review's author.
         */
        private void addReplyParty(PartyReviewBean partyReviewBean, long replyId, int type, CharSequence msg){
            List<PartyReviewReplyBean> replyBeans = partyReviewBean.replyList;
            if (replyBeans == null){
                replyBeans = new ArrayList<>();
            }

            PartyReviewReplyBean replyBean = new PartyReviewReplyBean();
            replyBean.id = replyId;
            replyBean.user = getLoginAccount().makeUserBean();
            replyBean.atUser = type == 2 ? atUser : partyReviewBean.user;
            replyBean.content = msg.toString();
            replyBean.replyTime = System.currentTimeMillis();
            replyBeans.add(replyBean);

            partyReviewBean.replyCount ++;

            partyReviewBean.replyList = replyBeans;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored. Text over 500 characters is rejected with
            // a toast and nothing is sent.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            if (reviewId > 0) {
                UmengStatistics.addStatisticEvent(32003012, 2L);
                // The type is captured now because the success callback runs later.
                final int finalType = type;
                registController(PartyController.getInstance().reply(getLoginAccount(),
                        mPartyId,
                        4,
                        reviewId,
                        type,
                        atUid,
                        replyId,
                        msg.toString(),
                        new Listener<IdBean>() {

                            @Override
                            public void onNext(Controller controller, IdBean bean) {
                                // The reply is added only to the review whose id matches. If that
                                // review is no longer listed nothing is added, but the list is
                                // still redrawn.
                                for (PartyReviewBean item : mReviewAdapter.getData()) {
                                    if (item.id == reviewId) {
                                        addReplyParty(item, bean.id, finalType, msg);
                                        break;
                                    }
                                }
                                mReviewAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }));
            } else {
                UmengStatistics.addStatisticEvent(32003012, 1L);
                // The text sent for a new review passes through StringUtils.filterSpace, while the
                // local row below shows msg as typed.
                registController(PartyController.getInstance().review(getLoginAccount(),
                        mPartyId,
                        4,
                        StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {

                            @Override
                            public void onNext(Controller controller, ReviewPartyBean bean) {

                                // Builds the new row from the server's id and cell plus the
                                // current user and time, with an empty reply list so replies can
                                // be added to it later.
                                PartyReviewBean reviewBean = new PartyReviewBean();
                                reviewBean.id = bean.id;
                                reviewBean.user = getLoginAccount().makeUserBean();
                                reviewBean.content = msg.toString();
                                reviewBean.reviewTime = System.currentTimeMillis();
                                reviewBean.type = 1;
                                reviewBean.cell = bean.cell;
                                reviewBean.replyList = new ArrayList<PartyReviewReplyBean>();
                                // The new review goes to the top of the new section, right after
                                // any hot reviews. The clamp covers the -1 kept before any list
                                // load. With 3 hot reviews it is inserted at data index 3.
                                mShowSeparationNewLinePosition = Math.max(mShowSeparationNewLinePosition, 0);
                                mReviewAdapter.insertData(mShowSeparationNewLinePosition, reviewBean);
                                mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                // Also refreshes the neighbouring row and sets the loader state.
                                // After 500 ms the list scrolls to the new review; the + 1
                                // accounts for the head item.
                                mReviewsPageDataLoader.setUILoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }));
            }
        }
    }

    /**
     * The bar is visible only with a loaded detail, a party that has not ended, and a vote already
     * cast; every other case hides it.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            if (mPartyDetailBean != null
                    && !mPartyDetailBean.isPartyEnd()
                    && mPartyDetailBean.isSupported()) {
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            } else {
                hideCommentInputBar();
            }
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            // hideAll closes the keyboard and any open panels before the bar itself is hidden.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the review data with the party header on top and, while a further page is loading, a
     * load-more footer.
     */
    public class PartyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected PartyDetailAdapter(List<PartyReviewBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while more pages exist, at least one review is listed and a
            // load is running.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int viewType) {
            PartyLayerReviewItem item = new PartyLayerReviewItem() {

                @Override
                public boolean isShowSeparationHotLine() {
                    // Each row compares its own position with the shared separator indexes, which
                    // the review listener and new-review insertion keep current.
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public boolean isShowDebateIcon() {
                    return false;
                }

                @Override
                public void onClickIcon(PartyReviewBean partyReviewBean) {
                    // Both the avatar and a tapped user name open that user's space through
                    // onClickToSpace.
                    onClickToSpace(partyReviewBean.user);
                }

                @Override
                public void onClickUser(PartyReviewReplyBean partyReviewReplyBean, UserBean atUser) {
                    onClickToSpace(atUser);
                }

                @Override
                public void onClickLike(PartyReviewBean partyReviewBean) {
                    // When InterceptUtils.interceptAvatar returns true, the like is dropped.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Likes work only while the party is running, and toggle on the row's current
                    // state. The row itself is not changed here; onEventMainThread updates rows
                    // when a PartyReviewLikeChangeEvent arrives.
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        cancelController(mLastLikeController);
                        if (partyReviewBean.isLike()) {
                            mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3, partyReviewBean.id, new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException e) {
                                    ToastUtils.show(getContext(), e.getDetail());
                                }
                            });
                            registController(mLastLikeController);
                        } else {
                            mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3, partyReviewBean.id, new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException e) {
                                    ToastUtils.show(getContext(), e.getDetail());
                                }
                            });
                            registController(mLastLikeController);
                        }
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean partyReviewBean, PartyReviewReplyBean partyReviewReplyBean) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // Replying to a reply shows that reply author's name in the hint and opens
                        // the keyboard. Ended parties only get a toast.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(partyReviewBean, partyReviewReplyBean, 2), String.format(PetStringUtil.getString(R.string.receive_format), partyReviewReplyBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onLongClickReply(PartyReviewBean review,
                        final PartyReviewReplyBean reply) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The dialog has a single copy entry, which copies the reply
                                    // text.
                                    if (position == 0) {
                                        Helper.setPrimaryClip(getContext(), reply.content);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onLongClickContent(PartyReviewBean partyReviewBean) {
                    final PartyReviewBean model = partyReviewBean;
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The dialog has a single entry, so any selection copies the
                                    // review text.
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            })
                            .show();
                }

                @Override
                public void onClickMore(PartyReviewBean review) {
                    UmengStatistics.addStatisticEvent(32003013);
                    // Opens the full thread for this review. The last flag is true when the detail
                    // is not loaded yet or the party has ended.
                    PartyLayerReviewDetailActivity.launch(getActivity(), 4, mPartyId, review.id, mPartyDetailBean == null || mPartyDetailBean.isPartyEnd());
                }

                @Override
                public void onClickReview(PartyReviewBean partyReviewBean) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // With no reply bean the listener keeps type 1, so the message becomes a
                        // reply to the review itself.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(partyReviewBean, null, 3), String.format(PetStringUtil.getString(R.string.receive_format), partyReviewBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }
            };
            return item;
        }

        /**
         * Special users open SpecialSpaceActivity and all others open UserSpaceActivity; a null
         * user does nothing.
         */
        private void onClickToSpace(UserBean atUser) {
            if (atUser != null) {
                if (UserController.getInstance().isSpecialUser(atUser.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), atUser.uid, atUser);
                } else {
                    UserSpaceActivity.launch(getActivity(), atUser.uid, atUser);
                }
            }
        }
    }

    /**
     * The left button closes the screen. The right button shares once the detail has loaded. A
     * double tap on the title scrolls the list back to its top.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (mPartyDetailBean != null) {
                    UmengStatistics.addStatisticEvent(35003021);
                    share(mPartyDetailBean);
                }
            }
        });

        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        // Events can arrive after teardown, so a destroyed screen or a missing adapter ends
        // handling early.
        if (isDestroyedActivity()) {
            return;
        }

        if (mReviewAdapter == null) {
            return;
        }
        for (int i = 0; i < mReviewAdapter.getData().size(); i++) {
            PartyReviewBean reviewBean = mReviewAdapter.getData().get(i);
            if (reviewBean.id == event.reviewId) {
                reviewBean.setLike(event.isLike);
                // Applies the change locally and clamps the count at zero. For example, an unlike
                // on a count of 0 gives -1, which is stored as 0.
                reviewBean.likeCount = event.isLike ? (reviewBean.likeCount + 1) : (reviewBean.likeCount - 1);
                reviewBean.likeCount = reviewBean.likeCount < 0 ? 0 : reviewBean.likeCount;
                // The head item shifts rows by one, so data index i is drawn at position i + 1.
                updateLikeView(reviewBean, mReviewAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    private void updateLikeView(PartyReviewBean reviewBean, int pos) {
        // Only a row currently on screen is patched; other rows show the updated bean the next
        // time they are bound.
        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(pos);
        if (itemView != null) {
            final TextView like = (TextView) itemView.findViewById(R.id.like);
            if (like != null) {
                like.setSelected(reviewBean.isLike());
                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), reviewBean.likeCount));
            }
        }
    }

    /**
     * Fills the reused builder with one set of title, text, image and link for each channel. Each
     * channel gets its own web link from WebUrlConfig, and this party's in-app link is added. Then
     * a new panel is built and shown.
     */
    private void share(PartyDetailBean bean) {
        String imageUrl = bean.icon;
        String partyName = bean.title;
        String appName = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String dravidorDesc = appName + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);

        String partyShareUrl = WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR);

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(partyName, dravidorDesc, imageUrl, partyShareUrl, PetLinkConfig.getPartyInfoLink(bean.id, 4));
        mThirdShareBuilder.setWeiboParams(partyName + "," + appName, WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(partyName, dravidorDesc, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_QQ));
        // The first argument here, and the second in the moments call below, is a single space
        // rather than text.
        mThirdShareBuilder.setQzoneParams(" ", partyName + "," + appName, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(partyName, dravidorDesc, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(partyName + "," + appName, " ", imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(partyName + "," + appName, WebUrlConfig.getPartyWebUrl_3_0(bean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(bean.id);
        // Completion and error both record the same per-channel statistic.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int type) {
                addShareStatisticsEvent(type);
            }

            @Override
            public void onShareError(int type) {
                addShareStatisticsEvent(type);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    // Maps the share channel type to the statistics value; unknown channels are not reported
    private void addShareStatisticsEvent(int type) {
        // Example: channel 2 reports 1 and channel 0 reports 8, while channel 6 leaves number at 0
        // and nothing is recorded.
        int number = 0;
        if (type == 1) {
            number = 3;
        } else if (type == 2) {
            number = 1;
        } else if (type == 3) {
            number = 2;
        } else if (type == 4) {
            number = 4;
        } else if (type == 5) {
            number = 5;
        } else if(type == 0) {
            number = 8;
        }
        if (number > 0) {
            UmengStatistics.addStatisticEvent(32003010, number);
        }
    }

}
