/*
 * Shows one of three paged user lists for the logged-in account: followed users, fans or friends,
 * chosen by the "type" argument that the static factories set. View setup builds a RecyclerView
 * with a shared loading/empty head item and creates only the PageDataLoader that matches that
 * type. The loader calls UserController, and that type's Listener turns each response into
 * UserBean rows in one adapter, switching between a load-more footer and a total-count row. All
 * requests share mLastController, so starting one cancels the one before. Once created, the
 * fragment listens on the common event bus and patches rows and the running total mCount in place
 * when follow, special-follow, note or blacklist events arrive, rather than reloading.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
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
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.MessageContactUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageUserListFragment extends PetstarFragment {
    private static final int TYPE_FANS = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;
    /**
     * Holds TYPE_FANS, TYPE_ATTENTIONS or TYPE_FRIENDS, read from the arguments in
     * onSafeViewCreated; every per-type branch in this class switches on it.
     */
    private int mType;
    /**
     * Only the loader matching mType is ever built; the other two stay null, so code that touches
     * a loader must first branch on mType as the adapter and loadFirstPageData do.
     */
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;//关注
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;//粉丝
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;//朋友
    private RecyclerView mRecyclerView;
    private CommonRcvAdapter<UserBean> mUsersRecyclerAdapter;
    private WithLoadingViewHeadItem mHeadItem;

    /**
     * Set by initData; once true, onSafeCheckData reloads an empty list even when the fragment was
     * created with autoInitData false.
     */
    private boolean isInitData = false;
    /**
     * The single request in flight for this fragment. Each loader hook cancels it before issuing a
     * new one, and onSafeRelease cancels it, so a late response from an older page cannot race a
     * newer request.
     */
    private Controller mLastController;
    /**
     * Total shown in the count row. It starts from the server's result.count on each response and
     * is then moved up or down by the event handlers, so it can differ from the adapter's row
     * count.
     */
    private int mCount;
    
    /**
     * Same as newAttentionsInstance(true): the list loads by itself when the fragment checks its
     * data.
     */
    public static MessageUserListFragment newAttentionsInstance() {
        return newAttentionsInstance(true);
    }
    
    /**
     * Stores the list type and the autoInitData flag in the arguments; onSafeViewCreated reads
     * "type" and onSafeCheckData reads "autoInitData". With autoInit false nothing loads until the
     * host calls initData().
     */
    public static MessageUserListFragment newAttentionsInstance(boolean autoInit) {
        MessageUserListFragment fragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ATTENTIONS);
        bundle.putBoolean("autoInitData", autoInit);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public static MessageUserListFragment newFriendsInstance() {
        return newFriendsInstance(true);
    }
    
    /**
     * Friends variant of the factory; apart from the stored type it matches newAttentionsInstance.
     */
    public static MessageUserListFragment newFriendsInstance(boolean autoInit) {
        MessageUserListFragment fragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FRIENDS);
        bundle.putBoolean("autoInitData", autoInit);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public static MessageUserListFragment newFansInstance() {
        return newFansInstance(true);
    }
    
    /**
     * Fans variant of the factory; the fans type also makes each row's MessageContactUserItem get
     * false instead of true.
     */
    public static MessageUserListFragment newFansInstance(boolean autoInit) {
        MessageUserListFragment fragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FANS);
        bundle.putBoolean("autoInitData", autoInit);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }
    
    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // If "type" is absent, Bundle.getInt returns 0, which matches no constant: no loader is
        // built, loadFirstPageData does nothing and the adapter shows neither footer nor count
        // row.
        mType = args.getInt("type");

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_myfriend);
        // Pull-to-refresh reloads the first page with cache set to false, unlike initData and the
        // fail-view retry, which both allow the cache.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_myfriend);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);//去除条目加载动画

        // One head item is shared by the adapter and by whichever loader is built, so the loader
        // can show loading, failure and empty states above the list.
        mHeadItem = new WithLoadingViewHeadItem(getActivity(), mRecyclerView) {
            @Override
            public void onSetViews() {
                super.onSetViews();
                getLoadingView().setProgressLoadingStyle(false);
            }
            
            @Override
            public void onClickLoadFailView() {
                // Tapping the failure view retries the first page with the cache allowed, the same
                // path as initData.
                MessageUserListFragment.this.loadFirstPageData(true);
            }
            
            @Override
            public int getLoadingViewHeight() {
                // Converts the list's measured pixel height to dp and subtracts a fixed 96; for a
                // list measuring 600 dp this returns 504. Before layout the measured height is 0,
                // which gives -96.
                return ScreenUtils.px2dp(MessageUserListFragment.this.getContext(), mRecyclerView.getMeasuredHeight()) - 96;
            }
            
            @Override
            public int getContentLayoutResId() {
                return R.layout.empty_view;
            }
        };

        // Builds only the loader for this type. The head item must already exist here because each
        // init method hands it to the loader.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView);
        } else if(mType == TYPE_FANS){
            initFansUsersPageDataLoader(pullToRefreshView);
        } else if(mType == TYPE_FRIENDS){
            initFriendUsersPageDataLoader(pullToRefreshView);
        }
        
        // The adapter starts with no data; rows arrive only through the loader listeners and the
        // event handlers.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for events only after onSafeViewCreated has built the adapter, because every
        // handler reads mUsersRecyclerAdapter; onSafeRelease undoes this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        Bundle args = getArguments();
        // Loads only when auto-loading was asked for or initData already ran, and only if the list
        // is still empty, so returning to a filled list does not refetch.
        if(args.getBoolean("autoInitData") || isInitData){
            if(mUsersRecyclerAdapter.isDataEmpty()){
                initData();
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request, stops event delivery, then releases whichever loader
        // exists; the null checks are needed because two of the three loaders are never created.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mAttentionUsersPageDataLoader != null){
            mAttentionUsersPageDataLoader.release();
        }
        if(mFansUsersPageDataLoader!=null){
            mFansUsersPageDataLoader.release();
        }
        if(mFriendUsersPageDataLoader!=null){
            mFriendUsersPageDataLoader.release();
        }
    }
    
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in the destroy step, separately from the loaders released in
        // onSafeRelease.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }
    
    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Fans loader. The last constructor argument is 5 on Wi-Fi and 2 otherwise, decided once
        // when the loader is built and not re-checked if the network changes. The first-page hook
        // passes the caller's cache flag; the next-page hook always passes false, so later pages
        // are never served from cache. Both query the logged-in account's own uid.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40, NetworkUtils
                .isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean cache, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), cache,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }
            
            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }
        };
        // Hands the loader the head item and the refresh view; the listeners later drive them
        // through setUINoDataVisible and setUILoadFail on this loader.
        mFansUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);

        // Responses for this loader go to the fans listener, which fills the adapter and decides
        // whether paging continues.
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
        
    }
    
    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Friends loader, built the same way as the fans loader but calling getUserFriends.
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false, 40, NetworkUtils
                .isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean cache, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), cache,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }
            
            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }
        };
        mFriendUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);

        // Responses for this loader go to the friends listener.
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
        
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Followed-users loader. getUserAttentions takes two extra boolean flags, passed as false
        // for both the first page and later pages.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, NetworkUtils
                .isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean cache, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), cache, false, false,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageTime, int position,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false,
                        getLoginAccount().getUid(), pageTime, position, pageSize, listener);
                registController(mLastController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);

        // Responses for this loader go to the attentions listener.
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    //执行加载
    public void initData() {
        // Runs the first load when it has never run or when the list is still empty, so a repeat
        // call on a filled list does nothing. Setting isInitData also lets later onSafeCheckData
        // calls reload an emptied list.
        if(!isInitData || mUsersRecyclerAdapter.isDataEmpty()){
            isInitData = true;
            loadFirstPageData(true);
        }
    }
    
    /**
     * Sends the request to the one loader built for mType; with an unknown type the call does
     * nothing.
     */
    private void loadFirstPageData(boolean cache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(cache);
        } else if(mType == TYPE_FANS){
            mFansUsersPageDataLoader.loadFirstPageData(cache);
        } else if(mType == TYPE_FRIENDS){
            mFriendUsersPageDataLoader.loadFirstPageData(cache);
        }

    }
    
    /**
     * adapter
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }
        
        /**
         * The head item is always present, so position 0 belongs to mHeadItem even when there are
         * no rows.
         */
        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            // Row click and avatar click both open UserSpaceActivity with the user's uid and bean.
            // The item gets true for the followed and friends lists and false for fans.
            return new MessageContactUserItem(mType!=TYPE_FANS) {
                @Override
                public void onClickItem(UserBean t, int position) {
                    UserSpaceActivity.launch(MessageUserListFragment.this.getActivity(),t.uid,t);
                }

                @Override
                public void onClickIcon(UserBean bean, int position) {
                    UserSpaceActivity.launch(MessageUserListFragment.this.getActivity(),bean.uid,bean);
                }
            };
        }

        @Override
        public boolean hasCountView() {
            // The count row shows only when paging has stopped and at least one row exists;
            // hasFootView uses the opposite load-more test, so with data present exactly one of
            // footer and count row appears, and with no rows neither does.
            if (mType == TYPE_ATTENTIONS) {
                return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }else if(mType == TYPE_FANS){
                return !mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }else if(mType == TYPE_FRIENDS){
                return !mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }


        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getActivity(),mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    // Text is mCount followed by a per-type string resource; it shows the stored
                    // total, not the adapter size.
                    if (mType == TYPE_ATTENTIONS) {
                        count.setText(String.valueOf(mCount)+ PetStringUtil.getString(R.string.pet_text_1205));
                    }else if(mType == TYPE_FRIENDS){
                        count.setText(String.valueOf(mCount)+ PetStringUtil.getString(R.string.pet_text_65));
                    }else if(mType == TYPE_FANS){
                        count.setText(String.valueOf(mCount)+ PetStringUtil.getString(R.string.pet_text_692));
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows while the loader still allows paging and rows exist; an
            // empty list leaves room for the head item's empty or failure view.
            if (mType == TYPE_ATTENTIONS) {
                return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }else if(mType == TYPE_FANS){
                return mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }else if(mType == TYPE_FRIENDS){
                return mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }
        
        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
    
    /**
     * Friends listener. The three listeners share one shape: cached data only fills rows, network
     * data fills rows and sets paging, completion shows the empty state, and errors go to the head
     * item or a toast.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A cached page sets mCount and the rows but leaves load-more alone; the network
                // onNext that follows decides paging.
                mCount = result.count;
                List<UserBean> users = new ArrayList<UserBean>();
                if(result.friends != null && !result.friends.isEmpty()){
                    for(AttentionUserBean attentionUserBean : result.friends){
                        users.add(attentionUserBean.user);
                    }
                }
                // On the first page the rows replace the list; on later pages addNoRepeatDatas
                // appends them.
                if(mFriendUsersPageDataLoader.isLoadFirstData()){
                    mUsersRecyclerAdapter.setData(users);
                }else{
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }
            
            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A null network result is ignored, leaving rows, mCount and paging as they were.
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> users = new ArrayList<UserBean>();
                    if(result.friends != null && !result.friends.isEmpty()){
                        for(AttentionUserBean attentionUserBean : result.friends){
                            users.add(attentionUserBean.user);
                        }
                    }
                    if(mFriendUsersPageDataLoader.isLoadFirstData()){
                        mUsersRecyclerAdapter.setData(users);
                    }else{
                        mUsersRecyclerAdapter.addNoRepeatDatas(users);
                    }
                    // Paging continues only if this page had users and the list is still short of
                    // the server total. Example: count 50, first page of 20 users: 20 < 50, so
                    // load-more turns on and the footer replaces the count row; with a page size
                    // above 20 the next page is requested at once to fill the screen.
                    if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                            if (mUsersRecyclerAdapter.getDataCount() < mFriendUsersPageDataLoader.getPageSize()) {
                                mFriendUsersPageDataLoader.loadNextPageData();
                            }
                        }
                    } else {
                        // An empty page or a list at or past the total stops paging and swaps the
                        // footer for the count row. An empty page stops it even when rows are
                        // still fewer than result.count.
                        if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // After a request finishes, an empty list shows the no-data message in the head
                // item.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // With no rows the error replaces the list through the head item's failure view,
                // which has a tap-to-retry; with rows already shown they stay and the error shows
                // as a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }
    
    /**
     * Fans listener, matching the friends listener but reading FansUserBean entries from
     * result.fans.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> users = new ArrayList<UserBean>();
                if(result.fans != null && !result.fans.isEmpty()){
                    for(FansUserBean fansUserBean : result.fans){
                        users.add(fansUserBean.user);
                    }
                }
                if(mFansUsersPageDataLoader.isLoadFirstData()){
                    mUsersRecyclerAdapter.setData(users);
                }else{
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> users = new ArrayList<UserBean>();
                    if(result.fans != null && !result.fans.isEmpty()){
                        for(FansUserBean fansUserBean : result.fans){
                            users.add(fansUserBean.user);
                        }
                    }
                    if(mFansUsersPageDataLoader.isLoadFirstData()){
                        mUsersRecyclerAdapter.setData(users);
                    }else{
                        mUsersRecyclerAdapter.addNoRepeatDatas(users);
                    }
                    
                    // Example: total 30, second page brings 10 users and the list reaches 30; 30
                    // is not below 30, so paging stops and the count row appears.
                    if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mFansUsersPageDataLoader.isLoadFirstData()) {
                            if (mUsersRecyclerAdapter.getDataCount() < mFansUsersPageDataLoader.getPageSize()) {
                                mFansUsersPageDataLoader.loadNextPageData();
                            }
                        }
                    } else {
                        if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * Followed-users listener, matching the friends listener but reading AttentionUserBean entries
     * from result.attentions.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> users = new ArrayList<UserBean>();
                if(result.attentions != null && !result.attentions.isEmpty()){
                    for(AttentionUserBean attentionUserBean : result.attentions){
                        users.add(attentionUserBean.user);
                    }
                }
                if(mAttentionUsersPageDataLoader.isLoadFirstData()){
                    mUsersRecyclerAdapter.setData(users);
                }else{
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> users = new ArrayList<UserBean>();
                    if(result.attentions != null && !result.attentions.isEmpty()){
                        for(AttentionUserBean attentionUserBean : result.attentions){
                            users.add(attentionUserBean.user);
                        }
                    }
                    if(mAttentionUsersPageDataLoader.isLoadFirstData()){
                        mUsersRecyclerAdapter.setData(users);
                    }else{
                        mUsersRecyclerAdapter.addNoRepeatDatas(users);
                    }
                    
                    if (result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // The at-once next-page fetch happens only after the first page; pages
                        // after that wait for the footer to trigger them.
                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            if (mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                                mAttentionUsersPageDataLoader.loadNextPageData();
                            }
                        }
                    } else {
                        if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }
    
    /**
     * 联系人信息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event){
        // Finds the row with the same uid, copies the new note into that bean and refreshes only
        // that row; other rows and mCount stay as they are.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for(int i = 0; i < users.size(); i++){
            UserBean old = users.get(i);
            if(old.uid == event.user.uid){
                old.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }
    
    //关注用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Handlers do nothing once the fragment is detached, since they touch adapter views.
        if (getActivity() == null) {
            return;
        }
        // A user now a friend on the friends tab, or now followed or a friend on the followed tab,
        // replaces the row with the same uid or, if the adapter lacks it, is appended and mCount
        // goes up by one.
        if ((event.user.isFriend() &&mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean bean = users.get(i);
                    if (bean.uid == event.user.uid) {
                        mUsersRecyclerAdapter.updateData(i,event.user);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.addData(event.user);
            }
        }
        // On the fans tab the fan stays listed; only the row's follow flag is set and that row is
        // redrawn.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for(int i = 0; i < users.size(); i++){
                UserBean bean = users.get(i);
                if(bean.uid == event.user.uid){
                    bean.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }
    
    //取消关注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Unfollowing removes the user's row from the followed and friends tabs and lowers mCount
        // by one; if no row matches, the count stays.
        if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
        // On the fans tab a user who still follows back keeps or gains a row: an existing row only
        // drops its follow flag, and a missing one is inserted at the top with mCount up by one.
        if (mType == TYPE_FANS && event.user.isFans()) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean bean = users.get(i);
                    if (bean.uid == event.user.uid) {
                        bean.setAttention(false);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            } else {
                if (event.user.isFans()) {
                    mCount++;
                    mUsersRecyclerAdapter.insertData(0, event.user);
                }
            }
        }
    }
    
    //特别加注用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Special follow on the friends or followed tab moves the user's row to the top with the
        // flag set, or inserts the user at the top and raises mCount if absent.
        if ((event.user.isFriend() &&mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean bean = users.get(i);
                    if (bean.uid == event.user.uid) {
                        bean.setSpecialAttention(true);
                        mUsersRecyclerAdapter.removeData(i);
                        mUsersRecyclerAdapter.insertData(0, bean);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
        // On the fans tab special follow sets both flags on the matching row in place, without
        // moving it.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for(int i = 0; i < users.size(); i++){
                UserBean bean = users.get(i);
                if(bean.uid == event.user.uid){
                    bean.setSpecialAttention(true);
                    bean.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }
    // 取消特别关注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Removing special follow sets the flag off, takes the row out and adds it back through
        // addData instead of index 0, so it leaves the top; nothing happens if no row has that
        // uid.
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    bean.setSpecialAttention(false);
                    mUsersRecyclerAdapter.removeData(i);
                    mUsersRecyclerAdapter.addData(bean);
                    break;
                }
            }

        }
        // On the fans tab the matching row only drops its special flag and is redrawn where it is.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for(int i = 0; i < users.size(); i++){
                UserBean bean = users.get(i);
                if(bean.uid == event.user.uid){
                    bean.setSpecialAttention(false);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    //设置黑名单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() == null) {
            return;
        }
            // Blacklisting removes the matching row on every tab, whatever mType is, and lowers
            // mCount by one; a user not in the list changes nothing.
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
    }




}
