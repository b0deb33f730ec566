/*
 * Shows one debate party: a header item with the party detail and its voting options, then a list
 * of reviews in which hot reviews come before the regular ones. getPartyDetail_3_0 loads the
 * detail first; its result fills the header, decides whether the comment bar is shown, and then
 * loads the reviews through the page loader, but only once the user has voted or the party has
 * ended. Voting, liking, replying and posting a review each go through PartyController and then
 * patch the local beans and adapter, so the list is not refetched. Fields shared by the adapter
 * rows and the list listener track where the hot and new separator lines go and how many hot
 * reviews lead the data.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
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
import callara.client.android.petstar.ui.party.adapteritem.PartyDebateDetailItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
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

/**
 * 辩论详情
 */
public class PartyDetailDebateAcivity extends PetstarActivity {

    /**
     * Starts the screen from an existing activity. A null activity is ignored. The party id goes
     * in the "partyId" extra, which onSafeCreate reads back.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PartyDetailDebateAcivity.class);
        intent.putExtra("partyId", partyId);
        activity.startActivity(intent);
    }

    /**
     * Builds an intent for the same screen without starting it, so callers outside an activity can
     * launch it themselves.
     */
    public static Intent getLaunchIntent(Context context, long partyId) {
        Intent intent = new Intent(context, PartyDetailDebateAcivity.class);
        intent.putExtra("partyId", partyId);
        if (!(context instanceof Activity)) {
            // Contexts other than an Activity get FLAG_ACTIVITY_NEW_TASK because
            // they have no task to start the screen in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Party id read from the intent. onSafeCreate closes the screen when it is zero, negative or
     * missing, which gives -1. Every request below sends this id.
     */
    private long mPartyId;

    /**
     * Latest party detail from cache or network. It stays null until the first result arrives.
     * Many checks treat null as "not voted and not ended", which hides the comment bar and blocks
     * replies.
     */
    private PartyDetailBean mPartyDetailBean;

    /**
     * Each controller holds the most recent request of its kind. A new request cancels the
     * previous one first, so at most one of each kind is in flight, and onSafeRelease cancels all
     * four.
     */
    private Controller mGetPartyDetailController;
    private Controller mLastLikeController;
    private Controller mLastSupportController;
    private Controller mGetReviewController;

    private FixedRecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Header row of the review list. It shows the party detail and options and also acts as the
     * loader's loading, failure and no-data view.
     */
    private PartyDebateDetailItem mAdapterHeadItem;
    private PartyDetailAdapter mReviewAdapter;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Number of hot reviews at the head of the adapter data. It is subtracted from the data count
     * when deciding whether more regular reviews remain on the server.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index of the first regular review: rows draw the "new" separator there, and a freshly
     * posted review is inserted there. It is 0 when there are no hot reviews. It starts at -1,
     * which matches no row.
     */
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Data index where the hot separator is drawn: 0 when hot reviews exist, otherwise -1 so that
     * no row matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra yields -1, so an intent without a party id ends up in the finish branch
        // as well.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            // Returns before setContentView, so none of the views, the adapter or the loader exist
            // for an invalid id.
            finish();
            return;
        }

        setContentView(R.layout.activity_party_debate_detail);

        initTitleBar();
        initInputViews();

        initView();
    }

    /**
     * Reloads only when no review is shown and the loader is idle, so a screen that already has
     * data is not refetched. The cached detail is read first.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if(mReviewAdapter.isDataEmpty()) {
            if(!mReviewsPageDataLoader.isLoadingData()) {
                getPartyDetail_3_0(true);
            }
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for PartyReviewLikeChangeEvent. onSafeRelease unregisters it, so the two calls
        // must stay paired.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        Map<String, Object> params = new ArrayMap<>();
        params.put("bannerId", String.valueOf(mPartyId));
        params.put("bannerType", String.valueOf(5));
        // Reports a view of this party, with the party id as a string parameter.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003003, params));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still in flight so its listener does not touch views that are being
        // released.
        cancelController(mLastSupportController);
        cancelController(mGetReviewController);
        cancelController(mLastLikeController);
        cancelController(mGetPartyDetailController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The header may host a web view. It is destroyed explicitly because the header is not
        // owned by the normal view hierarchy teardown here.
        if (mAdapterHeadItem != null && mAdapterHeadItem.getWebView() != null) {
            mAdapterHeadItem.getWebView().onDestroy();
        }
        releaseCommonAdapter(mReviewAdapter);
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, for example to close its keyboard or panel. The screen
        // only closes when onBackKeyDown returns false.
        if(!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initInputViews(){
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask sits over the list while the input bar is open. Touching it closes the input
        // bar, and returning true consumes the touch so the list underneath does not react.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // 500 matches the length check in onInputMessage, which also rejects longer text with a
        // toast.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener targets a new top-level review (reviewId 0). Every reply or send
        // reinstalls this default afterwards.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
        // Hidden until the detail shows that the user has voted and the party is still open;
        // showCommentInputBar decides that.
        hideCommentInputBar();
    }

    private void initView(){
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, insertData and updateItem redraw rows immediately, without
        // animating them.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh skips the cache and refetches the detail, which in turn
                // reloads the first review page.
                getPartyDetail_3_0(false);
            }
        });

        // The header reads mPartyDetailBean through getPartyDetailBean on each onUpdateViews, so
        // callers assign the field first and then call onUpdateViews.
        mAdapterHeadItem = new PartyDebateDetailItem(getActivity(), mRecyclerView) {
            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            @Override
            public void onClickItem(PartyDetailItemBean item, int position) {
                if (item != null) {
                    // The row position is passed along so support can increment the vote count of
                    // that same option.
                    support(item.id, position);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view reads the cache first, like the initial load.
                getPartyDetail_3_0(true);
            }

            @Override
            public Activity getCurrentActivity() {
                return PartyDetailDebateAcivity.this.getActivity();
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };

        // Review pages are requested with 20 as the page-size argument. The last argument depends
        // on Wi-Fi being connected at creation time (5 on Wi-Fi, 2 otherwise) and is not updated
        // later.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, null, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean cache, long offset, int page, int length) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), cache, mPartyId,
                        5, offset, length, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long offset, int page, int length) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId,
                        5, offset, length, listener));
            }
        };
        // Gives the header and the pull-to-refresh view to the loader, so its setUILoading,
        // setUILoadFail and setUINoDataVisible calls show up in those views.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // List results reach getPartReviewListListener, which builds the hot and regular sections
        // and manages the load-more state.
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        // Starts with no data. Rows appear only after the list listener calls replaceDatas.
        mReviewAdapter = new PartyDetailAdapter(null);

        mRecyclerView.setAdapter(mReviewAdapter);
    }

    /**
     * With cache true, a cached detail is shown through onCacheComplete before onNext delivers the
     * network copy. Only onNext goes on to load the reviews, and it passes the same cache flag
     * along.
     */
    private void getPartyDetail_3_0(boolean cache) {
        cancelController(mGetPartyDetailController);
        registController(mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(),
                cache, mPartyId, new Listener<PartyDetailBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        // The loading state is shown only when nothing has been displayed yet, so
                        // a refresh does not blank a detail that is already on screen.
                        if(mPartyDetailBean == null) {
                            mReviewsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, PartyDetailBean partyDetailBean) {
                        mPartyDetailBean = partyDetailBean;
                        mAdapterHeadItem.onUpdateViews();
                        // The cached detail may already show a vote, so the comment bar is
                        // re-evaluated before the network result.
                        showCommentInputBar();
                    }

                    @Override
                    public void onNext(Controller controller, PartyDetailBean partyDetailBean) {
                        mPartyDetailBean = partyDetailBean;
                        mAdapterHeadItem.onUpdateViews();
                        showCommentInputBar();
                        // Reviews are loaded only after the detail is known, because
                        // loadFirstPageData checks the vote and end state.
                        loadFirstPageData(cache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        mPullToRefreshView.setRefreshFail();
                        // Without any detail, the header shows the failure view with a retry. When
                        // a detail is already shown, only a toast appears and the reviews are
                        // still reloaded.
                        if(mPartyDetailBean == null) {
                            mAdapterHeadItem.setLoadedFailed(exception.getDetail());
                        } else {
                            ToastUtils.show(getContext(), exception.getDetail());
                            mReviewsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }));
    }

    /**
     * Votes for an option. On success the local detail is updated in place instead of being
     * refetched, and other screens are told about the vote through PartyVoteCompleteEvent.
     */
    private void support(final long itemId, final int position) {
        UmengStatistics.addStatisticEvent(3020086, itemId);

        cancelController(mLastSupportController);
        registController(mLastSupportController = PartyController.getInstance().support(getLoginAccount(),
                mPartyId, itemId, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // Marks the chosen option id as the user's vote and adds one to its count.
                        // position must still index the same option in items.
                        mPartyDetailBean.supported = (int) itemId;
                        mPartyDetailBean.items.get(position).count++;
                        // Clears the loader's loading state before the header redraws with the new
                        // counts.
                        mReviewsPageDataLoader.setUILoading(false);
                        mAdapterHeadItem.onUpdateViews();
                        // The user has now voted, so the comment bar becomes visible unless the
                        // party has ended.
                        showCommentInputBar();
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId, itemId));
                        // Loads the reviews, which were hidden until the vote, after a delay; the
                        // second argument is 200. The cache flag is true.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFirstPageData(true);
                            }
                        }, 200);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
    }

    /**
     * Reviews are fetched only when the user has voted or the party has ended. Otherwise the
     * refresh spinner stops and the header shows the tip that voting is required. A null detail
     * falls into that second branch.
     */
    private void loadFirstPageData(boolean cache) {
        if(mPartyDetailBean != null && (mPartyDetailBean.isSupported() || mPartyDetailBean.isPartyEnd())) {
            mReviewsPageDataLoader.loadFirstPageData(cache);
        } else {
            mPullToRefreshView.setRefreshComplete();
            mAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.party_debate_no_supported_tip), R.drawable.no_attend_tip_icon);
        }
    }

    /**
     * Turns review-list responses into adapter data: hot reviews first, then regular reviews. It
     * also sets the separator positions and switches load-more on or off.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean getPartyReviewListBean) {
                if (getPartyReviewListBean != null) {
                    List<PartyReviewBean> adapterList = new ArrayList<>();
                    if (getPartyReviewListBean.hotReviews != null && !getPartyReviewListBean.hotReviews.isEmpty()) {
                        mHotReviewCount = getPartyReviewListBean.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        // The new separator goes on the first regular review, right after the hot
                        // block. For example, 3 hot reviews put the hot line at 0 and the new line
                        // at 3.
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean bean : getPartyReviewListBean.hotReviews) {
                            adapterList.add(bean);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                    if (getPartyReviewListBean.reviewList != null && !getPartyReviewListBean.reviewList.isEmpty()) {
                        adapterList.addAll(getPartyReviewListBean.reviewList);
                    }
                    mReviewAdapter.replaceDatas(adapterList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean getPartyReviewListBean) {
                if (getPartyReviewListBean != null) {
                    List<PartyReviewBean> adapterList = new ArrayList<>();
                    // Hot reviews and separator positions are only rebuilt for the first page.
                    // Later pages append regular reviews only, so the separator indices stay
                    // valid.
                    if(mReviewsPageDataLoader.isLoadFirstData()) {
                        if (getPartyReviewListBean.hotReviews != null && !getPartyReviewListBean.hotReviews.isEmpty()) {
                            mHotReviewCount = getPartyReviewListBean.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;
                            for (PartyReviewBean bean : getPartyReviewListBean.hotReviews) {
                                adapterList.add(bean);
                            }
                        } else {
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }
                    if (getPartyReviewListBean.reviewList != null && !getPartyReviewListBean.reviewList.isEmpty()) {
                        adapterList.addAll(getPartyReviewListBean.reviewList);
                    }

                    // A first page replaces the list, which removes stale rows after a refresh.
                    // Later pages are appended.
                    if(mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.replaceDatas(adapterList);
                    } else {
                        mReviewAdapter.addDatas(adapterList);
                    }

                    // More pages remain while this page had reviews and the adapter holds fewer
                    // regular reviews than the response's count. Example: 3 hot and 20 regular
                    // with count 50 gives 23 - 3 = 20 < 50, so load-more is enabled.
                    if (getPartyReviewListBean.reviewList != null
                            && !getPartyReviewListBean.reviewList.isEmpty()
                            && (mReviewAdapter.getDataCount() - mHotReviewCount) < getPartyReviewListBean.count) {
                        if(!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled through hasFootView, so it
                            // is refreshed whenever that flag changes.
                            mReviewAdapter.updateFooter();
                        }
                        // A first page with fewer regular reviews than the page size, while count
                        // says more exist, immediately requests the next page. Example: 12 regular
                        // < 20 with count 40.
                        if(mReviewsPageDataLoader.isLoadFirstData()
                                && (mReviewAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or a full count ends paging. The footer is refreshed only
                        // when the flag actually changes.
                        if(mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data tip appears only when the request finished and no review at all, hot
                // or regular, is in the adapter.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // An empty list shows the loader's failure view. When rows already exist they
                // stay, and only a toast reports the error.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * The bar is shown only when the detail is loaded, the party is still open and the user has
     * voted. Every other case hides it and closes the keyboard.
     */
    private void showCommentInputBar(){
        if(mCommentInputBar != null){
            if((mPartyDetailBean == null) || (mPartyDetailBean.isPartyEnd()) || (!mPartyDetailBean.isSupported())){
                hideCommentInputBar();
            }else{
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            }
        }
    }

    private void hideCommentInputBar(){
        if(mCommentInputBar != null){
            // hideAll closes any open input before the view goes GONE, so no keyboard stays up
            // without a bar.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        // Sharing does nothing until the detail has loaded, because the share texts and links come
        // from it.
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (mPartyDetailBean != null) {
                    UmengStatistics.addStatisticEvent(35003017);
                    share(mPartyDetailBean);
                }
            }
        });
        // Double-clicking the title scrolls this list back to its top.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter(){
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    /**
     * Keeps like state in step when a review's like changes. It only touches matching beans and
     * their visible rows, without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent partyReviewLikeChangeEvent) {
        // Events can arrive after teardown has begun; in that case nothing is touched.
        if (isDestroyedActivity()) {
            return;
        }
        if ( mReviewAdapter == null) {
            return;
        }
        // The loop does not stop at the first match, so every entry with that review id is
        // updated.
        for (int i = 0; i < mReviewAdapter.getData().size(); i++) {
            PartyReviewBean newsReviewBean = mReviewAdapter.getData().get(i);
            if (newsReviewBean.id == partyReviewLikeChangeEvent.reviewId) {
                newsReviewBean.setLike(partyReviewLikeChangeEvent.isLike);
                // Adds or removes one like. The next line clamps the result at 0, so an unlike of
                // a review with 0 likes stays at 0 instead of going to -1.
                newsReviewBean.likeCount =
                        (partyReviewLikeChangeEvent.isLike ? (newsReviewBean.likeCount + 1) : (newsReviewBean.likeCount - 1));
                newsReviewBean.likeCount = newsReviewBean.likeCount < 0 ? 0 : newsReviewBean.likeCount;

                //Review有头View
                int realPosition = mReviewAdapter.hasHeadView() ? i + 1 : i;
                // The adapter's head view always exists, so data index i is adapter position i +
                // 1.
                updateLikeView(newsReviewBean, realPosition);
            }
        }
    }

    /**
     * Rewrites only the like button of a row that is on screen. findViewByPosition returns null
     * for off-screen rows, and then only the bean was changed.
     */
    private void updateLikeView(PartyReviewBean reviewBean, int position) {
        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            TextView likeView = (TextView) itemView.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(reviewBean.isLike());
                // Formats the updated count into the like label using the pet_text_1074 format
                // string.
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), reviewBean.likeCount));
            }
        }
    }

    /**
     * Fills share parameters for every platform from the party detail, then builds and shows a new
     * panel.
     */
    private void share(PartyDetailBean partyBean) {
        // A party without an icon shares an empty logo string.
        String logo = "";
        if (!StringUtils.isEmpty(partyBean.icon)) {
            logo = partyBean.icon;
        }
        String titleName = partyBean.title;
        String contenStr = PetStringUtil.getString(R.string.third_share_party_dabate_content);
        // The builder is created once and reused. Each call overwrites all its parameters and
        // builds a new panel, which replaces mThirdSharePannel.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // The web URL differs by platform through its SHARE_FROM_* constant, so each platform gets
        // its own link.
        mThirdShareBuilder.setDravidorParams(titleName, contenStr + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community),
                logo, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getPartyInfoLink(partyBean.id, 5));
        mThirdShareBuilder.setWeiboParams(titleName + "," + contenStr, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), logo);
        mThirdShareBuilder.setQQParams(titleName, contenStr + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community),
                logo, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", titleName + "," + contenStr, logo, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(titleName, contenStr + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community),
                logo, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(titleName + "," + contenStr, " ", logo, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(titleName + "," + contenStr, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), logo);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(partyBean.id);

        // Success and failure are reported the same way, with the platform only.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int platform) {

                addShareStatisticsEvent(platform);
            }

            @Override
            public void onShareError(int platform) {

                addShareStatisticsEvent(platform);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Worked examples: platform 2 is reported with id 1 and platform 0 with id 8, while platform 7
     * sets id 0 and is skipped by the check below.
     */
    private void addShareStatisticsEvent(int platform){
        // maps the share platform to the statistics id; unknown platforms are not reported
        int id = 5;
        if (platform == 1) {
            id = 3;
        } else if (platform == 2) {
            id = 1;
        } else if (platform == 3) {
            id = 2;
        } else if (platform == 4) {
            id = 4;
        } else if (platform == 5) {
            id = 5;
        } else if (platform == 0) {
            id = 8;
        } else {
            id = 0;
        }
        if (id > 0) {
            UmengStatistics.addStatisticEvent(32003007, id);
        }
    }

    /**
     * Adapter for the review rows. Its head view is always mAdapterHeadItem, so adapter positions
     * are data indices shifted by one.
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
            // The load-more footer appears only while paging is enabled, at least one review is
            // present and a request is running.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && this.getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int viewType) {
            // Each row decides its separator lines by comparing its position with the screen's
            // separator fields, which hold data indices.
            return new PartyLayerReviewItem(){

                @Override
                public boolean isShowSeparationHotLine() {
                    // Holds only for the row at data index 0 when hot reviews exist, because
                    // otherwise the field is -1.
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(PartyReviewReplyBean replyBean, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onClickLike(PartyReviewBean reviewBean) {
                    // Continues only when InterceptUtils.interceptAvatar() returns false.
                    if (!InterceptUtils.interceptAvatar()) {
                        // Liking is only allowed while the party is still open and its detail is
                        // loaded. Otherwise the "ended" toast is shown.
                        if (mPartyDetailBean !=  null && !mPartyDetailBean.isPartyEnd()) {
                            // Cancels any earlier like request before sending the new one.
                            cancelController(mLastLikeController);
                            // The current like state decides the call: a liked review is unliked
                            // and any other is liked. The listener only reports errors.
                            if (reviewBean.isLike()) {
                                registController(mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId,
                                        3, reviewBean.id, new Listener<Boolean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException exception) {
                                                ToastUtils.show(getContext(), exception.getDetail());
                                            }
                                        }));
                            } else {
                                registController(mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId,
                                        3, reviewBean.id, new Listener<Boolean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException exception) {
                                                ToastUtils.show(getContext(), exception.getDetail());
                                            }
                                        }));
                            }
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        }
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean reviewBean, PartyReviewReplyBean replyBean) {
                    // Replies are only possible in an open party. Otherwise the "ended" toast is
                    // shown.
                    if (mPartyDetailBean !=  null && !mPartyDetailBean.isPartyEnd()) {
                        // Points the input bar at this review and reply, with a hint that names
                        // the reply's author, and then opens the keyboard.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, replyBean, 2), String.format(PetStringUtil.getString(R.string.receive_format),
                                replyBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onLongClickReply(PartyReviewBean model, final PartyReviewReplyBean reply) {
                    // Shows a one-item dialog. Choosing it copies the reply text to the clipboard.
                    DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
                    builder.items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            Helper.setPrimaryClip(getContext(), reply.content);
                        }
                    }).show();
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
                    builder.items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            Helper.setPrimaryClip(getContext(), model.content);
                        }
                    }).show();
                }

                @Override
                public void onClickMore(PartyReviewBean reviewBean) {
                    UmengStatistics.addStatisticEvent(32003009);
                    // The last argument is true when the detail is missing or the party has ended.
                    PartyLayerReviewDetailActivity.launch(getActivity(), 5, mPartyId,
                            reviewBean.id, mPartyDetailBean == null || mPartyDetailBean.isPartyEnd());
                }

                @Override
                public void onClickReview(PartyReviewBean reviewBean) {
                    // Same gate as replies: only an open party with a loaded detail accepts a
                    // reply to a review.
                    if (mPartyDetailBean !=  null && !mPartyDetailBean.isPartyEnd()) {
                        // No reply bean is passed, so the listener's type stays 1 and the message
                        // goes to the review itself.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, null, 3), String.format(PetStringUtil.getString(R.string.receive_format),
                                reviewBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public boolean isShowDebateIcon() {
                    return true;
                }
            };
        }

        /**
         * Opens the user's space. Users that UserController reports as special get
         * SpecialSpaceActivity, all others get UserSpaceActivity. A null user does nothing.
         */
        private void onClickToSpace(UserBean userBean){
            if(userBean != null) {
                if(UserController.getInstance().isSpecialUser(userBean.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }else{
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }
            }
        }
    }

    /**
     * Holds the target of the next message from the input bar. With reviewId 0 it posts a new
     * review; otherwise it replies to that review, or to one of its replies when replyId is set.
     */
    private class CustomCommentInputBarChangeListener implements  CommentInputBar.CommentInputBarChangeListener{

        /**
         * 0 means a new top-level review. A positive value routes onInputMessage to the reply
         * branch.
         */
        long reviewId;

        /**
         * 1 by default. The constructor sets it to 2 only when it is given a reply with a positive
         * id.
         */
        int type = 1;

        long atUid = 0;
        UserBean atUser;

        long replyId = 0;


        public CustomCommentInputBarChangeListener( ) {
        }

        /**
         * With a null review, reviewId is 0. A reply bean with id 0 or less leaves the target as
         * the review alone: type 1, atUid 0, replyId 0.
         */
        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, PartyReviewReplyBean replyBean, int type) {
            reviewId = (reviewBean != null ? reviewBean.id : 0);
            if(replyBean != null && replyBean.id > 0) {
                this.type = 2;
                replyId = replyBean.id;

                atUser = replyBean.user;
                // A reply without a user gives atUid 0.
                atUid = (atUser != null ? atUser.uid : 0);

            }
        }

        /**
         * Adds the posted reply to the local review bean and raises its reply count, so the row
         * can show the reply without a refetch. A null reply list is replaced by a new list.
         */
        private void addReplyParty(PartyReviewBean reviewBean, long id, int type, CharSequence content) {
            List<PartyReviewReplyBean> replyBeanList = reviewBean.replyList == null ? new ArrayList<PartyReviewReplyBean>() : reviewBean.replyList;

            PartyReviewReplyBean model = new PartyReviewReplyBean();
            model.id = id;
            model.user = getLoginAccount().makeUserBean();

            // Type 2 addresses the author of the reply that was answered. Any other type addresses
            // the review's author.
            model.atUser = type  ==  2 ? atUser : reviewBean.user;
            model.content = content.toString();
            model.replyTime = System.currentTimeMillis();

            replyBeanList.add(model);

            reviewBean.replyCount = reviewBean.replyCount +1 ;
            reviewBean.replyList = replyBeanList;
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            if(show){
                // The mask becomes visible when the fade starts, so it blocks touches for the
                // whole fade from 0.15 to 1.
                ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                showAnimator.addListener(new Animator.AnimatorListener() {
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
                showAnimator.start();
            }else{
                // Closing the input resets the target to a new review, so a later open does not
                // reply to an old target.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0.0f);
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask is removed only once the fade ends, so it keeps blocking
                        // touches until fully transparent.
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Keys a saved draft by party and target. Example: party 42 with no target gives
            // "42_0_1_0_0"; a reply to reply 9 of review 7 from user 3 gives "42_7_2_3_9".
            return String.valueOf(mPartyId) + "_" + reviewId + "_" + type + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence content) {
            // Blank or whitespace-only text is ignored without a message.
            if(TextUtils.isEmpty(content.toString().trim())) {
                return;
            }
            // Text over 500 characters is rejected with a toast, which matches the input bar's
            // maximum length.
            if(content.length() > 500){
                ToastUtils.show(getContext() , PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // A positive reviewId means a reply to a review or to a reply. Otherwise a new review
            // is posted.
            if (reviewId > 0) {
                //review回复
                UmengStatistics.addStatisticEvent(32003008, 2L);

                // The reply is sent with type, atUid and replyId as set when the listener was
                // built.
                registController(PartyController.getInstance().reply(getLoginAccount(), mPartyId, 5, reviewId, type, atUid, replyId,
                        content.toString(), new Listener<IdBean>() {
                            @Override
                            public void onNext(Controller controller, IdBean idBean) {
                                // Only the first review with a matching id gets the reply. The
                                // whole list is then redrawn because the row's height can change.
                                List<PartyReviewBean> reviewBeans = mReviewAdapter.getData();
                                PartyReviewBean reviewBean;
                                for (int i = 0; i < reviewBeans.size(); i++) {
                                    reviewBean = reviewBeans.get(i);
                                    if (reviewBean.id == reviewId) {
                                        addReplyParty(reviewBean, idBean.id, type , content);
                                        break;
                                    }
                                }

                                mReviewAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            } else {
                //评论

                UmengStatistics.addStatisticEvent(32003008, 1L);


                // New reviews have their spaces filtered by StringUtils.filterSpace before
                // sending. The local copy below keeps the original text.
                registController(PartyController.getInstance().review(getLoginAccount(), mPartyId, 5,
                        StringUtils.filterSpace(content.toString()), new Listener<ReviewPartyBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewPartyBean reviewPartyBean) {
                                // Builds the local review from the returned id and cell, with the
                                // current user as author and an empty reply list.
                                PartyReviewBean model = new PartyReviewBean();
                                model.id = reviewPartyBean.id;
                                model.user = getLoginAccount().makeUserBean();
                                model.content =  content.toString();
                                model.reviewTime = System.currentTimeMillis();
                                model.type = 1;
                                model.cell = reviewPartyBean.cell;
                                model.replyList = new ArrayList<>();
                                // The review is tagged 1 when the user's side is the first option
                                // (the type-1 item, which is item 1 when the type-2 item is listed
                                // first) and 2 otherwise. This reads items.get(0), so items must
                                // not be empty.
                                model.supported = (mPartyDetailBean.supported == mPartyDetailBean.items.get(0).id) != (mPartyDetailBean.items.get(0).itemType == 2) ? 1 : 2;
                                // Clamping at 0 covers the initial -1. The new review goes to the
                                // top of the regular section, right after any hot reviews.
                                mShowSeparationNewLinePosition = Math.max(mShowSeparationNewLinePosition, 0);
                                mReviewAdapter.insertData(mShowSeparationNewLinePosition, model);
                                mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                // Clears the loader's loading or no-data state, since the list now
                                // has at least one review.
                                mReviewsPageDataLoader.setUILoading(false);
                                // Scrolls to the new row after a delay; the second argument is
                                // 500. With the head view, data index p is adapter position p + 1,
                                // so 3 hot reviews scroll to position 4.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
            // The target is reset as soon as a message is sent, before the request finishes, so
            // the next message goes to a new review unless a reply is chosen again.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
        }
    }
}
