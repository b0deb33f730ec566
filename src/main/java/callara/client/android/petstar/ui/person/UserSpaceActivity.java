/*
 * Shows one user's personal space: a header with cover, counters and pets, a tab row, and one of
 * three paged lists (posts, photos, articles), all in a single RecyclerView and adapter.
 * onSafeCreate reads the uid and builds the views and three PageDataLoaders. onSafeCheckData then
 * fetches the profile. Once the profile arrives, refreshSpaceLayout builds the header, and the
 * loader of the active tab fetches its first page. Event-bus handlers patch the cached
 * UserInfoBean and redraw the page. The activity also serves photo data to a photo viewer through
 * UserPhotoObserverAble and tells that viewer when new photo pages arrive.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.gift.GiftReceiveActivity;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.UserPhotoGridDecoration;
import callara.client.android.petstar.ui.person.decoration.UserTabStickyDecoration;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;
import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户空间首页
 */
public class UserSpaceActivity extends PetstarActivity implements UserSpaceHeaderModel.OnHeaderClickListener, UserPetModel.OnPetModelClickListener,
        UserPostModel.OnPostClickListener, AttentionPopupWindow.onAttentionClickListener, UserPhotoModel.OnPhotoClickListener, UserTabModel.OnUserTabClickListener, UserPhotoObserverAble {

    /**
     * Shortcut for callers that have no UserBean to hand over; it delegates with null.
     */
    public static void launch(Activity activity, long uid) {
        launch(activity,uid,null);
    }

    /**
     * Does nothing when activity is null. Special uids go to their own page. For any other uid, if
     * a UserSpaceActivity for the same uid is already on the stack, closeToTarget returns to it
     * instead of stacking a duplicate. For example, opening uid 20001 while that space is open
     * further down pops back to it. Only when no match exists is a new screen started.
     */
    public static void launch(Activity activity, long uid, UserBean userBean) {
        if (activity != null) {
            // uids 1..20000 are special accounts with their own space page
            if (uid>=1&&uid<=20000){
                SpecialSpaceActivity.launch(activity,uid,userBean);
            } else {
                // Collects every live UserSpaceActivity so each one's key can be matched against
                // the requested uid.
                List<Activity> list = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                if (list != null) {
                    for (Activity _activity : list) {
                        UserSpaceActivity _other = (UserSpaceActivity) _activity;
                        // getActivityKey returns mUserId as a string, so both sides are compared
                        // in their decimal string form.
                        if (String.valueOf(uid).equals(_other.getActivityKey())) {
                            ActivitiesHelper.getInstance().closeToTarget(_activity);
                            return;
                        }
                    }
                }
                // The uid travels under the "uid" extra, which onSafeCreate reads back with -1 as
                // the default. The userBean argument is not passed on to this screen.
                Intent intent = new Intent(activity, UserSpaceActivity.class);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);

            }
        }
    }


    public static final int REQUEST_SET_USER_INFO = 409;

    /**
     * Uid whose space is shown; it is taken from the intent and also serves as this activity's key
     * for duplicate detection in launch.
     */
    private long mUserId;
    /**
     * Latest profile. It stays null until a cached or network answer arrives or saved state
     * restores it, and event handlers patch or replace it in place. Most click handlers check it
     * before use.
     */
    private UserInfoBean mUserInfoBean;
    /**
     * Computed once in onSafeCreate by comparing mUserId with the logged-in uid. It hides the
     * bottom action bar and enables the cover menu and own-account settings.
     */
    private boolean isMe;

    private TitleBar mTitleBar;
    /**
     * Popup shown when a user who is already followed is tapped again; it offers special attention
     * or unfollowing through the two listener callbacks near the end.
     */
    private AttentionPopupWindow mAttentionPopupWindow;
    private LinearLayout mBottomLayout;

    /**
     * Shared footer rows handed to the adapter: the loading row also reacts to retry and
     * empty-state clicks, and the load-more row marks paging.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    private RecyclerView mRecyclerView;

    private UserSpaceAdapter mAdapter;

    /**
     * Pager for the posts tab; the photo and article pagers below follow the same pattern with
     * their own controllers and listeners.
     */
    private PageDataLoader<GetMyPostsBean> mPostersPageDataLoader;

    /**
     * Pull-to-zoom cover decoration; it is created only once the header row first exists, so the
     * cover setters check it for null.
     */
    private YCPullZoomDecoration mZoomDecoration;

    /**
     * Sticky tab-row decoration, created the first time the tab model is added and removed again
     * in onSafeDestroy.
     */
    private UserTabStickyDecoration userTabStickyDecoration;

    /**
     * Fallback cover decoded from assets in onSafePostCreate; it stays null if decoding fails.
     */
    private Bitmap mDefaultCover;
    /**
     * Remembers which cover was last applied, so the same image is not decoded and set again on
     * every refresh.
     */
    private String mLastCoverUri;

    /**
     * Each controller field holds the last request of one list or of the profile, so that request
     * can be cancelled before a new one starts and each list has one request in flight.
     */
    private Controller mLastController;
    private Controller mLastDetailController;
    private PageDataLoader<GetMyPostsBean> mPhotoPageDataLoader;
    private PageDataLoader<GetMomentsPostListBean> mArticlePageDataLoader;
    private Controller mLastPhotoController;
    private Controller mLastArticleController;
    /**
     * Photo viewer currently attached; it is told when more photo pages arrive and cleared on
     * release or unRegister.
     */
    private UserPhotoObserver mObserver;

    /**
     * Whether each tab's last response reported more pages. onUserTabClick reads these flags to
     * restore the right footer when the user returns to a tab that already has items, without any
     * request.
     */
    private boolean mHasMorePoster;
    private boolean mHasMorePhoto;
    private boolean mHasMoreArticle;


    /**
     * DownloadController reports every finished download here, so the URL is compared with the
     * current cover and unrelated downloads are ignored.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.BaseDownloadListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            if (mUserInfoBean != null && task.getUrl().equals(mUserInfoBean.cover)) {
                // Applies the file just downloaded; setCover skips it if this cover URI is already
                // shown.
                setCover(mUserInfoBean.cover, task.getPath());
            }
        }

    };

    /**
     * Feeds post pages into the adapter. A cached first page is shown at once with replace set to
     * true; otherwise the loading row stays up while the network request runs.
     */
    private Listener<GetMyPostsBean> mUserPostsListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean response) {
            if (response != null && response.postList != null && response.postList.size() > 0) {
                mAdapter.addUserPosterModel(response, true, UserSpaceActivity.this);
            } else {
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onStart(Controller controller) {

        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean response) {
            // The second-argument flag replaces the list on a first or refresh load and appends on
            // later pages.
            if (response != null) {
                if (response != null && response.postList != null && response.postList.size() > 0) {
                    mAdapter.addUserPosterModel(response, mPostersPageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                }
                // More pages exist only if this page was non-empty and the adapter still holds
                // fewer posts than the server total. For example, with count 45 and 40 posts
                // loaded the list keeps paging, and once 45 are loaded it stops.
                if (response.postList != null&&!response.postList.isEmpty() && mAdapter.getPosterBeanListCount() < response.count) {
                    mAdapter.setupLoadHasMore();
                    mPostersPageDataLoader.setLoadMoreEnabled(true);
                    mHasMorePoster=true;
                    // When the first load yields fewer item models than one page (20), the next
                    // page is requested at once instead of waiting for a scroll.
                    if (mPostersPageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mPostersPageDataLoader.getPageSize()) {
                        mPostersPageDataLoader.loadNextPageData();
                    }
                } else {
                    // Paging is disabled. The end footer is shown only if something is listed; an
                    // empty list gets the no-posts placeholder instead.
                    mPostersPageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMorePoster=false;
                    } else {
                        mAdapter.showNoPosterData(mRecyclerView);
                    }
                }
            }

        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // After a first page finishes, the adapter is told to load or play the models that
            // need it, the same call the idle-scroll listener makes.
            if (mPostersPageDataLoader.isLoadFirstData()) {
                mAdapter.notifyAllNeedPlayLoadModes();
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With nothing on screen, the error appears as a toast. Otherwise an inline retry row
            // is shown, whose click reaches mLoadingModel and reloads the active tab.
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), exception.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };

    /**
     * Article counterpart of the posts listener. It reads posts and the article count, and an
     * empty result reuses the posts placeholder.
     */
    private Listener<GetMomentsPostListBean> mUserArticleListener = new Listener<GetMomentsPostListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMomentsPostListBean response) {
            if (response != null && response.posts != null && response.posts.size() > 0) {
                mAdapter.addArticleModel(response, true, UserSpaceActivity.this);
            } else {
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onStart(Controller controller) {

        }

        @Override
        public void onNext(Controller controller, GetMomentsPostListBean response) {
            if (response != null) {
                if (response != null && response.posts != null && response.posts.size() > 0) {
                    mAdapter.addArticleModel(response, mArticlePageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                }
                // Same paging rule as for posts, measured against the number of articles the
                // adapter holds.
                if (response.posts != null&&!response.posts.isEmpty() && mAdapter.getArticleBeanListCount() < response.count) {
                    mAdapter.setupLoadHasMore();
                    mArticlePageDataLoader.setLoadMoreEnabled(true);
                    mHasMoreArticle=true;
                    if (mArticlePageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mArticlePageDataLoader.getPageSize()) {
                        mArticlePageDataLoader.loadNextPageData();
                    }
                } else {
                    mArticlePageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMoreArticle=false;
                    } else {
                        mAdapter.showNoPosterData(mRecyclerView);
                    }
                }
            }

        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            if (mArticlePageDataLoader.isLoadFirstData()) {
                mAdapter.notifyAllNeedPlayLoadModes();
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), exception.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };


    /**
     * Photo counterpart of the posts listener. It also informs the attached viewer of new pages,
     * has its own empty placeholder and has no onComplete hook.
     */
    private Listener<GetMyPostsBean> mUserPhotoListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean response) {
            if (response != null && response.postList != null && response.postList.size() > 0) {
                mAdapter.addUserPhoto(response, true, UserSpaceActivity.this);
            } else {
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onStart(Controller controller) {

        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean response) {
            if (response != null) {
                if (response != null && response.postList != null && response.postList.size() > 0) {
                    mAdapter.addUserPhoto(response, mPhotoPageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                    // Lets an open photo viewer extend its page count when a new page lands behind
                    // it.
                    if (mObserver != null) {
                        mObserver.notifyPageCountChange();
                    }
                }
                // Example: count 30 with 20 photos held keeps paging enabled, and the viewer can
                // then pull the rest through nextPageData.
                if (response.postList != null&&!response.postList.isEmpty() && mAdapter.getPhotoBeanListCount() < response.count) {
                    mAdapter.setupLoadHasMore();
                    mPhotoPageDataLoader.setLoadMoreEnabled(true);
                    mHasMorePhoto=true;
                    if (mPhotoPageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mPhotoPageDataLoader.getPageSize()) {
                        mPhotoPageDataLoader.loadNextPageData();
                    }
                } else {
                    mPhotoPageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMorePhoto=false;
                    } else {
                        mAdapter.showNoPhotoData(mRecyclerView);
                    }
                }
            }

        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), exception.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A profile restored from saved state lets onSafeCheckData rebuild the page without
        // waiting for the network.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        }
        // A missing extra yields -1, which the check below rejects.
        mUserId = getIntent().getLongExtra("uid", -1);
        isMe = mUserId == getLoginAccount().getUid();
        // The screen closes before setContentView, so no views, adapter or loaders are built for
        // an invalid uid.
        if (mUserId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_other_space);

        initLoadingModel();

        initView();


        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Three-column grid; the adapter's span lookup decides how many of the three columns each
        // row takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new UserSpaceAdapter(mLoadingModel, mLoadMoreModel);
        mAdapter.setSpanCount(3);
        gridLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new UserPhotoGridDecoration(mRecyclerView));
        mRecyclerView.addItemDecoration(new RecordDateDecoration());
        // With no item animator, tab switches and list replacements appear at once without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        // One scroll listener shared by all three pagers. When scrolling stops, it asks the
        // adapter to load or play visible models.
        RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mAdapter != null) {
                        mAdapter.notifyAllNeedPlayLoadModes();
                    }
                }
            }
        };
        // All three pagers share this RecyclerView and listener. Their fourth argument, 20, is the
        // page size that getPageSize reports to the listeners, and their last argument is chosen
        // once from the connection type, 5 on Wi-Fi and 2 otherwise.
        mPostersPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView,
                onScrollListener,false,20,
                NetworkUtils.isWifiConnected(getContext())? 5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean isRefresh, long sinceId, int currentPage, int pageSize) {
                // Cancelling the previous request keeps a stale response from reaching the
                // listener, and registering ties the new request to this activity.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), isRefresh, mUserId, sinceId, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long sinceId, int currentPage, int pageSize) {
                // All pagers watch the same scroll, so next-page requests only go out while the
                // posts tab is active; without this check, scrolling the photo tab would append
                // posts.
                if (mAdapter.isPostType()) {
                    cancelController(mLastController);
                    mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), false, mUserId, sinceId, pageSize, listener);
                    registController(mLastController);
                }
            }
        };
        mPostersPageDataLoader.setDelegateLoadListener(mUserPostsListener);

        mPhotoPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView,
                onScrollListener,false,20,
                NetworkUtils.isWifiConnected(getContext())? 5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean isRefresh, long sinceId, int currentPage, int pageSize) {
                cancelController(mLastPhotoController);
                mLastPhotoController = UserController.getInstance().getMyPhotos(getLoginAccount(), isRefresh, mUserId, sinceId, pageSize, listener);
                registController(mLastPhotoController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long sinceId, int currentPage, int pageSize) {
                // Photos page only while the photo tab is active, for the same shared-scroll
                // reason.
                if (mAdapter.isPhotoType()) {
                    cancelController(mLastPhotoController);
                    mLastPhotoController = UserController.getInstance().getMyPhotos(getLoginAccount(), false, mUserId, sinceId, pageSize, listener);
                    registController(mLastPhotoController);
                }
            }
        };
        mPhotoPageDataLoader.setDelegateLoadListener(mUserPhotoListener);

        mArticlePageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView,
                onScrollListener,false,20,
                NetworkUtils.isWifiConnected(getContext())? 5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean isRefresh, long sinceId, int currentPage, int pageSize) {
                cancelController(mLastArticleController);
                mLastArticleController = UserController.getInstance().postArticles(getLoginAccount(), isRefresh, mUserId, sinceId, pageSize, listener);
                registController(mLastArticleController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long sinceId, int currentPage, int pageSize) {
                // Articles page only while the article tab is active.
                if (mAdapter.isArticleType()) {
                    cancelController(mLastArticleController);
                    mLastArticleController = UserController.getInstance().postArticles(getLoginAccount(), false, mUserId, sinceId, pageSize, listener);
                    registController(mLastArticleController);
                }
            }
        };
        mArticlePageDataLoader.setDelegateLoadListener(mUserArticleListener);

    }

    /**
     * Builds the footer models. A retry click reloads the first page of whichever tab is active,
     * with the refresh flag set; an empty-state click opens the share publisher.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {

                if (mAdapter.isPostType()){
                    mPostersPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isPhotoType()){
                    mPhotoPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isArticleType()) {
                    mArticlePageDataLoader.loadFirstPageData(true);
                }


            }


            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mUserId);
    }

    /**
     * Wires the bottom bar: message, gift and attention. Each uses a click listener that ignores
     * rapid repeat taps.
     */
    private void initView() {
        initTitleBar();
        mAttentionPopupWindow = new AttentionPopupWindow(getActivity());
        mAttentionPopupWindow.setOnAttentionClickListener(UserSpaceActivity.this);

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        View attention = mBottomLayout.findViewById(R.id.attention_layout);
        View sendMsg = mBottomLayout.findViewById(R.id.send_msg_layout);
        View sendGift = mBottomLayout.findViewById(R.id.send_gift_layout);

        sendMsg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
				// Visitor accounts are stopped here before any action.
				if (InterceptUtils.interceptVistor()) {
					return;
				}
                // The message screen needs the loaded UserBean, so until the profile arrives the
                // tap only shows a toast.
                if (mUserInfoBean==null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    return;
                }
                UserMessageActivity.launch(getActivity(), mUserInfoBean.user);
                UmengStatistics.addStatisticEvent(13171);
            }
        });
        sendGift.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
				if (InterceptUtils.interceptVistor()) {
					return;
				}
                // Sending a gift needs only the uid, so it works before the profile loads.
                GiftSendActivity.launch((PetstarActivity) getActivity(),mUserId);
            }
        });

        attention.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Attention follows three states. A special-attention user is unfollowed directly;
                // a followed user or friend gets the popup; anyone else is followed with
                // addFriend, whose failures show a toast.
                if (mUserInfoBean != null) {
                    if (mUserInfoBean.user.isSpecialAttention()) {
                        registController(UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, null));
                        UmengStatistics.addStatisticEvent(37019002, 3L);
                    } else if (mUserInfoBean.user.isAttentionOrFriend()) {
                        mAttentionPopupWindow.show(mBottomLayout, true);
                    } else {
                        registController(UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getActivity(), exception.getDetail());
                            }
                        }));
                        UmengStatistics.addStatisticEvent(37019002, 1L);
                    }
                }
            }
        });
    }

    /**
     * The action bar is hidden on one's own space, since messaging, gifting and following oneself
     * are not offered.
     */
    private void showBottomLayout() {
        if (isMe) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        try {
            // If the asset cannot be read, the stack trace is printed and mDefaultCover stays
            // null.
            mDefaultCover = BitmapFactory.decodeStream(getAssets().open("user_cover_default.webp"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both registrations are undone in onSafeRelease, so no download or event callbacks arrive
        // after release.
        DownloadController.getInstance().addListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // With no user info, loadUserInfo starts the tab load itself once it finishes. The branch
        // below covers a bean restored from saved state, where the page has no header yet (the
        // adapter always holds its loading and load-more rows), so the page is built from the
        // bean and the active tab's first page is loaded.
        if (mUserInfoBean == null || mAdapter.getUserInfoBean() == null) {
            if (mUserInfoBean == null) {
                loadUserInfo();
            }
            if (mUserInfoBean != null && !mAdapter.hasItemModel()) {
                refreshSpaceLayout();
                // Only the pager of the tab that is active right now is started.
                if (mAdapter.isPostType()){
                    mPostersPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isPhotoType()){
                    mPhotoPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isArticleType()) {
                    mArticlePageDataLoader.loadFirstPageData(true);
                }
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPostersPageDataLoader != null) {
            mPostersPageDataLoader.release();
        }
        if (mPhotoPageDataLoader != null) {
            mPhotoPageDataLoader.release();
        }
        if (mArticlePageDataLoader != null) {
            mArticlePageDataLoader.release();
        }
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
        }
        if (mLastPhotoController != null) {
            mLastPhotoController.cancelController();
        }
        mObserver=null;
        DownloadController.getInstance().removeListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (userTabStickyDecoration != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(userTabStickyDecoration);
        }
        if (mZoomDecoration != null) {
            mZoomDecoration.release();
        }
        mAdapter.release();
    }

    /**
     * Runs on create and again on every refreshSpaceLayout, so the title follows the loaded
     * display name. The right button opens account info on one's own space and user settings
     * elsewhere, or shows a wait toast if the profile has not loaded yet.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.user_info));
        if (mUserInfoBean!=null) {
            mTitleBar.setTitleView(mUserInfoBean.user.getDisplayName());
        }
        mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (isMe) {
                    AccountInfoActivity.launch(getActivity());
                } else {
                    if (mUserInfoBean != null) {
                        UserInfoSettingActivity.launch(getActivity(), mUserId, mUserInfoBean);
                    } else {
                        ToastUtils.show(getContext(), R.string.dialog_waitting);
                    }
                }
                UmengStatistics.addStatisticEvent(37014005);
            }
        });
        // Returning true consumes every touch on the title bar itself, so those touches are not
        // handled further.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Compares only the fields the header shows. Nullable texts count as equal when both are null
     * or both match. Any exception, such as a null bean, user, name or icon, yields false, so the
     * caller treats the header as changed. For example, fansNum 10 against 11 returns false and
     * triggers an update.
     */
    private boolean userInfoNeverChange(UserInfoBean oldInfo, UserInfoBean newInfo) {
        try {
            boolean result = oldInfo.likeNum == newInfo.likeNum && oldInfo.charmValue == newInfo.charmValue && oldInfo.fansNum == newInfo.fansNum && oldInfo.attNum==newInfo.attNum
                    && oldInfo.user.getDisplayName().equals(newInfo.user.getDisplayName())
                    && oldInfo.user.level == newInfo.user.level&& oldInfo.user.icon.equals(newInfo.user.icon)
                    &&(oldInfo.user.cityName==null&&newInfo.user.cityName==null||oldInfo.user.cityName!=null&&oldInfo.user.cityName.equals(newInfo.user.cityName))
                    &&(oldInfo.user.authExplain==null&&newInfo.user.authExplain==null||oldInfo.user.authExplain!=null&&oldInfo.user.authExplain.equals(newInfo.user.authExplain))
                    &&oldInfo.user.vip==newInfo.user.vip
                    &&(oldInfo.user.signText==null&&newInfo.user.signText==null||oldInfo.user.signText!=null&&oldInfo.user.signText.equals(newInfo.user.signText));

            return result;
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Runs once, when the header row first appears. It makes the cover view zoomable and registers
     * title-bar parts whose colour, icons and alpha change as the decoration moves.
     */
    private void initPullZoom() {
        mZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.user_head_layout);
        // Bottom margin of 39dp converted to pixels for the current screen density.
        mZoomDecoration.setBottomMargin(ScreenUtils.dp2px(getContext(), 39));
        mRecyclerView.addItemDecoration(mZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mZoomDecoration);

        mZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable drawable2 = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // Both back icons sit in one LayerDrawable so the decoration can fade one over the other.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});
        mTitleBar.setLeftView(layerDrawable);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), drawable, drawable2);

        Drawable editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.corners_1a000000_26dp_bg);
        mTitleBar.setRightViewBackground(editDrawable);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), editDrawable, null);

        mZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        // The false flag is passed only for the shadow view; how it differs is decided inside the
        // decoration.
        mZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);

    }

    /**
     * The first call adds the header and installs pull-to-zoom. Later calls update the header only
     * if userInfoNeverChange reports a difference, then invalidate decorations because they draw
     * from header positions. Pets are refreshed on every call, and the sticky tab decoration is
     * added only when the tab model is first inserted.
     */
    private void initHeadModels(UserInfoBean bean) {
        if (mAdapter.addHeadModelsWith(bean, this, null)) {
            initPullZoom();
        } else {
            if (!userInfoNeverChange(bean, mAdapter.getUserInfoBean())) {
                mAdapter.updateHeadModelWith(bean);
                mRecyclerView.invalidateItemDecorations();
            }
        }

        mAdapter.addPetModelWith(bean, this);

        // Tab 1 is passed to addTabModel together with the user's article permission.
        if (mAdapter.addTabModel(1,bean.user.hasArticlePermission(), this)) {
            userTabStickyDecoration = new UserTabStickyDecoration(mRecyclerView, mAdapter.getTabModel());
            mRecyclerView.addItemDecoration(userTabStickyDecoration);
            mRecyclerView.addOnItemTouchListener(userTabStickyDecoration);
        }
    }

    /**
     * Fetches the profile, cancelling any earlier request. A cached answer draws the page first
     * and the network answer redraws it. On completion the active tab's first page loads. On error
     * the tab still loads if some profile is already held; otherwise an error row replaces the
     * content.
     */
    private void loadUserInfo() {
        cancelController(mLastDetailController);
        mLastDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean response) {
                mUserInfoBean = response;
                refreshSpaceLayout();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached profile, a loading row is shown until the network answers.
                mAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean response) {
                mUserInfoBean = response;
                refreshSpaceLayout();
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                if (mAdapter.isPostType()){
                    mPostersPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isPhotoType()){
                    mPhotoPageDataLoader.loadFirstPageData(true);
                }else if (mAdapter.isArticleType()) {
                    mArticlePageDataLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (mUserInfoBean != null) {
                    if (mAdapter.isPostType()){
                        mPostersPageDataLoader.loadFirstPageData(true);
                    }else if (mAdapter.isPhotoType()){
                        mPhotoPageDataLoader.loadFirstPageData(true);
                    }else if (mAdapter.isArticleType()) {
                        mArticlePageDataLoader.loadFirstPageData(true);
                    }
                } else {
                    mAdapter.showError(mRecyclerView, PetStringUtil.getString(R.string.load_fail));
                }

            }
        });
        registController(mLastDetailController);
    }

    /**
     * Applies the asset cover unless mLastCoverUri already equals the asset name. It does nothing
     * before the zoom decoration exists, and otherwise records a marker in mLastCoverUri so the
     * cover no longer counts as unset.
     */
    private void setDefaultCover() {
        if (mLastCoverUri == null || !mLastCoverUri.equals(String.valueOf("user_cover_default.webp"))) {
            if (mZoomDecoration != null) {
                mZoomDecoration.setImageBitmap(mDefaultCover);
                mLastCoverUri = String.valueOf("user_cover_default");
            }
        }
    }

    /**
     * Decodes the local file and shows it, unless this URI is already shown. When the zoom
     * decoration is missing nothing is recorded, so a later call can still apply the cover.
     */
    private void setCover(String coverUri, String cover) {
        if (mLastCoverUri == null || !mLastCoverUri.equals(coverUri)) {
            if (mZoomDecoration != null) {
                mLastCoverUri = coverUri;
                Bitmap bitmap = BitmapFactory.decodeFile(cover);
                mZoomDecoration.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Resolves the cover's local file for this account and URL. A missing file starts a download,
     * showing the default only if no cover was shown yet, and the download listener applies the
     * result. An existing file with no running task is used only if the downloader records it as
     * complete, and is downloaded again otherwise. While a task runs, nothing happens here. An
     * empty cover URL shows the default.
     */
    private void refreshUserCover() {
        if (mUserInfoBean != null && !TextUtils.isEmpty(mUserInfoBean.cover)) {
            File newFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mUserInfoBean.cover);
            if (!FileUtils.checkFile(newFile)) {
                if (mLastCoverUri == null) {
                    setDefaultCover();
                }
                DownloadController.getInstance().download(mUserInfoBean.cover, newFile);
            } else {
                if (DownloadController.getInstance().getRunningDownloadTask(mUserInfoBean.cover) == null) {
                    // The id is derived from the URL and path the same way the FileDownloader
                    // library derives it, so its stored byte counts for this file can be read.
                    int downloadId = FileDownloadUtils.generateId(mUserInfoBean.cover, newFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // only use the local file once the download has fully finished
                    if (!(totalBytes > 0 && soFarBytes == totalBytes)) {
                        DownloadController.getInstance().download(mUserInfoBean.cover, newFile);
                    } else {
                        setCover(mUserInfoBean.cover, newFile.getPath());
                    }
                }
            }
        } else {
            setDefaultCover();
        }
    }

    /**
     * Order matters: initHeadModels may create mZoomDecoration, which refreshUserCover needs to
     * show an image. The attention label is then chosen with friend first, then special attention,
     * then followed, then not followed.
     */
    private void refreshSpaceLayout() {
        initHeadModels(mUserInfoBean);
        initTitleBar();
        refreshUserCover();
        showBottomLayout();
        if (mUserInfoBean != null) {
            TextView attentionView = (TextView) mBottomLayout.findViewById(R.id.attention_view);
            if (!isMe) {
                UserBean user = mUserInfoBean.user;
                // A friend keeps the friend label even when also marked as special attention,
                // since this branch is tested first.
                if (user.isFriend()) {
                    attentionView.setText(R.string.pet_text_301);
                    ViewUtils.setLeftDrawable(attentionView, getResources().getDrawable(R.drawable.icon_connected));
                } else if (user.isSpecialAttention()) {
                    ViewUtils.setLeftDrawable(attentionView, null);
                    attentionView.setText(R.string.special_care);
                } else if (user.isAttention()) {
                    ViewUtils.setLeftDrawable(attentionView, getResources().getDrawable(R.drawable.icon_followed));
                    attentionView.setText(R.string.pet_text_346);
                } else {
                    ViewUtils.setLeftDrawable(attentionView, getResources().getDrawable(R.drawable.icon_follow));
                    attentionView.setText(R.string.pet_text_300);
                }
            }
        }
    }

    /**
     * Rebuilds only the pet row from the cached profile, leaving header and lists alone.
     */
    private void refreshAccountPets() {
        if (mUserInfoBean != null) {
            mAdapter.addPetModelWith(mUserInfoBean, this);
        }
    }

    /**
     * Only one's own space reacts. The new URI differs from mLastCoverUri, so refreshUserCover
     * downloads or applies it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverUpdateEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (isMe) {
            mUserInfoBean.cover = event.cover;
            refreshSpaceLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftSendEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
    }

    /**
     * The popup appears whenever this screen is on top, whatever user the event names. The
     * counters change only when the event concerns the shown user: following adds one fan and
     * marks the user as followed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (ActivitiesHelper.getInstance().getTopActivity() == getActivity()) {
            mAttentionPopupWindow.show(mBottomLayout, false);
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(true);
            mUserInfoBean.fansNum++;
            refreshSpaceLayout();
        }
    }

    /**
     * Removing a walk record reloads the posts list from its first page without the refresh flag.
     * The posts first-page hook has no tab check, so this reload runs even while another tab is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Deleting an expert-help post likewise reloads the posts list from page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        // Deleting an adoption post likewise reloads the posts list from page one.
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        // Deleting a mating post likewise reloads the posts list from page one.
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        // Deleting a dynamic likewise reloads the posts list from page one.
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // Publishing a new share reloads the posts list so the new post appears.
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(false);
            // Clamped at zero, so an unfollow on a count already at 0 leaves 0 instead of -1.
            mUserInfoBean.fansNum = Math.max(0, mUserInfoBean.fansNum - 1);
            refreshSpaceLayout();
        }
    }

    /**
     * Applies only when the shown user is the logged-in account. The profile is rebuilt from the
     * account, then both header and pets are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            return;
        }
        if (mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshSpaceLayout();
            refreshAccountPets();
        }
    }

    /**
     * Pet changes on one's own account rebuild the profile but redraw only the pet row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            return;
        }
        if (mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshAccountPets();
        }
    }

    /**
     * One fan is added only if the user was not already followed. For example, 10 fans stay 10
     * when upgrading an existing follow, and become 11 from an unfollowed state. Blacklist state
     * is reset to 0 and the page redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            if (!mUserInfoBean.user.isAttention()) {
                mUserInfoBean.fansNum++;
            }
            mUserInfoBean.user.setSpecialAttention(true);
            mUserInfoBean.user.setAttention(true);
            mUserInfoBean.isBlack=0;
            refreshSpaceLayout();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            // Only the flag is cleared; the label updates on the next refreshSpaceLayout.
            mUserInfoBean.user.setSpecialAttention(false);
        }

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            UserInfoBean user = (UserInfoBean) data.getSerializableExtra("user");
            if (user!=null&&mUserInfoBean!=null) {
                mUserInfoBean.isBlack = user.isBlack;
                mUserInfoBean.user.updateUserNote(user.user);
                refreshSpaceLayout();
            }
        }
    }

    /**
     * One-option sheet that opens the background chooser with the current cover. It is only
     * offered through onClickCover on one's own space.
     */
    public void showUserInfoBackgroundActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_340))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        ChoiceUserInfoBackgroundActivity.launchForResult(UserSpaceActivity.this, mUserInfoBean.cover);
                        UmengStatistics.addStatisticEvent(13014);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the pet's space with the owner's uid and UserBean.
     */
    @Override
    public void onClickPet(PetBean pet) {
        PetSpaceActivity.launch(getActivity(), pet.id, mUserId, mUserInfoBean.user);
        UmengStatistics.addStatisticEvent(38030012);
    }

    @Override
    public void onClickAddPet() {
        AddPetActivity.launch(getActivity());
        UmengStatistics.addStatisticEvent(38030011);
    }

    /**
     * Dispatches on the poster type, 1 to 7, to the matching detail screen and records a
     * statistics event. Type 4 opens the same detail screen either way and only records a
     * different value depending on whether an article is attached. Type 7 records nothing, and
     * other types are ignored.
     */
    @Override
    public void onPostClick(PosterBean posterBean) {
        long id = posterBean.getId();
        switch (posterBean.type) {
            case 1:
                ExpertHelpDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(38030013, 5L);
                break;
            case 2:
                AdoptDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(38030013, 6L);
                break;
            case 3:
                MateDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(38030013, 7L);
                break;
            case 4:
                if (posterBean.getMomentPostBean().getArticleBean() == null) {
                    MomentsPostDetailActivity.launch(getActivity(), id);
                    UmengStatistics.addStatisticEvent(38030013, 2L);
                } else {
                    MomentsPostDetailActivity.launch(getActivity(), id);
                    UmengStatistics.addStatisticEvent(38030013, 14L);
                }
                break;
            case 5:
                ShareDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(38030013, 1L);
                break;
            case 6:
                WalkTrackActivity.launchToDetail(getActivity(), id, null);
                UmengStatistics.addStatisticEvent(38030013, 8L);
                break;
            case 7:
                MomentsDetailActivity.launch(getActivity(), id);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the section a post came from. Type 4 chooses topic or moments from the source id, and
     * type 5 shows the main screen and closes every other activity. Types 1 and 7 and unknown
     * types do nothing.
     */
    @Override
    public void onPostTypeClick(PosterBean posterBean) {
        switch (posterBean.type) {
            case 2:
                AdoptPetActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(38030013, 10L);
                break;
            case 3:
                MatePetActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(38030013, 11L);
                break;
            case 4:
                if (posterBean.getMomentPostBean().isFromTopic()) {
                    TopicDetailActivity.launch(getActivity(), posterBean.getMomentPostBean().getSourceId());
                    UmengStatistics.addStatisticEvent(38030013, 4L);
                } else {
                    MomentsDetailActivity.launch(getActivity(), posterBean.getMomentPostBean().getSourceId());
                    UmengStatistics.addStatisticEvent(38030013, 3L);
                }
                break;
            case 5:
                MainActivity.launchToShow(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                UmengStatistics.addStatisticEvent(38030013, 12L);
                break;
            case 6:
                WalkNearListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(38030013, 13L);
                break;
            default:
                break;
        }
    }

    /**
     * Only the owner gets the cover menu; taps on other users' covers are ignored.
     */
    @Override
    public void onClickCover() {
        if (isMe) {
            showUserInfoBackgroundActionMenu();
        }
    }

    @Override
    public void onClickLike() {
        LikeUserListActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(38030007, 1L);
    }

    @Override
    public void onClickCharm() {
        GiftReceiveActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(37019001);
        UmengStatistics.addStatisticEvent(38030007, 2L);
    }

    @Override
    public void onClickAttention() {
        OtherAttentionListActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(38030007, 3L);
    }

    @Override
    public void onClickFans() {
        UsersListActivity.launch(getActivity(), mUserId, 1);
        UmengStatistics.addStatisticEvent(38030007, 4L);
    }

    /**
     * Popup callback: marks the shown user as special attention.
     */
    @Override
    public void onSpecialAttentionClick() {
        registController(UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, null));
    }

    /**
     * Popup callback: unfollows the shown user with the same request the attention button uses for
     * special attention users.
     */
    @Override
    public void onCancelAttentionClick() {
        registController(UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, null));
    }

    /**
     * The viewer receives this activity as its photo source and the tapped position, then pulls
     * posters through the methods below.
     */
    @Override
    public void onPhotoClick(PosterBean posterBean, int position) {
        UserPhotoActivity.launch(this,this,position);
    }

    /**
     * Tabs 1 to 3 are posts, photos and articles. Switching to an empty tab shows the loading row
     * and fetches its first page; a tab that already has items just restores the footer from its
     * mHasMore flag and sends no request. Both paths jump to the top. Tapping the tab already
     * shown smooth-scrolls to the top instead. For example, returning to posts with all posts
     * loaded shows the end footer at once.
     */
    @Override
    public void onUserTabClick(int tab) {
        if (mAdapter != null) {
            if (tab == 1 && !mAdapter.isPostType()) {
                mAdapter.switchToPost();
                if (!mAdapter.hasPostItems()) {
                    mAdapter.setupLoading();
                    mPostersPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMorePoster) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(38030008);
            } else if (tab == 2 && !mAdapter.isPhotoType()) {
                mAdapter.switchToPhoto();
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.setupLoading();
                    mPhotoPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMorePhoto) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(38030009);
            } else if (tab == 3 && !mAdapter.isArticleType()) {
                mAdapter.switchToArticle();
                if (!mAdapter.hasArticleItems()) {
                    mAdapter.setupLoading();
                    mArticlePageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMoreArticle) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(40030002);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }

    }

    @Override
    public int getPhotoCount() {
        if (mAdapter==null){
            return 0;
        }
        return mAdapter.getPhotoItems().size();
    }

    @Override
    public PosterBean getPoster(int index) {
        UserPhotoModel model=mAdapter.getPhotoItems().get(index);
        if (model!=null&&model.getData()!=null&& model.getData().getImages()!=null){
            return model.getData();
        }
        return null;
    }

    @Override
    public int getImageIndex(int index) {
        UserPhotoModel model=mAdapter.getPhotoItems().get(index);
        if (model!=null&&model.getData()!=null&& model.getData().getImages()!=null){
            return model.getImageIndex();
        }
        return 0;
    }

    @Override
    public void nextPageData() {
        if (mPhotoPageDataLoader.isLoadMoreEnabled()){
            mPhotoPageDataLoader.loadNextPageData();
        }
    }

    @Override
    public void registerObserver(UserPhotoObserver observer) {
       mObserver=observer;
    }

    @Override
    public void unRegister() {
        mObserver=null;
    }
}
