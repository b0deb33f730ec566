/*
 * Shows one paged list of users for a given uid: fans, attentions, friends or common attentions,
 * chosen by the type that one of the four factory methods stores in the fragment arguments.
 * initView builds one PageDataLoader for that type. Its first-page and next-page hooks issue
 * UserController requests, cancelling the previous controller held in mLastController, and hand
 * results to a type-specific Listener. That listener unwraps the response entries into UserBean
 * lists and fills UsersRecyclerAdapter, while mCount keeps the server's total for the end-of-list
 * footer. EventBus handlers, registered after creation and unregistered on release, keep rows and
 * mCount in step with follow, special-follow, note and block changes made elsewhere.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.users.adaptermodel.SystemUserModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserFootCountModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs its arguments Bundle from one of the factory methods, because onSafeCreate reads "type"
 * and "uid" from getArguments() without a null check.
 */
public class UsersListFragment extends PetstarFragment {

    /**
     * List kinds stored under the "type" argument. mType picks the loader, the listener, the
     * empty-list text and the footer suffix from these values.
     */
    private static final int TYPE_FANS = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;
    private static final int TYPE_COMMON_ATTENTIONS = 4;

    /**
     * Set once from the arguments. mType must be known before initView runs, because the loader
     * and the retry branch are chosen from it.
     */
    private int mType;
    /**
     * Owner of the list being shown. Comparing it with the login account's uid decides whether the
     * event handlers act and which empty text is shown.
     */
    private long mUid;
    private RecyclerView mRecyclerView;

    /**
     * Holds only the most recent request. Every loader hook cancels it before starting a new one,
     * so starting a first-page reload aborts a pending next-page call and the reverse;
     * onSafeRelease cancels whatever is left.
     */
    private Controller mLastController;
    private PullToRefreshView mPullToRefreshView;
    /**
     * initView creates exactly one of these three per known type. Common attentions reuse
     * mAttentionUsersPageDataLoader because their response type is also GetUserAttentionsBean.
     */
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Total taken from the count field of the last response, then moved by one as events add or
     * remove rows. setupLoadEnd shows it for fans, attentions and friends only; common attentions
     * show the row count instead.
     */
    private int mCount;

    /**
     * Each factory writes the list type and uid into the arguments Bundle, which the framework
     * keeps when it recreates the fragment, so no constructor arguments are needed.
     */
    public static UsersListFragment newFansUsersInstance(long uid){
        Bundle args = new Bundle();
        args.putInt("type", TYPE_FANS);
        args.putLong("uid", uid);

        UsersListFragment usersListFragment = new UsersListFragment();
        usersListFragment.setArguments(args);
        return usersListFragment;
    }

    /**
     * Same as newFansUsersInstance but stores TYPE_ATTENTIONS.
     */
    public static UsersListFragment newAttentionUsersInstance(long uid){
        Bundle args = new Bundle();
        args.putInt("type", TYPE_ATTENTIONS);
        args.putLong("uid", uid);

        UsersListFragment usersListFragment = new UsersListFragment();
        usersListFragment.setArguments(args);
        return usersListFragment;
    }

    /**
     * Same as newFansUsersInstance but stores TYPE_FRIENDS.
     */
    public static UsersListFragment newFriendUsersInstance(long uid){
        Bundle args = new Bundle();
        args.putInt("type", TYPE_FRIENDS);
        args.putLong("uid", uid);

        UsersListFragment usersListFragment = new UsersListFragment();
        usersListFragment.setArguments(args);
        return usersListFragment;
    }

    /**
     * Same as newFansUsersInstance but stores TYPE_COMMON_ATTENTIONS; this type later shares the
     * attentions loader and listener.
     */
    public static UsersListFragment newCommonAttentionUsersInstance(long uid){
        Bundle args = new Bundle();
        args.putInt("type", TYPE_COMMON_ATTENTIONS);
        args.putLong("uid", uid);

        UsersListFragment usersListFragment = new UsersListFragment();
        usersListFragment.setArguments(args);
        return usersListFragment;
    }

    /* 生命周期 start */
    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        final Bundle args = getArguments();
        // An unknown type value leaves every loader null, and later dispatch branches then do
        // nothing for it.
        mType = args.getInt("type");
        mUid = args.getLong("uid");
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initView creates the adapter that onSafeCheckData queries with hasItemModel, so the view
        // must be set up before the first visibility check.
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Pairs with the unregister call in onSafeRelease. The @Subscribe handlers below run on
        // the main thread, so they touch the adapter directly without posting.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean activity) {
        super.onSafeVisibilityChanged(isVisibleToUser, activity);

        // Loading is triggered only when the page becomes visible, not when the view is created.
        if(isVisibleToUser) {
            checkData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first page is requested, with cache allowed, only when all three hold: the page is
        // visible, its loader is not busy, and the adapter has no user rows. A list that already
        // has rows is not reloaded each time the page comes back into view.
        if(isVisibleToUser()) {
            if (!isLoadingData()) {
                if (!mUsersRecyclerAdapter.hasItemModel()){
                    loadFirstPageData(true);
                }
            }
        }
    }

    /**
     * Asks the loader for the current type whether a request is in flight. Returns false when no
     * loader was built for the type, so a missing loader never blocks onSafeCheckData.
     */
    private boolean isLoadingData(){
        if(mType == TYPE_ATTENTIONS && mAttentionUsersPageDataLoader != null) {
            return mAttentionUsersPageDataLoader.isLoadingData();
        }else if(mType == TYPE_FANS && mFansUsersPageDataLoader != null){
            return mFansUsersPageDataLoader.isLoadingData();
        }else if(mType == TYPE_FRIENDS && mFriendUsersPageDataLoader != null){
            return mFriendUsersPageDataLoader.isLoadingData();
        }
        return false;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending request is cancelled before the bus is unregistered and the loaders are
        // released.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        // The null checks cover the loaders that initView did not build for this type.
        if(mFriendUsersPageDataLoader != null) {
            mFriendUsersPageDataLoader.release();
        }

        if(mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }

        if(mFansUsersPageDataLoader != null){
            mFansUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Detaching the adapter lets the RecyclerView drop its references to the adapter and its
        // models when the fragment is destroyed.
        if(mRecyclerView != null){
            mRecyclerView.setAdapter(null);
        }
    }
    /* 生命周期 end*/

    private void initView(View view){
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes false for useCache, while the automatic first load in
                // onSafeCheckData passes true.
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView)view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row gets the shared divider decoration.
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        /* 关闭item动画 */
        mRecyclerView.setItemAnimator(null);

        // The loader must be built after mRecyclerView is assigned, because every loader
        // constructor takes mRecyclerView.
        if(mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(mPullToRefreshView);
        }else if(mType == TYPE_FANS){
            initFansUsersPageDataLoader(mPullToRefreshView);
        }else if(mType == TYPE_FRIENDS){
            initFriendUsersPageDataLoader(mPullToRefreshView);
        }else if(mType == TYPE_COMMON_ATTENTIONS){
            initCommonAttentionUsersPageDataLoader(mPullToRefreshView);
        }

        // The adapter gets the loading row and the load-more row. Tapping the loading row in its
        // failure state retries the first page without cache on the type's loader, and common
        // attentions go through mAttentionUsersPageDataLoader.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                if (mType == TYPE_FANS) {
                    mFansUsersPageDataLoader.loadFirstPageData(false);
                } else if (mType == TYPE_ATTENTIONS || mType == TYPE_COMMON_ATTENTIONS) {
                    mAttentionUsersPageDataLoader.loadFirstPageData(false);
                } else if (mType == TYPE_FRIENDS) {
                    mFriendUsersPageDataLoader.loadFirstPageData(false);
                }
            }
        }, new LoadMoreModel());


        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Passes mRecyclerView, false, 40 and a value that is 5 on Wi-Fi and 2 otherwise. Wi-Fi is
     * checked only once, when the loader is built. The hooks only start requests; results reach
     * the delegate listener set below.
     */
    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView){
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener,boolean showLoading, long timestamp,
                                               int listHashCode, int requestPageSize) {
                // Cancel, assign, then register: only one request is kept alive at a time, and the
                // new controller is registered with the fragment.
                cancelController(mLastController);
                // The first page forwards the loader's showLoading flag. The next-page hook always
                // passes false in that position.
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), showLoading, mUid,
                        timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long timestamp, int listHashCode,
                                              int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(),false, mUid,
                        timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }
        };
        // The loader is handed the pull-to-refresh view and the listener that fills the adapter,
        // and it passes each response to that listener.
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }

    /**
     * Same structure as the fans loader, but requests getUserFriends and delivers
     * GetUserFriendsBean to the friends listener.
     */
    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView){
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean>listener,boolean showLoading, long timestamp,
                                               int listHashCode, int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), showLoading,
                        mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long timestamp, int listHashCode,
                                              int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(),false,
                        mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }
        };
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }

    /**
     * Same structure again, calling getUserAttentions with two extra false flags whose meaning
     * UserController defines.
     */
    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView){
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener,boolean showLoading,
                                               long timestamp,
                                               int listHashCode, int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(),showLoading,
                        false, false, mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long timestamp, int listHashCode,
                                              int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(),false,
                        false, false, mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Writes into mAttentionUsersPageDataLoader and reuses the attentions listener, so every
     * attentions branch elsewhere also serves this type. Its first-page flag is named useCache and
     * goes to getUserCommonAttentions.
     */
    private void initCommonAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView){
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener,boolean useCache,
                                               long timestamp, int listHashCode, int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), useCache,
                        mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long timestamp,
                                              int listHashCode, int requestPageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), false,
                        mUid, timestamp, listHashCode, requestPageSize, listener);
                registController(mLastController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Dispatches to the loader for the current type. The attentions loader is used for both
     * TYPE_ATTENTIONS and TYPE_COMMON_ATTENTIONS, since initView stored either kind there.
     */
    private void loadFirstPageData(boolean useCache){
        if(mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(useCache);
        }else if(mType == TYPE_FANS){
            mFansUsersPageDataLoader.loadFirstPageData(useCache);
        }else if(mType == TYPE_FRIENDS){
            mFriendUsersPageDataLoader.loadFirstPageData(useCache);
        }else if(mType == TYPE_COMMON_ATTENTIONS){
            mAttentionUsersPageDataLoader.loadFirstPageData(useCache);
        }
    }

    /**
     * Each callback first returns when the activity, loader or adapter is gone, because a response
     * can arrive after the view has been torn down.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener(){
        return new Listener<GetUserFansesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean bean) {
                if (getActivity() == null
                        || mFansUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                // Cached data replaces all rows but leaves the load-more and footer state alone;
                // onNext sets that state. An empty cached fans list is skipped by addUsers, so
                // existing rows remain.
                if(bean != null && bean.fans != null){
                    mCount = bean.count;

                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if(bean.fans != null && !bean.fans.isEmpty()){
                        for(FansUserBean fansUserBean : bean.fans){
                            userBeanList.add(fansUserBean.user);
                        }
                    }

                    mUsersRecyclerAdapter.addUsers(userBeanList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Puts the adapter into its loading state when no cached page was delivered.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean bean) {
                if (getActivity() == null
                        || mFansUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(bean != null) {
                    // The server total is stored before rows are added, because setupLoadEnd reads
                    // mCount when it builds the footer text.
                    mCount = bean.count;

                    // Each FansUserBean is unwrapped to its user. A null or empty fans list yields
                    // an empty list, which addUsers ignores, so existing rows stay.
                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if (bean.fans != null && !bean.fans.isEmpty()) {
                        for (FansUserBean fansUserBean : bean.fans) {
                            userBeanList.add(fansUserBean.user);
                        }
                    }

                    // The first page replaces all rows; later pages are appended.
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.addUsers(userBeanList, true);
                    } else {
                        mUsersRecyclerAdapter.addUsers(userBeanList, false);
                    }

                    // More remain while this page was non-empty and the row count is still below
                    // the server total. Example: count 100 and a 40-user first page gives 40 <
                    // 100, so load-more is enabled and the count footer is hidden. Once rows reach
                    // 100, the else branch turns load-more off and shows the end footer.
                    if (bean.fans != null && !bean.fans.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < bean
                            .count) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.setupLoadHasMore();
                        mUsersRecyclerAdapter.hideCountFootModel();

                        // If the first page holds fewer rows than the loader's page size while
                        // more exist, the next page is requested at once. For example, 15 rows
                        // with count 100 triggers loadNextPageData immediately whenever
                        // getPageSize() is above 15.
                        if(mFansUsersPageDataLoader.isLoadFirstData()
                                && mUsersRecyclerAdapter.getItemModelsCount() < mFansUsersPageDataLoader.getPageSize()){
                            mFansUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                        // An empty adapter gets the empty message for this type and owner.
                        // Otherwise the footer with the total is shown.
                        if (!mUsersRecyclerAdapter.hasItemModel()) {
                            mUsersRecyclerAdapter.setupLoadEmpty();
                        } else {
                            mUsersRecyclerAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null
                        || mFansUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                // With no rows, the error becomes a failure row, falling back to the
                // loading_no_data string when the detail is empty. With rows already shown, the
                // detail is only toasted and the loaded rows stay.
                if(!mUsersRecyclerAdapter.hasItemModel()){
                    if(!StringUtils.isEmpty(e.getDetail())) {
                        mUsersRecyclerAdapter.setupLoadFailure(e.getDetail());
                    }else{
                        mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                }else{
                    ToastUtils.show(getContext(),e.getDetail());
                }
            }
        };
    }

    /**
     * Serves both TYPE_ATTENTIONS and TYPE_COMMON_ATTENTIONS. The flow matches the fans listener,
     * with AttentionUserBean entries unwrapped to their user.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener(){
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean bean) {
                if (getActivity() == null
                        || mAttentionUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(bean != null && bean.attentions != null) {
                    mCount = bean.count;

                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if(bean.attentions != null && !bean.attentions.isEmpty()){
                        for(AttentionUserBean attentionUserBean : bean.attentions){
                            userBeanList.add(attentionUserBean.user);
                        }
                    }

                    mUsersRecyclerAdapter.addUsers(userBeanList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Same loading fallback as the fans listener.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean bean) {
                if (getActivity() == null
                        || mAttentionUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(bean != null) {
                    mCount = bean.count;

                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if(bean.attentions != null && !bean.attentions.isEmpty()){
                        for(AttentionUserBean attentionUserBean : bean.attentions){
                            userBeanList.add(attentionUserBean.user);
                        }
                    }

                    // Clearing before the replacing add also empties the list when a first page
                    // comes back with no users. addUsers alone would skip that empty page, but
                    // after the clear the else branch below shows the empty message.
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.clearAllItemModel();
                    }

                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.addUsers(userBeanList, true);
                    } else {
                        mUsersRecyclerAdapter.addUsers(userBeanList, false);
                    }

                    // Same continuation rule as for fans: a non-empty page and fewer rows than
                    // bean.count keep load-more on.
                    if (bean.attentions != null && !bean.attentions.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < bean.count) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.setupLoadHasMore();
                        mUsersRecyclerAdapter.hideCountFootModel();

                        // A short first page pulls the next page at once, as in the fans listener.
                        if(mAttentionUsersPageDataLoader.isLoadFirstData()
                                && mUsersRecyclerAdapter.getItemModelsCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                            mAttentionUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                        if (!mUsersRecyclerAdapter.hasItemModel()) {
                            mUsersRecyclerAdapter.setupLoadEmpty();
                        } else {
                            mUsersRecyclerAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            // Failure handling matches the fans listener: a failure row when the list is empty,
            // otherwise a toast.
            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null
                        || mAttentionUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(!mUsersRecyclerAdapter.hasItemModel()){
                    if(!StringUtils.isEmpty(e.getDetail())) {
                        mUsersRecyclerAdapter.setupLoadFailure(e.getDetail());
                    }else{
                        mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                }else{
                    ToastUtils.show(getContext(),e.getDetail());
                }
            }
        };
    }

    /**
     * Friends entries are AttentionUserBean values too. Unlike the attentions listener, a first
     * page replaces rows only when it is non-empty.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener(){
        return new Listener<GetUserFriendsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean bean) {
                if (getActivity() == null
                        || mFriendUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(bean != null && bean.friends != null) {
                    mCount = bean.count;

                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if(bean.friends != null && !bean.friends.isEmpty()){
                        for(AttentionUserBean friendUserBean : bean.friends){
                            userBeanList.add(friendUserBean.user);
                        }
                    }

                    mUsersRecyclerAdapter.addUsers(userBeanList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean bean) {
                if (getActivity() == null
                        || mFriendUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(bean != null) {
                    mCount = bean.count;

                    List<UserBean> userBeanList = new ArrayList<UserBean>();
                    if(bean.friends != null && !bean.friends.isEmpty()){
                        for(AttentionUserBean friendUserBean : bean.friends){
                            userBeanList.add(friendUserBean.user);
                        }
                    }

                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.addUsers(userBeanList, true);
                    } else {
                        mUsersRecyclerAdapter.addUsers(userBeanList, false);
                    }

                    // Continuation and end-footer logic is the same as in the fans listener, read
                    // against the friends loader.
                    if (bean.friends != null && !bean.friends.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < bean
                            .count) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.setupLoadHasMore();
                        mUsersRecyclerAdapter.hideCountFootModel();

                        if(mFriendUsersPageDataLoader.isLoadFirstData()
                                && mUsersRecyclerAdapter.getItemModelsCount() < mFriendUsersPageDataLoader.getPageSize()){
                            mFriendUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                        if (!mUsersRecyclerAdapter.hasItemModel()) {
                            mUsersRecyclerAdapter.setupLoadEmpty();
                        } else {
                            mUsersRecyclerAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null
                        || mFriendUsersPageDataLoader == null
                        || mUsersRecyclerAdapter == null){
                    return;
                }

                if(!mUsersRecyclerAdapter.hasItemModel()){
                    if(!StringUtils.isEmpty(e.getDetail())) {
                        mUsersRecyclerAdapter.setupLoadFailure(e.getDetail());
                    }else{
                        mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                }else{
                    ToastUtils.show(getContext(),e.getDetail());
                }
            }
        };
    }

    /**
     * Acts for any list owner, including other users' lists. It finds the row by uid, copies the
     * note with updateUserNote and redraws only that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        List userModels = mUsersRecyclerAdapter.getItemModels();
        // The loop stops at the first uid match, so at most one row is updated.
        for(int i = 0; i < userModels.size(); i++){
            final UserModel userModel = (UserModel) userModels.get(i);
            if(userModel.getUser().uid == event.user.uid){
                userModel.getUser().updateUserNote(event.user);
                mUsersRecyclerAdapter.notifyModel(userModel);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        if(mUid != getLoginAccount().getUid()){
            return;
        }

        // The friends list takes users who are now friends; the attentions and common-attentions
        // lists take anyone followed or a friend. An existing row is rebuilt with
        // setup(event.user). A missing user is put at the top and mCount rises by one, for example
        // 12 to 13, a value setupLoadEnd uses the next time it builds the footer.
        if((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user
                .isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)){
            if(mUsersRecyclerAdapter.contains(event.user)){
                List userModels = mUsersRecyclerAdapter.getItemModels();
                for(int i = 0; i < userModels.size(); i++){
                    final UserModel userModel = (UserModel) userModels.get(i);
                    if(userModel.getUser().uid == event.user.uid){
                        userModel.setup(event.user);
                        mUsersRecyclerAdapter.notifyModel(userModel);
                        break;
                    }
                }
            }else{
                mCount += 1;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }

        // In a fans list the user stays in place. Only the matching row's attention flag is set
        // and the row is redrawn.
        if(mType == TYPE_FANS){
            List userModels = mUsersRecyclerAdapter.getItemModels();
            for(int i = 0; i < userModels.size(); i++){
                final UserModel userModel = (UserModel) userModels.get(i);
                if(userModel.getUser().uid == event.user.uid){
                    userModel.getUser().setAttention(true);
                    mUsersRecyclerAdapter.notifyModel(userModel);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        if(mUid != getLoginAccount().getUid()){
            return;
        }

        // The followed lists drop the matching row and lower mCount by one. The break means at
        // most one row is removed, and nothing changes when no row matches.
        if(mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS || mType == TYPE_COMMON_ATTENTIONS){
            List userModels = mUsersRecyclerAdapter.getItemModels();
            for(int i = 0; i < userModels.size(); i++){
                final UserModel userModel = (UserModel) userModels.get(i);
                if(userModel.getUser().uid == event.user.uid){
                    mCount -= 1;
                    mUsersRecyclerAdapter.removeModel(userModel);
                    break;
                }
            }
        }

        // A fans list keeps a fan: an existing row gets its attention flag cleared, and an absent
        // fan is inserted at the top with mCount raised by one.
        if(mType == TYPE_FANS && event.user.isFans()){
            if(mUsersRecyclerAdapter.contains(event.user)){
                List userModels = mUsersRecyclerAdapter.getItemModels();
                for(int i = 0; i < userModels.size(); i++){
                    final UserModel userModel = (UserModel) userModels.get(i);
                    if(userModel.getUser().uid == event.user.uid){
                        userModel.getUser().setAttention(false);
                        mUsersRecyclerAdapter.notifyModel(userModel);
                        break;
                    }
                }
            }else if(event.user.isFans()){
                mCount += 1;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        if(mUid != getLoginAccount().getUid()){
            return;
        }

        if((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user
                .isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)){
            if(mUsersRecyclerAdapter.contains(event.user)){
                List userModels = mUsersRecyclerAdapter.getItemModels();
                for(int i = 0; i < userModels.size(); i++){
                    final UserModel userModel = (UserModel) userModels.get(i);
                    if(userModel.getUser().uid == event.user.uid){
                        userModel.getUser().setSpecialAttention(true);
                        mUsersRecyclerAdapter.notifyModel(userModel);
                        break;
                    }
                }
            }else{
                mCount += 1;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }

        // In a fans list a special follow also counts as a follow, so both flags are set on the
        // matching row.
        if(mType == TYPE_FANS){
            List userModels = mUsersRecyclerAdapter.getItemModels();
            for(int i = 0; i < userModels.size(); i++){
                final UserModel userModel = (UserModel) userModels.get(i);
                if(userModel.getUser().uid == event.user.uid){
                    userModel.getUser().setSpecialAttention(true);
                    userModel.getUser().setAttention(true);
                    mUsersRecyclerAdapter.notifyModel(userModel);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        if(mUid != getLoginAccount().getUid()){
            return;
        }

        if((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user
                .isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)){
            List userModels = mUsersRecyclerAdapter.getItemModels();
            for(int i = 0; i < userModels.size(); i++){
                final UserModel userModel = (UserModel) userModels.get(i);
                if(userModel.getUser().uid == event.user.uid){
                    userModel.getUser().setSpecialAttention(false);
                    mUsersRecyclerAdapter.notifyModel(userModel);
                    break;
                }
            }
        }

        // In the fans list the matching row keeps its place with the flag cleared, and mCount is
        // left unchanged.
        if(mType == TYPE_FANS){
            List userModels = mUsersRecyclerAdapter.getItemModels();
            for(int i = 0; i < userModels.size(); i++){
                final UserModel userModel = (UserModel) userModels.get(i);
                if(userModel.getUser().uid == event.user.uid){
                    userModel.getUser().setSpecialAttention(false);
                    mUsersRecyclerAdapter.notifyModel(userModel);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if(getActivity() == null)
            return;

        if(mUsersRecyclerAdapter == null)
            return;

        if(mUid != getLoginAccount().getUid()){
            return;
        }

        List userModels = mUsersRecyclerAdapter.getItemModels();
        for(int i = 0; i < userModels.size(); i++){
            final UserModel userModel = (UserModel) userModels.get(i);
            if(userModel.getUser().uid == event.user.uid){
                mCount -= 1;
                mUsersRecyclerAdapter.removeModel(userModel);
                break;
            }
        }
    }

    /**
     * Epoxy adapter that holds user rows as item models. The loading and load-more models go to
     * the base class, and a count footer is created on first use. As an inner class it reads
     * mType, mUid, mCount and the login account directly.
     */
    private class UsersRecyclerAdapter extends YCEpoxyAdapter{
        private LoadingModel loadingModel;
        private LoadMoreModel loadMoreModel;
        /**
         * Null until the first setupLoadEnd and reused afterwards; hideCountFootModel checks for
         * that null.
         */
        private UserFootCountModel userFootCountModel;

        public UsersRecyclerAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
        }

        /**
         * Picks the empty message by list type and by whether mUid is the logged-in account.
         * TYPE_FRIENDS, and any unknown type, fall to the final branch.
         */
        public void setupLoadEmpty() {
            if(mType == TYPE_FANS) {
                if(mUid == getLoginAccount().getUid()){
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_920));
                }else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_81));
                }
            }else if(mType == TYPE_ATTENTIONS){
                if(mUid == getLoginAccount().getUid()){
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1129));
                }else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_371));
                }
            }else if(mType == TYPE_COMMON_ATTENTIONS){
                if(mUid == getLoginAccount().getUid()){
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_868));
                }else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1417));
                }
            }else {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1097));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_335));
                }
            }
        }

        public void hideCountFootModel(){
            if(userFootCountModel != null){
                hideModel(userFootCountModel);
            }
        }

        @Override
        public void setupLoadEnd() {
            String countStr;
            if(mType == TYPE_ATTENTIONS) {
                countStr = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205);
            }else if(mType == TYPE_FRIENDS){
                countStr = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65);
            }else if(mType == TYPE_FANS){
                countStr = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692);
            }else if(mType == TYPE_COMMON_ATTENTIONS){
                // mUsersRecyclerAdapter is this adapter, so common attentions count the rows held
                // now rather than the server total.
                countStr = mUsersRecyclerAdapter.getItemModelsCount() + PetStringUtil.getString(R.string.pet_text_580);
            }else{
                countStr = PetStringUtil.getString(R.string.pet_text_751);
            }
            if(userFootCountModel == null){
                userFootCountModel = new UserFootCountModel(countStr);
                addFooterModel(userFootCountModel);
            }else {
                userFootCountModel.setupCountText(countStr);
                notifyModel(userFootCountModel);
                showModel(userFootCountModel);
            }
            hideModel(loadingModel);
            hideModel(loadMoreModel);
        }

        /**
         * Builds one model per user. Users that UserController reports as special get a
         * SystemUserModel with only the profile click; all others get a UserModel with profile,
         * pet and more-pets clicks. Null or empty input leaves the adapter untouched.
         */
        public void addUsers(Collection<UserBean> users, boolean clearAllFirst){
            if(users != null && !users.isEmpty()){
                List tempModels = new ArrayList();
                for(UserBean user : users){
                    if(UserController.getInstance().isSpecialUser(user.uid)) {
                        tempModels.add(new SystemUserModel(user) {
                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        });
                    }else {
                        tempModels.add(new UserModel(user) {
                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }

                            @Override
                            public void onClickPet(UserBean user, PetBean petBean) {
                                PetSpaceActivity.launch(getActivity(), petBean.id, user.uid, user);
                            }

                            @Override
                            public void onClickPetMore(UserBean user) {
                                OtherPetListActivity.launch(getActivity(), user.uid, user.getDisplayName());
                            }
                        });
                    }
                }
                // clearAllFirst replaces every item model with the new ones; otherwise they are
                // appended after the existing rows.
                if(clearAllFirst){
                    replaceItemModels(tempModels);
                }else {
                    addItemModels(tempModels);
                }
            }
        }

        /**
         * Inserts a plain UserModel at the top without the special-user check that addUsers makes.
         * The click handlers match the ones addUsers attaches.
         */
        public void addUserToFirst(UserBean user){
            insertItemModelToFirst(new UserModel(user) {
                @Override
                public void onClickItem(UserBean user) {
                    UserSpaceActivity.launch(getActivity(),user.uid, user);
                }

                @Override
                public void onClickPet(UserBean user, PetBean petBean) {
                    PetSpaceActivity.launch(getActivity(), petBean.id, user.uid, user);
                }

                @Override
                public void onClickPetMore(UserBean user) {
                    OtherPetListActivity.launch(getActivity(),user.uid, user.getDisplayName());
                }
            });
        }

        /**
         * Linear scan by uid over item models that are UserModel instances; other model types are
         * skipped. Returns false for a null or empty model list.
         */
        public boolean contains(UserBean userBean){
            List itemModels = getItemModels();
            if(itemModels != null && !itemModels.isEmpty()){
                for(EpoxyModel itemModel : (List<EpoxyModel>) itemModels){
                    if(itemModel instanceof UserModel
                            && ((UserModel)itemModel).getUser().uid == userBean.uid){
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
