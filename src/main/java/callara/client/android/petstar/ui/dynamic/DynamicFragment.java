/*
 * Shows a paged feed of posts in a RecyclerView backed by an Epoxy adapter, with an optional ad
 * and a card of recommended users mixed into the feed. A PageDataLoader starts each load through
 * the overridden first-page and next-page hooks, which call DynamicController.dynamicIndex.
 * First-page loads use a time saved in DynamicPreferencesStore, and next-page loads use the
 * createTime of the last shown post. Every response goes to mDynamicListener, which builds rows
 * through the inner DynamicAdapter and, when the feed is short, appends a recommended-post list.
 * The fragment registers with the common EventBus in onSafePostCreate and unregisters in
 * onSafeRelease; while registered, like, review, attention, note, delete and publish events either
 * change the beans already shown and re-notify their models, or reload the first page. Scroll
 * state and the end of each load drive an EpoxyAutoPlayCalculator for video rows.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.DynamicUnReadCountEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.DynamicPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicLabelModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceRecommendUserModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.DynamicRefreshAnimView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A feed page that a DynamicMainFragment container can show under the title returned by getTitle;
 * its adapter, loader and request controllers are plain fields that the lifecycle callbacks create
 * and release.
 */
public class DynamicFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {
    private static final String TAG = "DynamicFragment";
    /*最小数量*/
    public static final int MIN_DYNAMIC_NUM = 3;

    /**
     * Plays the new-posts animation after a first-page response whose unreadNum is above zero.
     */
    private DynamicRefreshAnimView mDynamicRefreshAnimView;
    /**
     * Pages are requested through this loader, which gets its first-page and next-page hooks from
     * onSafeViewCreated and sends every response on to mDynamicListener.
     */
    private PageDataLoader<DynamicGetBean> mDynamicPageDataLoader;
    /**
     * Created in onSafeViewCreated, and created again in onSafeVisibilityChanged if it is null, so
     * the event handlers check it for null before use.
     */
    private DynamicAdapter mDynamicAdapter;
    /**
     * Built lazily by initHeadModels and added as the adapter header once; it is not null after
     * the first cached or first-page response.
     */
    private DynamicHeadModel mRecommendHeadModel;

    private RecyclerView mRecyclerView;
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    private PullToRefreshView mPullToRefreshView;

    /**
     * The loading model and the load-more model are passed to DynamicAdapter as its header and
     * footer, and they show the loading, failure, empty and end states.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    //当前动态是否用来显示推荐的用户列表
    private boolean isShowRecommendUserModel = true;

    /**
     * Each of these holds the last request of its kind, so the next request of that kind can
     * cancel it and only one response of each kind reaches its listener.
     */
    private Controller mLastController;
    private Controller mGetRecommendListController;
    private Controller mLastLikeController;
    private Controller mLastRecommendController;

    /**
     * Recommended users from the last non-empty response; while this is null, every feed response
     * asks the server for them, and after that the cached bean is reused for insertion.
     */
    private AttentionsBean mAttentionsBean;

    /**
     * Visibility as of the previous onSafeVisibilityChanged call; it is used to detect the
     * visible-to-hidden change.
     */
    private boolean mLastIsVisibleToUser = false;

    public static DynamicFragment newInstance() {
        DynamicFragment fragment = new DynamicFragment();
        return fragment;
    }

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout without attaching it; the recycle_view, pull_to_refresh and
        // refresh_anim_View ids read in onSafeViewCreated must exist in this layout.
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The views must be looked up before the models, calculator and adapter are built, because
        // all of them are bound to these views.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh);
        // Must run before the adapter is constructed, because DynamicAdapter takes mLoadingModel
        // and mLoadMoreModel in its constructor.
        initLoadingModel();
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws dividers only after rows of the two given layouts: the post info row and the
        // recommended-users card.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view, R.layout.share_recomment_user_model));
        mRecyclerView.setAdapter(mDynamicAdapter);
        // Arguments are the list, the scroll listener that also drives auto play, true, a page
        // limit of 20, and 5 on Wi-Fi or 2 on other networks, read once when the view is created.
        mDynamicPageDataLoader = new PageDataLoader<DynamicGetBean>(mRecyclerView, mOnScrollListener,
                true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<DynamicGetBean> listener, boolean showLoadingDialog,
                                               long itemId, int firstPageItemCount, int pageLimit) {
                // Cancels any first-page or next-page request still running, because both kinds
                // share mLastController.
                cancelController(mLastController);
                // Load type 1 reads the time saved by the last first-page response, and the same 1
                // is sent to the server as the load type.
                long loadTime = getLoadTime(1);
                LogUtils.d("demo", "请求loadTime=" + loadTime + "，loadType=1");
                mLastController = DynamicController.getInstance().dynamicIndex(getLoginAccount(), showLoadingDialog,
                        loadTime, 1, pageLimit, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<DynamicGetBean> listener, long itemId, int currentLoadCount, int pageLimit) {
                cancelController(mLastController);
                // Load type 2 takes the createTime of the last post row already in the adapter, so
                // the server continues after it.
                long loadTime = getLoadTime(2);
                LogUtils.d("demo", "请求loadTime=" + loadTime + "，loadType=2");
                mLastController = DynamicController.getInstance().dynamicIndex(getLoginAccount(), false, loadTime,
                        2, pageLimit, listener);
                registController(mLastController);
            }
        };

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first page without a dialog, sets the stored unread count to
                // 0 and posts DynamicUnReadCountEvent, so any listener showing that count can read
                // the new value.
                mDynamicPageDataLoader.loadFirstPageData(false);
                DynamicPreferencesStore.saveDynamicUnReadCount(getLoginAccount(),0L);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicUnReadCountEvent());
                UmengStatistics.addStatisticEvent(40002012);
            }
        });
        // The loader gets the pull view so it can run the refresh state, and it forwards its
        // results to mDynamicListener.
        mDynamicPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mDynamicPageDataLoader.setDelegateLoadListener(mDynamicListener);
        mDynamicRefreshAnimView = (DynamicRefreshAnimView)view.findViewById(R.id.refresh_anim_View);
    }

    /**
     * Turns off every playing video row; it is called when the page is hidden and can also be
     * called from outside.
     */
    public void stopPlayVideo(){
       if(mAutoPlayCalculator != null)
           mAutoPlayCalculator.deactivateAll();
    }
    /**
     * A count of zero or less plays no animation.
     */
    private void showUpdateCountView(int count){
        if(count > 0)
            mDynamicRefreshAnimView.start(count);
    }
    /**
     * Tapping the failure row retries the first page with a loading dialog, and tapping the empty
     * row opens the publish screen.
     */
    private void initLoadingModel(){
        mLoadingModel = new LoadingModel(){
            @Override
            public void onClickLoadFailItem() {
                mDynamicPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mDynamicAdapter.hasItemModel()) {
            mDynamicPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Receives every result of mDynamicPageDataLoader; each callback returns at once when the
     * fragment is detached (getActivity() is null).
     */
    private Listener<DynamicGetBean> mDynamicListener = new Listener<DynamicGetBean>() {
        @Override
        public void onCacheComplete(Controller controller, DynamicGetBean bean) {
            super.onCacheComplete(controller, bean);
            if (getActivity() == null) {
                return;
            }
            initHeadModels(bean);
            if (bean != null && bean.dynamics != null && !bean.dynamics.isEmpty()) {
                    mDynamicAdapter.addDynamicList(bean, true);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            if (getActivity() == null) {
                return;
            }
            mDynamicAdapter.setupLoading();
        }

        @Override
        public void onNext(Controller controller, DynamicGetBean bean) {
            super.onNext(controller, bean);
            if (getActivity() == null) {
                return;
            }
            if (bean != null) {
                // On a first page, the createTime of the newest post is saved for the next
                // first-page request, the unread count is animated, and the recommended-users card
                // is removed so it can be inserted again at its place in the new list.
                if (mDynamicPageDataLoader.isLoadFirstData()) {
                    if (bean.dynamics != null && !bean.dynamics.isEmpty()) {
                        DynamicBean dynamicBean = bean.dynamics.get(0);
                        DynamicPreferencesStore.saveLastDynamicChoiceTime(getLoginAccount(),dynamicBean.createTime);
                    }
                    initHeadModels(bean);
                    showUpdateCountView(bean.unreadNum);
                    mDynamicAdapter.removeRecommendModel();
                }

                // A non-empty page replaces the list on the first page and appends on later pages,
                // and it keeps paging enabled.
                if (bean.dynamics != null && !bean.dynamics.isEmpty()) {
                    mDynamicAdapter.addDynamicList(bean, mDynamicPageDataLoader.isLoadFirstData());
                    mDynamicAdapter.setupLoadHasMore();
                    mDynamicPageDataLoader.setLoadMoreEnabled(true);
                } else {
                    // An empty page ends the feed only when more than 3 posts are already listed.
                    // For example, with 5 posts the end tip is shown and paging stops; with 2
                    // posts, recommended posts are loaded after them instead.
                    if (mDynamicAdapter.hasItemModel() && mDynamicAdapter.getDynamicListCount() > 3 ) {
                        mDynamicAdapter.setupLoadEnd(PetStringUtil.getString(R.string.choice_data_already_read_tip));
                        mDynamicPageDataLoader.setLoadMoreEnabled(false);
                    } else {
                        mDynamicAdapter.setupLoadHasMore();
                        loadRecommendData();
                    }
                }
                // The second argument is true for a next-page response and false for a first-page
                // response. The request path is taken until one non-empty user list has been
                // cached.
                if(mAttentionsBean == null){
                    getRecommendUserListRequest(bean.isAttention(),!mDynamicPageDataLoader.isLoadFirstData(),false);
                }else{
                    insertRecommendUserModel(bean.isAttention(),!mDynamicPageDataLoader.isLoadFirstData());
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);
            if (getActivity() == null) {
                return;
            }
            if (!mDynamicAdapter.hasItemModel()) {
                if (!StringUtils.isEmpty(e.getDetail())) {
                    mDynamicAdapter.setupLoadFailure(e.getDetail());
                } else {
                    mDynamicAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail), PetStringUtil.getString(R.string.pet_text_548));
                }
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }

        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            if (getActivity() == null) {
                return;
            }
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAllNeedPlayLoadModels();
                    if(EpoxyAutoPlayCalculator.canAutoPlay())
                        mAutoPlayCalculator.idle();
                }
            }, 300);
        }
    };

    /**
     * Fetches recommended users for the logged-in account; visitors never request them. isRefresh
     * is true only from the card's change button, and then the existing card is updated instead of
     * a card being inserted.
     */
    private void getRecommendUserListRequest(final boolean isAttentioned, final boolean isLoadFirstPage , final boolean isRefresh ) {
        if(getLoginAccount().isVistor())
            return;
        // Both stay 0 when no last location is stored, and the request is still sent with those
        // values.
        long latitude = 0;
        long longitude = 0;
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if(clientLatLng != null){
            latitude = clientLatLng.getLongLat();
            longitude = clientLatLng.getLongLng();
        }
        // Only the latest recommended-user request can reach the listener, because the previous
        // one is cancelled first.
        cancelController(mGetRecommendListController);
        mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(getLoginAccount(), false, latitude,
                longitude, new Listener<AttentionsBean>() {
                    @Override
                    public void onNext(Controller controller, AttentionsBean entity) {
                        // An empty or null list changes nothing: the old mAttentionsBean stays,
                        // and no card is inserted or refreshed.
                        if(entity != null && entity.attentions != null && !entity.attentions.isEmpty()){
                            mAttentionsBean = entity;
                            if(isRefresh) {
                                refreshRecommendUserModel();
                            }else{
                                insertRecommendUserModel(isAttentioned, isLoadFirstPage);
                            }
                        }
                    }

                    @Override
                    public void onComplete(Controller controller){
                        // The card's rotate view is stopped on both completion and error, so it
                        // stops whether the request succeeds or fails.
                        super.onComplete(controller);
                        if(mDynamicAdapter != null){
                            mDynamicAdapter.stopRotateView();
                        }
                    }
                    @Override
                    public void onError(Controller controller, ClientException exception){
                        super.onError(controller,exception);
                        if(mDynamicAdapter != null){
                            mDynamicAdapter.stopRotateView();
                        }
                    }
                });
        registController(mGetRecommendListController);
    }

    /**
     * Chooses where the card goes: an account that follows people gets it after the 20th post row
     * (index 19), only when the flag argument is false and the show flag is still set; an account
     * that does not follow gets it after the 5th post row, only when the flag argument is true.
     */
    private void insertRecommendUserModel(boolean isAttentioned,boolean isLoadFirstPage){
        if(isAttentioned){
            // isShowRecommendUserModel is cleared by clickLike and by any content, user or comment
            // tap, so after such a tap the card is no longer inserted at index 19.
            if(!isLoadFirstPage && isShowRecommendUserModel)
                mDynamicAdapter.addRecommendUsers(mAttentionsBean, 19);
        }else{
            if(isLoadFirstPage) {
                mDynamicAdapter.addRecommendUsers(mAttentionsBean, 4);
            }
        }
    }

    /**
     * Updates the card only when it is already in the adapter; otherwise nothing happens.
     */
    private void refreshRecommendUserModel(){
        mDynamicAdapter.refreshRecommendUsers(mAttentionsBean);
    }

    /**
     * The bean is not read; the header is created and added only on the first call, so later
     * responses leave the existing header in place.
     */
    private void initHeadModels(DynamicGetBean bean){
        if (mRecommendHeadModel == null) {
            mRecommendHeadModel = new DynamicHeadModel() {

                @Override
                protected void onClickRecommendItem(String source) {
                    // The source string from the header is passed on to the recommendation screen
                    // as it is.
                    DynamicRecommendActivity.launch(getActivity(),source);
                }
            };
            mDynamicAdapter.addHeaderModel(mRecommendHeadModel);
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean flag) {
        super.onSafeVisibilityChanged(isVisibleToUser, flag);
        if (isVisibleToUser) {
            // A null adapter gets new loading models and a fresh adapter, and the loader is reset
            // so paging starts again from the first page.
            if (mDynamicAdapter == null) {
                initLoadingModel();
                mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
                mRecyclerView.setAdapter(mDynamicAdapter);
                mDynamicPageDataLoader.reset();
            }
            checkData();
            // When the flag is set and unread posts are stored, the list jumps to the top, and the
            // auto-refresh is posted so it runs after that scroll.
            if (flag && DynamicPreferencesStore.getDynamicUnReadCount(getLoginAccount()) > 0) {
                mRecyclerView.scrollToPosition(0);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.autoRefresh();
                    }
                });
            }
        } else {
            stopPlayVideo();
        }
        // 从可见变为不可见时，若顶层页面不是主页则统计一次
        if (mLastIsVisibleToUser && !isVisibleToUser) {
            // The top activity is checked on a background thread 500 ms later, so the event is
            // recorded only if the top screen is then something other than MainActivity.
            runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                    if (topActivity != null && !(topActivity instanceof MainActivity)) {
                        UmengStatistics.addStatisticEvent(40001015);
                    }
                }
            }, 500);
        }
        mLastIsVisibleToUser = isVisibleToUser;
    }

    /**
     * Requests up to 50 recommended posts, passing 1L, to fill a short feed; any earlier
     * recommendation request is cancelled first.
     */
    private void loadRecommendData() {
        cancelController(mLastRecommendController);
        mLastRecommendController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(), false, 1L, 50,
                new Listener<DynamicGetBean>() {
                    @Override
                    public void onNext(Controller controller, DynamicGetBean bean) {
                        super.onNext(controller, bean);
                        // Appends a label row and the recommended rows after the feed, then marks
                        // the list as ended, so no further paging follows.
                        mDynamicAdapter.addRecommendDynamicList(bean);
                        mDynamicAdapter.setupLoadEnd();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        super.onError(controller, exception);
                        // The same rule as the feed listener: a toast when content is shown,
                        // otherwise a failure row.
                        if (mDynamicAdapter.hasItemModel()) {
                            ToastUtils.show(getContext(), exception.getDetail());
                        } else {
                            mDynamicAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                        }
                    }
                });
        registController(mLastRecommendController);
    }

    /**
     * Adapter for the feed. It keeps copies of the shown feed beans (mDynamicList) and recommended
     * beans (mRecommendList) next to the Epoxy models, and it holds the single recommended-users
     * card model.
     */
    private class DynamicAdapter extends YCEpoxyAdapter {

        private DynamicLabelModel mDynamicLabelModel;
        private DynamicLabelModel mRecommendLabelModel;

        private List<DynamicBean> mDynamicList = new ArrayList<>();
        private List<DynamicBean> mRecommendList = new ArrayList<>();

        private ChoiceRecommendUserModel choiceRecommendUserModel;

        private DynamicAdapter(LoadingModel header,LoadMoreModel loadMore) {
            super(header,loadMore);
        }

        /**
         * The label is built on first use and the same instance is used for every later first
         * page.
         */
        private EpoxyModel initLabelModel() {
            if (mDynamicLabelModel == null) {
                mDynamicLabelModel = new DynamicLabelModel(R.string.pet_friends_dynamic, R.drawable.icon_feed);
            }
            return mDynamicLabelModel;
        }

        /**
         * Counts feed posts only, not recommended ones; onNext compares it with 3 to decide
         * whether the feed has ended.
         */
        private int getDynamicListCount(){
            return mDynamicList.size();
        }

        /**
         * Returns the card only while it is in the adapter, so callers never change a card that is
         * not shown.
         */
        private ChoiceRecommendUserModel getChoiceRecommendUserModel(){
            return choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel) ? choiceRecommendUserModel : null;
        }

        private void updateRecommendUserModel(){
            if(choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel))
                notifyModel(choiceRecommendUserModel);
        }

        /**
         * Expects a non-null dynamics list, since its size is logged before anything else is done.
         */
        private void addDynamicList(DynamicGetBean dynamicGetBean, boolean isFirstPage) {
            if (isFirstPage) {
                LogUtils.d("demo", "替换" + dynamicGetBean.dynamics.size() + "条数据到列表中");
                // On a first page all item models are replaced; the label row goes first only when
                // at least one model was built, so an empty page gets no label.
                LinkedList<EpoxyModel<?>> models = getDynamicModels(dynamicGetBean,true,false);
                mDynamicList.clear();
                mDynamicList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
                if (!models.isEmpty())
                    models.addFirst(initLabelModel());
                replaceItemModels(models);
            } else {
                LogUtils.d("demo", "添加" + dynamicGetBean.dynamics.size() + "条数据到列表中");
                // Later pages only append rows and beans; the label and existing rows stay as they
                // are.
                LinkedList<EpoxyModel<?>> models = getDynamicModels(dynamicGetBean,false,false);
                mDynamicList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
                addItemModels(models);
            }
        }

        /**
         * Each call replaces the stored recommended beans, but it appends the label model and new
         * rows after whatever is already shown.
         */
        private void addRecommendDynamicList(DynamicGetBean dynamicGetBean){
            mRecommendList.clear();
            mRecommendList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
            if(mRecommendLabelModel == null)
                mRecommendLabelModel = new DynamicLabelModel(R.string.dynamics_maybe_interesting, R.drawable.icon_face);
            mDynamicAdapter.addItemModel(mRecommendLabelModel);
            mDynamicAdapter.addItemModels(getDynamicModels(dynamicGetBean, false,true));
        }

        /**
         * Builds the rows for each post in this order: an optional ad, a title row, either an
         * article row or a video or image row plus an optional vote row, then an info row. For
         * example, 3 posts with ads at positions 0 and 2 give: ad, title, body, info, title, body,
         * info, ad, title, body, info.
         */
        private LinkedList<EpoxyModel<?>> getDynamicModels(DynamicGetBean dynamicGetBean, boolean isFirstPage,boolean isRecommend) {
            LinkedList<EpoxyModel<?>> models = new LinkedList<>();
            if (dynamicGetBean.dynamics != null && !dynamicGetBean.dynamics.isEmpty()) {
                for (int i = 0; i < dynamicGetBean.dynamics.size(); i++) {
                    DynamicBean dynamic = dynamicGetBean.dynamics.get(i);
                    // Only the first ad whose position equals the post's index is placed, because
                    // the labelled break leaves the ad loop.
                    loop:
                        for (AdsBean ad : dynamicGetBean.ads) {
                            if (i == ad.position) {
                                // The second argument is true only for the ad at index 0 on a
                                // first page.
                                models.add(new DynamicAdModel(ad,isFirstPage && ad.position == 0,2) {
                                    @Override
                                    public void onClickItem(AdsBean adBean) {
                                        // openType 1 opens the in-app web view, 2 runs redirectUrl
                                        // as a command, and 3 opens it outside the app; other
                                        // values do nothing.
                                        if (adBean.openType == 1) {
                                            PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl,"");
                                        }else if(adBean.openType == 2){
                                            new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                                        }else if(adBean.openType == 3){
                                            PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                                        }
                                    }
                                });
                                break loop;
                            }
                        }
                    models.add(new DynamicTitleModel(dynamic,true) {

                        @Override
                        public boolean isShowContent(DynamicBean dynamicBean){
                            // The title row hides its text for article posts, because the article
                            // row shows that content instead.
                            return dynamicBean.getArticleBean() == null;
                        }

                        @Override
                        public void onClickTopic(MediaBean media,TopicBean topic) {
                            if(topic != null){
                                TopicDetailActivity.launch(getActivity(), topic.id);
                                UmengStatistics.addStatisticEvent(getStasticEventId(media),9L);
                            }
                        }

                        @Override
                        public void onClickUserInfo(MediaBean media,long uid) {
                            // Opening a profile or a post clears the show flag for the
                            // recommended-users card before the new screen starts.
                            setDontShowRecommendUserModel();
                            UserSpaceActivity.launch(getActivity(), uid);
                            UmengStatistics.addStatisticEvent(getStasticEventId(media),1L);
                        }

                        @Override
                        public void onClickContent(MediaBean media){
                            setDontShowRecommendUserModel();
                            if(media.getDynamicType() == 1){
                                ShareDetailActivity.launch(getActivity(),media.getId());
                            }else if(media.getDynamicType() == 2){
                                MomentsPostDetailActivity.launch(getActivity(),media.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(media),8L);
                        }

                        @Override
                        public void onClickAttention(MediaBean media) {
                            // Visitors are stopped before anything else; the avatar check that
                            // follows applies only to following, not to unfollowing.
                            if(InterceptUtils.interceptVistor())
                                return;

                            // Any current follow, special or plain, is removed; otherwise the user
                            // is followed. Success is not handled here, and title rows change only
                            // through the attention event handlers below.
                            if (media.isSpecialAttention() || media.isAttention()) {
                                registController(UserController.getInstance().delFriend(getLoginAccount(), media.getUser(), new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                }));
                            } else{
                                if(InterceptUtils.interceptAvatar())
                                    return;
                                registController(UserController.getInstance().addFriend(getLoginAccount(),media.getUser(),media.getPet(), new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                }));
                                // The statistic is recorded only for the follow action, after the
                                // request has been started.
                                UmengStatistics.addStatisticEvent(getStasticEventId(media),3L);
                            }
                        }
                    });

                    if(dynamic.getArticleBean() != null ){
                        models.add(new ArticleModel(dynamic,ArticleModel.getLayoutId(false)){

                            @Override
                            public void onClickContent(DynamicBean media){
                                MomentsPostDetailActivity.launch(getActivity(),media.getId());
                            }

                            @Override
                            public boolean onClickLike(DynamicBean dynamic) {
                                // An already liked article returns true without a request, so this
                                // path can only like and never unlike.
                                return dynamic.isLiked() ? true : clickLike(dynamic);
                            }
                        });
                    }else {
                        if (dynamic.isVideo()) {
                            // A small video row; the false argument and the Small layout set how
                            // it plays inside the list.
                            models.add(new DynamicSampleVideoModel(getActivity(),dynamic, false,DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {

                                @Override
                                public void onClickContent(MediaBean media){
                                    setDontShowRecommendUserModel();
                                    if(media.getDynamicType() == 1){
                                        ShareDetailActivity.launch(getActivity(),media.getId());
                                    }else if(media.getDynamicType() == 2){
                                        MomentsPostDetailActivity.launch(getActivity(),media.getId());
                                    }
                                    UmengStatistics.addStatisticEvent(getStasticEventId(media),8L);
                                }

                                @Override
                                public boolean onClickLike(MediaBean media){
                                    // As with articles, a like here is sent only when the post is
                                    // not liked yet.
                                    return media.isLiked() ? true : clickLike(media);
                                }
                            });
                        } else if (dynamic.isImage()) {
                            // The image layout depends on the image count of the post.
                            models.add(new DynamicMultiImageModel(dynamic, DynamicMultiImageModel.getDynamicListLayoutId(dynamic.getImageCount())) {
                                @Override
                                public void onClickImage(MediaBean dynamic, int imagePosition) {
                                    // The image viewer opens only for an image post that has
                                    // images, and the poster's nickname is passed to it.
                                    if (dynamic.isImage() && dynamic.hasImage()) {
                                        ShowImagesActivity.launchToPositionWithWatermark(getActivity(), dynamic.getImageUrls(), imagePosition, dynamic.getUser().nickName);
                                        UmengStatistics.addStatisticEvent(getStasticEventId(dynamic),12L);
                                    }
                                }

                                @Override
                                public void onClickContent(MediaBean media){
                                    setDontShowRecommendUserModel();
                                    if(media.getDynamicType() == 1){
                                        ShareDetailActivity.launch(getActivity(),media.getId());
                                    }else if(media.getDynamicType() == 2){
                                        MomentsPostDetailActivity.launch(getActivity(),media.getId());
                                    }
                                    UmengStatistics.addStatisticEvent(getStasticEventId(media),8L);
                                }

                                @Override
                                public boolean onClickLike(MediaBean media){
                                    // This checks and likes the post captured when the row was
                                    // built, not the argument passed to the callback.
                                    return dynamic.isLiked() ? true : clickLike(dynamic);
                                }
                            });
                        }
                        // A vote row is added only when the moment post has a selected tool.
                        if(dynamic.getMomentPostBean() != null && dynamic.getMomentPostBean().getSelectedToolBean() != null){
                            models.add(new PostVoteModel(dynamic.getMomentPostBean()) {
                                @Override
                                public void onClickContent(int type, long id) {
                                    // Only type 1 is handled; it records a statistic and opens
                                    // that topic, and other types are ignored.
                                    if(type == 1){
                                        UmengStatistics.addStatisticEvent(39003007,id);
                                        TopicDetailActivity.launch(getActivity(), id);
                                    }
                                }
                            });
                        }

                    }
                    // Recommended rows use style 2 and feed rows style 1, so the same info model
                    // looks different in the two sections.
                    int style = isRecommend ? 2 : 1;
                    models.add(new DynamicInfoModel(dynamic,style,true) {

                        @Override
                        public void onClickSource(MediaBean media) {
                            // The media is cast to DynamicBean because the source id sits on its
                            // moment post; only type 2 posts open a source.
                            DynamicBean dynamicBean = (DynamicBean)media;
                            if(media.getDynamicType() == 2){
                                MomentsDetailActivity.launch(getActivity(),dynamicBean.getMomentPostBean().getSourceId());
                                UmengStatistics.addStatisticEvent(getStasticEventId(media),13L);
                            }
                        }

                        @Override
                        public void onClickLike(MediaBean media) {
                            // Unlike the body rows, this calls clickLike directly, so it likes or
                            // unlikes depending on the current state.
                            clickLike(media);
                        }

                        @Override
                        public void onClickComment(MediaBean media) {
                            if(InterceptUtils.interceptVistor()){
                                return;
                            }
                            if(InterceptUtils.interceptAvatar())
                                return;
                           // Type 1 opens the share detail screen and type 2 the moment post
                           // detail screen, both scrolled to the comments; the show flag is
                           // cleared after launch.
                           if(media.getDynamicType() == 1) {
                                ShareDetailActivity.launchToCommentPosition(getActivity(), media.getId());
                            }else if(media.getDynamicType() == 2){
                                MomentsPostDetailActivity.launchToCommentPosition(getActivity(), media.getId());
                            }
                            setDontShowRecommendUserModel();
                            UmengStatistics.addStatisticEvent(getStasticEventId(media),6L);
                        }

                        @Override
                        public void onClickContent(MediaBean media){
                            setDontShowRecommendUserModel();
                            if(media.getDynamicType() == 1){
                                ShareDetailActivity.launch(getActivity(),media.getId());
                            }else if(media.getDynamicType() == 2){
                                MomentsPostDetailActivity.launch(getActivity(),media.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(media),8L);
                        }

                        @Override
                        public void onClickDelete(MediaBean media){
                            // Confirms before deleting; the dialog then chooses the delete request
                            // by the post type.
                            showDeleteDialog((DynamicBean)media);
                        }
                    });
                }
            }

            return models;
        }

        /**
         * Removes the card only when it is in the adapter; the model itself is kept for the next
         * insertion.
         */
        private void removeRecommendModel() {
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                removeModel(choiceRecommendUserModel);
            }
        }

        private void refreshRecommendUsers(AttentionsBean bean) {
            if(choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)){
                choiceRecommendUserModel.setup(bean);
                notifyModel(choiceRecommendUserModel);
            }
        }

        /**
         * A null bean does nothing. The card model is created once and reused; later calls only
         * place it again if it has been removed.
         */
        private void addRecommendUsers(AttentionsBean bean,int position){
            if (bean == null) {
                return;
            }
            if (choiceRecommendUserModel == null) {
                choiceRecommendUserModel = new ChoiceRecommendUserModel(bean) {
                    @Override
                    public void onClickChange() {
                        // The change button does nothing while the loader is fetching a page;
                        // otherwise it asks for a fresh list that refreshes the card.
                        if(mDynamicPageDataLoader == null || mDynamicPageDataLoader.isLoadingData()){
                            return;
                        }
                        getRecommendUserListRequest(false, false, true);
                    }

                    @Override
                    public void onClickUser(AttentionBean bean) {
                        UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
                    }

                    @Override
                    public void onClickAttention(AttentionBean bean) {
                        if (InterceptUtils.interceptVistor())
                            return;
                        // Same toggle rule as the title rows: any follow is removed, and a new
                        // follow needs the avatar check to pass first.
                        if (bean.user.isSpecialAttention() || bean.user.isAttentionOrFriend()) {
                            registController(UserController.getInstance().delFriend(getLoginAccount(), bean.user, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            }));
                        } else {
                            if(InterceptUtils.interceptAvatar())
                                return;
                            registController(UserController.getInstance().addFriend(getLoginAccount(), bean.user, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            }));
                        }
                    }
                };
            }
            // Counts DynamicInfoModel rows and stops at the one whose count minus 1 equals
            // position. With position 4 it stops at the 5th info row; with only 3 info rows it
            // uses the 3rd; with none it inserts nothing.
            if (!hasModel(choiceRecommendUserModel)) {
                List<EpoxyModel<?>> itemModels = getItemModels();
                EpoxyModel currentModel = null;
                int itemPosition = 0;
                for (int i = 0; i < itemModels.size(); i++) {
                    if (itemModels.get(i) instanceof DynamicInfoModel) {
                        itemPosition++;
                        currentModel = itemModels.get(i);
                        if(position == (itemPosition - 1))
                            break;
                    }
                }
                if (currentModel != null)
                    mDynamicAdapter.insertItemModelAfter(choiceRecommendUserModel, currentModel);
            }
        }

        /**
         * Safe to call before the card exists; it does nothing then.
         */
        private void stopRotateView(){
            if(choiceRecommendUserModel != null)
                choiceRecommendUserModel.stopRotateView();
        }

        /**
         * Changes only the first matching user in the card's data and re-notifies the card, even
         * if the card is not in the adapter.
         */
        private void updateRecommendModelAttentionStatus(long uid,boolean attentionStatus){
            if(choiceRecommendUserModel == null)
                return;
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if( bean != null && bean.attentions != null){
                for(AttentionBean attentionBean : bean.attentions){
                    if(attentionBean.user != null && attentionBean.user.uid == uid){
                        attentionBean.user.setAttention(attentionStatus);
                        mDynamicAdapter.notifyModel(choiceRecommendUserModel);
                        break;
                    }
                }
            }
        }
        /**
         * Same lookup as the attention update, but it sets the special-attention flag.
         */
        private void updateRecommendModelSpecialAttentionStatus(long uid,boolean specialAttentionStatus){
            if(choiceRecommendUserModel == null)
                return;
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if( bean != null && bean.attentions != null){
                for(AttentionBean attentionBean : bean.attentions){
                    if(attentionBean.user != null && attentionBean.user.uid == uid){
                        attentionBean.user.setSpecialAttention(specialAttentionStatus);
                        mDynamicAdapter.notifyModel(choiceRecommendUserModel);
                        break;
                    }
                }
            }
        }


    }

    /**
     * When scrolling stops, rows that need a payload are refreshed and the calculator may start a
     * video; during a scroll the calculator is told that scrolling is happening.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                if(mDynamicAdapter != null)
                    notifyAllNeedPlayLoadModels();
                if (EpoxyAutoPlayCalculator.canAutoPlay())
                    mAutoPlayCalculator.idle();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (EpoxyAutoPlayCalculator.canAutoPlay())
                mAutoPlayCalculator.scrolling();
        }

    };


    /**
     * Type 1 returns the stored first-page time. Any other type scans the item models from the end
     * for the last info row with data and uses its createTime. With no such row the result stays
     * 0, and negative values are raised to 0.
     */
    private long getLoadTime(int loadType){
        long loadTime = 0;
        if(loadType == 1){
            loadTime =  DynamicPreferencesStore.getLastDynamicChoiceTime(getLoginAccount());
        }else{
            List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
            for(int i = itemModels.size() - 1; i >= 0; i--){
                 if(itemModels.get(i) instanceof DynamicInfoModel){
                     DynamicBean dynamicBean =  (DynamicBean)((IYCModel) itemModels.get(i)).getData();
                     if(dynamicBean != null){
                         loadTime = dynamicBean.createTime ;
                         break;
                     }
                 }
            }
        }
        return Math.max(0,loadTime);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Events are received only after this call; onSafeRelease undoes it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregisters first, so no event handler runs while the requests and the loader are torn
        // down.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Only the page and recommended-post controllers are cancelled by name here; the others
        // were only handed to registController.
        cancelController(mLastController);
        cancelController(mLastRecommendController);
        if (mDynamicPageDataLoader != null) {
            mDynamicPageDataLoader.release();
        }
        if (mDynamicAdapter != null) {
            mDynamicAdapter.stopRotateView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        if (getActivity() == null) {
            return;
        }
        checkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event){
        if(getActivity() == null || mDynamicAdapter == null){
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean != null && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }

       handleReviewReply(event.momentsPostId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
         handleReviewReply(event.momentsPostId);
    }

    /**
     * Adds one to the review count of every info row with this id, whatever its post type.
     */
    private void handleReviewReply(long id){
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if ( dynamicBean != null && dynamicBean.getId() == id) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event){
        if(getActivity() == null || mDynamicAdapter == null){
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (!(model instanceof DynamicInfoModel)) {
                continue;
            }
            DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
            if (dynamicBean.getDynamicType() == 1 && dynamicBean.getId() == event.share.id) {
                dynamicBean.setReviewCount(Math.max(0,dynamicBean.getReviewCount() - 1));
                if(dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty() && event.review != null)
                     dynamicBean.removeReview(event.review.id);
                mDynamicAdapter.notifyModel(model);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (!(model instanceof DynamicInfoModel)) {
                continue;
            }
            DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
            if (dynamicBean != null && dynamicBean.getDynamicType() == 2 && dynamicBean.getId() == event.momentsPostId) {
                dynamicBean.setReviewCount(Math.max(0,dynamicBean.getReviewCount() - event.count));
                if(dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty())
                    dynamicBean.removeReview(event.momentsPostReviewId);
                mDynamicAdapter.notifyModel(model);
                return;
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (!(model instanceof DynamicInfoModel)) {
                continue;
            }
            DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
            if (dynamicBean != null && dynamicBean.getDynamicType() == 2 && dynamicBean.getId() == event.momentsPostId) {
                dynamicBean.setReviewCount(Math.max(0,dynamicBean.getReviewCount() - 1));
                if(dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty())
                    dynamicBean.removeReview(event.momentsPostReviewId);
                mDynamicAdapter.notifyModel(model);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        final Account account = getLoginAccount();
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (!(model instanceof DynamicInfoModel)) {
                continue;
            }
            DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
            if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                // A like sets the flag, adds one and puts the current user at the front of the
                // likers; an unlike lowers the count, not below 0, and removes every liker with
                // the account's uid.
                if (event.isLike) {
                    dynamicBean.setLike(true);
                    dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                    dynamicBean.getLikes().addFirst(account.makeUserBean());
                } else {
                    dynamicBean.setLike(false);
                    dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                    if (dynamicBean.getLikes() != null) {
                        Iterator<UserBean> iterator= dynamicBean.getLikes().iterator();
                        while(iterator.hasNext()){
                             UserBean bean = iterator.next();
                             if(bean.uid == account.getUid()){
                                 iterator.remove();
                             }
                        }
                    }
                }
                mDynamicAdapter.notifyModel(model);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelAttentionStatus(event.user.uid, true);
        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if(choiceRecommendUserModel != null){
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if( bean != null && bean.attentions != null){
                for(AttentionBean attentionBean : bean.attentions){
                    if(attentionBean.user.uid == event.user.uid){
                        attentionBean.user.setSpecialAttention(false);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelAttentionStatus(event.user.uid, false);
        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if (choiceRecommendUserModel != null) {
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if (bean != null && bean.attentions != null) {
                for (AttentionBean attentionBean : bean.attentions) {
                    if (attentionBean.user.uid == event.user.uid) {
                        attentionBean.user.setAttention(false);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }
    }


        @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelSpecialAttentionStatus(event.user.uid, false);
        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if(choiceRecommendUserModel != null){
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if( bean != null && bean.attentions != null){
                for(AttentionBean attentionBean : bean.attentions){
                    if(attentionBean.user.uid == event.user.uid){
                        attentionBean.user.setSpecialAttention(true);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelSpecialAttentionStatus(event.user.uid, false);
        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if(choiceRecommendUserModel != null){
            AttentionsBean bean = choiceRecommendUserModel.getData();
            if( bean != null && bean.attentions != null){
                for(AttentionBean attentionBean : bean.attentions){
                    if(attentionBean.user.uid == event.user.uid)
                        attentionBean.user.setSpecialAttention(false);
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                checkTitleUserNote(dynamicBean,dynamicBean.getUser(), event);
                mDynamicAdapter.notifyModel(model);
            }
        }
    }

    /**
     * The bean argument is not read; only the user is compared and updated.
     */
    private void checkTitleUserNote(DynamicBean bean,UserBean user, UserNoteEvent event) {
        if (user.uid == event.user.uid) {
            user.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel model : mDynamicAdapter.getItemModels()) {
            if (model instanceof IYCModel) {
                DynamicBean dynamicBean = (DynamicBean) ((IYCModel) model).getData();
                if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                    mDynamicAdapter.removeModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mDynamicPageDataLoader != null) {
            mDynamicPageDataLoader.loadFirstPageData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mDynamicPageDataLoader != null &&  event.syncToShare == 1) {
            mDynamicPageDataLoader.loadFirstPageData(false);
        }
    }


    /**
     * Uses the adapter position of the first visible child; with no children, nothing happens.
     */
    public void jumpToListHead() {
        if (mRecyclerView != null) {
            if (mRecyclerView.getChildCount() > 0) {
                View child = mRecyclerView.getChildAt(0);
                int position = mRecyclerView.getLayoutManager().getPosition(child);
                //离顶部较远时直接跳转，否则平滑滚动
                if (position > 3)
                    mRecyclerView.scrollToPosition(0);
                else
                    mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }


    /**
     * Every row that reports needPayload is re-notified with an empty string payload instead of
     * being fully rebound.
     */
    private void notifyAllNeedPlayLoadModels() {
        if(mDynamicAdapter == null)
            return;
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel model : models) {
            if (model instanceof IYCModel && ((IYCModel) model).needPayload()) {
                mDynamicAdapter.notifyModel(model, "");
            }
        }
    }

    /**
     * A skin change rebinds every row and redraws the list.
     */
    public void onSkinChange() {
        if (mRecyclerView != null) {
            mDynamicAdapter.notifyDataSetChanged();
            mRecyclerView.invalidate();
        }
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.dynamics);
    }

    /**
     * After confirmation, a post of any type other than 2 is deleted as a share; type 2 is deleted
     * as a moment post together with its topics. Only errors are handled, and the row is not
     * removed here.
     */
    public void showDeleteDialog(final DynamicBean dynamicBean){
        if(dynamicBean  == null|| getActivity() == null)
            return;
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(dynamicBean.getDynamicType() != 2) {
                             DynamicController.getInstance().deleteShareDynamic(getLoginAccount(),dynamicBean.getId(), new Listener<Boolean>(){
                                 @Override
                                 public void onError(Controller controller, ClientException exception) {
                                     super.onError(controller, exception);
                                     ToastUtils.show(getContext(),exception.getDetail());
                                 }
                             });
                        }else if(dynamicBean.getDynamicType() != 1) {
                             DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getMomentPostBean().topics, new Listener<Boolean>() {
                                 @Override
                                 public void onError(Controller controller, ClientException exception) {
                                     super.onError(controller, exception);
                                     ToastUtils.show(getContext(),exception.getDetail());
                                 }
                             });
                         }
                    }
                }, null);
    }

    /**
     * Picks the statistics id by post type, with type 2 split by whether it has an article; any
     * other type gives 0.
     */
    private int getStasticEventId(MediaBean dynamicBean){
        if(dynamicBean.getDynamicType() == 1){
            return 38002030;
        }else if(dynamicBean.getDynamicType() == 2){
            if(dynamicBean.getArticleBean() == null){
              return 38002026;
            }else{
                return 40002002;
            }
        }
      return 0;
    }


    /**
     * Returns false when the visitor or avatar check stops the action. Otherwise it cancels the
     * previous like request, sends like or unlike by the current state with no listener, records
     * the statistic and returns true. The shown like state changes only through
     * DynamicLikeChangeEvent.
     */
    private boolean clickLike(MediaBean dynamicBean){
        if(InterceptUtils.interceptVistor())
            return false;
        if(InterceptUtils.interceptAvatar())
            return false;
        setDontShowRecommendUserModel();
        cancelController(mLastLikeController);
        if(dynamicBean.isLiked()){
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),dynamicBean.getId(),dynamicBean.getDynamicType(), null);
        }else{
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),dynamicBean.getId(),dynamicBean.getDynamicType(), null);
        }
        registController(mLastLikeController);
        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean),4L);
        return true;
    }

    /**
     * Once cleared, the flag is never set again in this class, so it lasts as long as the fragment
     * instance.
     */
    private void setDontShowRecommendUserModel(){
        isShowRecommendUserModel = false;
    }
}
