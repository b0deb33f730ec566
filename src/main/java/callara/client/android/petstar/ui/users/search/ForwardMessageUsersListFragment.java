/*
 * Shows a pull-to-refresh, paged list of the logged-in account's attentions, fans or friends,
 * chosen by the "type" argument, and passes a tapped user to UserSelectUtil.handleUserSelect. Only
 * the PageDataLoader that matches mType is built, and every later step (loading, count row,
 * footer) switches on mType again to reach it. Each loader's request hooks cancel the request held
 * in mLastController before registering a new one. Its delegate listener turns the reply beans
 * into UserBean lists for the shared adapter, stores the total in mCount and turns load-more on or
 * off. The search header starts another activity with mRequestCode, and its result comes back
 * through onSafeActivityResult to UserSelectUtil.
 */
package callara.client.android.petstar.ui.users.search;

import android.content.Intent;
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
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.users.adapteritem.MessageSystemUserForwardItem;
import callara.client.android.petstar.ui.users.adapteritem.MessageUserForwardItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created through newInstance: onSafeViewCreated reads getArguments() without a null
 * check.
 */
public class ForwardMessageUsersListFragment extends PetstarFragment {
    
    /**
     * Only these three values select a loader; any other leaves all three loaders null, so no
     * request is ever made and the adapter's count and footer checks return false.
     */
    public static final int TYPE_ATTENTIONS = 2;
    public static final int TYPE_FANS = 3;
    public static final int TYPE_FRIENDS = 4;
    
    /**
     * Read once from the arguments in onSafeViewCreated; every type switch in this class depends
     * on it.
     */
    private int mType;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The single in-flight request, shared by whichever loader is active; it is cancelled before
     * each new request and again in onSafeRelease, so at most one tracked request exists.
     */
    private Controller mLastController;
    /**
     * Only the loader matching mType is assigned; the other two stay null for the fragment's life.
     */
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    /**
     * Total reported by the latest reply, cached or network, and shown by the count row.
     */
    private int mCount;
    /**
     * Passed on when the search header starts its activity, so that activity's result comes back
     * to onSafeActivityResult under this code.
     */
    private int mRequestCode;

    /**
     * Stores type and requestCode under the keys "type" and "requestCode", the same keys
     * onSafeViewCreated reads back.
     */
    public static ForwardMessageUsersListFragment newInstance(int type, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("requestCode", requestCode);
        ForwardMessageUsersListFragment fragment = new ForwardMessageUsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_user_simple_list, container, false);
        return root;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mType = getArguments().getInt("type");
        // Falls back to 0 when the bundle has no requestCode, unlike "type", which has no default.
        mRequestCode = getArguments().getInt("requestCode", 0);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, row changes from setData and addNoRepeatDatas show without
        // animation.
        mRecyclerView.setItemAnimator(null);
        
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh always asks the loader not to use the cache, unlike the first
                // load from onSafeCheckData.
                loadFirstPageData(false);
            }
        });
        
        // The loader must exist before the adapter is queried, since hasCountView and hasFootView
        // call into it.
        if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView, loadingView);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
            initFansUsersPageDataLoader(pullToRefreshView, loadingView);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
            initFriendUsersPageDataLoader(pullToRefreshView, loadingView);
        }
        // The adapter starts with no data; onSafeCheckData sees it empty and starts the first
        // load.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the list is empty, so rows already shown are not fetched again; this
        // first load may use cached data.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // The last constructor argument depends on Wi-Fi: 5 when Wi-Fi is connected, 2 otherwise.
        // The hooks below are called by the loader with its own id, skip and limit, which are
        // passed straight to UserController.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean isRefresh, long id, int skip, int limit) {
                // Cancelling first means a reply to an older request cannot reach the listener
                // after a newer one has started.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), isRefresh, getLoginAccount().getUid(), id , skip, limit, listener));
            }
            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long MsgId, int skip, int limit) {
                cancelController(mLastController);
                // Next-page requests always pass false for the refresh flag; only the first page
                // honours isRefresh.
                registController(mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false, getLoginAccount().getUid(), MsgId , skip, limit, listener));
            }
        };
        // The loader drives the shared pull-to-refresh and loading views, and forwards results to
        // the delegate listener, which fills the adapter.
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDepositLoadingView(loadingView);
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }

    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // Same structure as the fans loader, but requests friends through getUserFriends.
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean isRefresh, long id, int skip, int limit) {
                cancelController(mLastController);
                // The previous request is cancelled first, as in the fans loader, so only this one
                // stays registered.
                registController(mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), isRefresh, getLoginAccount().getUid(), id , skip, limit, listener));
            }
            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long MsgId, int skip, int limit) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false, getLoginAccount().getUid(), MsgId , skip, limit, listener));
            }
        };
        // The friends delegate listener is the one that unwraps bean.friends into the adapter.
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDepositLoadingView(loadingView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // Same structure as the other two loaders; getUserAttentions takes two extra boolean
        // flags, passed as false in both hooks.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean isRefresh, long id, int skip, int limit) {
                cancelController(mLastController);
                // Only the first-page request forwards isRefresh; the next-page request below
                // passes false.
                registController(mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), isRefresh, false, false, getLoginAccount().getUid(), id , skip, limit, listener));
            }
            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long MsgId, int skip, int limit) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false, getLoginAccount().getUid(), MsgId , skip, limit, listener));
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The attentions listener unwraps bean.attentions.
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }
    
    /**
     * isUseCache is true from onSafeCheckData and false from pull-to-refresh; for an unknown type
     * nothing is loaded.
     */
    private void loadFirstPageData(boolean isUseCache) {
        if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isUseCache);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isUseCache);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isUseCache);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the outstanding request before the loaders are released, so no reply arrives
        // afterwards.
        cancelController(mLastController);
        // The null checks are needed because at most one loader is ever built.
        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
        if (mFansUsersPageDataLoader != null) {
            mFansUsersPageDataLoader.release();
        }
        if (mFriendUsersPageDataLoader != null) {
            mFriendUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here in onSafeDestroy, after the loaders were released in
        // onSafeRelease.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }
    
    /**
     * Builds the friends delegate listener. onCacheComplete only fills rows from cache, while
     * onNext also decides load-more. isLoadFirstData picks replacing (setData) or appending
     * without duplicates (addNoRepeatDatas).
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean bean) {
                // A detached fragment has no activity; returning early keeps late replies away
                // from the views.
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    // The count is taken from the cached reply too, so the count row can show
                    // before the network answers.
                    mCount = bean.count;
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.friends) {
                            userBeans.add(attentionUserBean.user);
                        }
                        // On the first page the cached rows replace whatever the list held.
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.friends) {
                            userBeans.add(attentionUserBean.user);
                        }
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            // A network reply replaces or extends the rows, then sets load-more from how many
            // distinct rows are shown compared with bean.count.
            @Override
            public void onNext(Controller controller, GetUserFriendsBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    // mCount is set before the rows change, so the count row shows the new total
                    // when header and footer are updated.
                    mCount = bean.count;
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.friends) {
                            userBeans.add(attentionUserBean.user);
                        }
                        // A first-page reply replaces any rows shown from cache, so cached and
                        // network rows are not mixed.
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.friends) {
                            userBeans.add(attentionUserBean.user);
                        }
                        // Later pages are appended; addNoRepeatDatas skips users already in the
                        // list, so getDataCount can grow by less than the page length.
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    if (bean.friends != null && !bean.friends.isEmpty()) {
                        // Example: count is 100 and 40 rows are shown, so load-more stays on. If
                        // 100 of 100 are shown, load-more turns off and the count row appears.
                        if (mUsersRecyclerAdapter.getDataCount() < bean.count) {
                            if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                                mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                                // hasCountView and hasFootView both read isLoadMoreEnabled, so the
                                // header and footer must be refreshed whenever it changes.
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                            // first page came back short, fetch the next one right away
                            if (mFriendUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFriendUsersPageDataLoader.getPageSize()) {
                                mFriendUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // The list holds all bean.count users, so load-more is turned off.
                            if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                                mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    } else {
                        // An empty page ends paging even when bean.count is larger, so load-more
                        // cannot keep fetching empty pages.
                        if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            // Runs when a request ends; an empty list at that point shows the loader's no-data
            // state in place of rows.
            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            // With no rows, the loader shows a full failure state; with rows already shown, only a
            // toast appears and the list stays as it was.
            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }};
    }

    /**
     * Same flow as the friends listener, built for the fans loader and reading bean.fans.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    // The cached total is used for the count row until the network reply replaces
                    // it.
                    mCount = bean.count;
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (FansUserBean fansUserBean : bean.fans) {
                            userBeans.add(fansUserBean.user);
                        }
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (FansUserBean fansUserBean : bean.fans) {
                            userBeans.add(fansUserBean.user);
                        }
                        // Cached later pages are appended without duplicates, as in the network
                        // path.
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            // Network reply for fans: fills the rows, then turns load-more on or off from the
            // distinct row count against bean.count.
            @Override
            public void onNext(Controller controller, GetUserFansesBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    mCount = bean.count;
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (FansUserBean fansUserBean : bean.fans) {
                            userBeans.add(fansUserBean.user);
                        }
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (FansUserBean fansUserBean : bean.fans) {
                            userBeans.add(fansUserBean.user);
                        }
                        // Duplicates are skipped, so the count compared below is the number of
                        // distinct users shown.
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    if (bean.fans != null && !bean.fans.isEmpty()) {
                        if (mUsersRecyclerAdapter.getDataCount() < bean.count) {
                            if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                                mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                            // Example: if the page size is 20 and the first reply gives 12 rows
                            // out of 100, the next page is requested at once instead of waiting
                            // for a scroll.
                            if (mFansUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFansUsersPageDataLoader.getPageSize()) {
                                mFansUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // All fans are shown, so load-more turns off and the count row can
                            // appear.
                            if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                                mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    } else {
                        // An empty fans page ends paging regardless of the reported count.
                        if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            // Shows the no-data state only if nothing was loaded from cache or network.
            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            // Keeps existing rows on failure; the full failure state appears only when the list is
            // empty.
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
            }};
    }
    
    /**
     * Same flow again, built for the attentions loader and reading bean.attentions.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    // The count from the cached reply is shown until the network reply arrives.
                    mCount = bean.count;
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.attentions) {
                            userBeans.add(attentionUserBean.user);
                        }
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.attentions) {
                            userBeans.add(attentionUserBean.user);
                        }
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            // Network reply for attentions; the load-more rules match the friends and fans
            // listeners.
            @Override
            public void onNext(Controller controller, GetUserAttentionsBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    mCount = bean.count;
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.attentions) {
                            userBeans.add(attentionUserBean.user);
                        }
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        List<UserBean> userBeans = new ArrayList<UserBean>();
                        for (AttentionUserBean attentionUserBean : bean.attentions) {
                            userBeans.add(attentionUserBean.user);
                        }
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    if (bean.attentions != null && !bean.attentions.isEmpty()) {
                        // Load-more stays on while fewer distinct rows are shown than bean.count.
                        if (mUsersRecyclerAdapter.getDataCount() < bean.count) {
                            if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                            // A short first page triggers an immediate next-page request, as in
                            // the other listeners.
                            if (mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                                mAttentionUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // All attentions are shown, so paging stops and the footer and count
                            // row are recomputed.
                            if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    } else {
                        // An empty reply list disables load-more even when count says more exist.
                        if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            // After the request ends with no rows, the no-data state is shown.
            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            // A failure over existing rows only shows a toast; the full failure state is used when
            // the list is empty.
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
            }};
    }
    
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Every result is handed to UserSelectUtil along with the activity, including the result
        // of the search activity started from the header.
        UserSelectUtil.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Adapter over UserBean rows with a fixed search header. Its count row and loading footer are
     * shown or hidden from the active loader's load-more state.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        // special (system) users get their own item type
        @Override
        public int getItemType(int pos, UserBean item) {
            // Only 0 and 1 are returned, the two values onCreateItem builds items for.
            if (UserController.getInstance().isSpecialUser(item.uid)) {
                return 1;
            }
            return 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The search header is always present because hasHeadView returns true.
            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                
                private View searchView;

                @Override
                public void onBindViews(View root) {
                    searchView = root.findViewById(R.id.search_view);
                }

                @Override
                public void onSetViews() {
                    searchView.setOnClickListener(new OnNotFastClickListener() {

                        @Override
                        public void onSafeClickNotFast(View v) {
                            // When InterceptUtils.interceptVistor() returns true, the click ends
                            // here and no activity is started.
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            // Started with mRequestCode, so its result is routed through
                            // onSafeActivityResult.
                            UserSelectUtil.startActivityForChoiceUser(getActivity(), ForwardMessageSearchUserByTypeActivity.class, mRequestCode);
                        }});
                }

                // Left empty: the header shows no data that changes.
                @Override
                public void onUpdateViews() {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.forward_users_list_head;
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            // Both row types send the click to the same handler; only the item class differs.
            if (type == 0) {
                return new MessageUserForwardItem() {
                    @Override
                    public void onClickItem(UserBean user, int pos) {
                        UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), user);
                    }
                };
            } else if (type == 1) {
                return new MessageSystemUserForwardItem() {
                    @Override
                    public void onClickItem(UserBean user, int pos) {
                        UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), user);
                    }
                };
            }
            // Reached only for a type other than 0 or 1, which getItemType never returns.
            return null;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }
        
        /**
         * The count row appears only once load-more is off, meaning every user is shown or the
         * last page was empty. With an unknown type it never appears.
         */
        @Override
        public boolean hasCountView() {
            boolean has = false;
            if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
                has = !mAttentionUsersPageDataLoader.isLoadMoreEnabled();
            } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
                has = !mFriendUsersPageDataLoader.isLoadMoreEnabled();
            } else if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
                has = !mFansUsersPageDataLoader.isLoadMoreEnabled();
            }
            return has;
        }
        
        @Override
        public AdapterCountItem onCreateCountItem() {
            // Count text is mCount followed by a type-specific string resource.
            return new CountItem(getActivity(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
                        // mCount comes from the latest reply, so the text matches the total from
                        // the server, not the number of rows shown.
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                    } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
                    } else if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
                    }
                }
            };
        }

        /**
         * The loading footer needs all three conditions. During the first load the list is empty,
         * so the footer stays hidden and the loading view is used instead. It also hides as soon
         * as a load ends.
         */
        @Override
        public boolean hasFootView() {
            boolean show = false;
            if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
                show = mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
            } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
                show = mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFriendUsersPageDataLoader.isLoadingData();
            } else if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
                show = mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFansUsersPageDataLoader.isLoadingData();
            }
            return show;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // Footer shown while a next page is loading, as decided by hasFootView.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

    }

}
