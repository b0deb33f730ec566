/*
 * Shows a paged list of nearby users in a pull-to-refresh RecyclerView, fetching pages from
 * ServicesController through a PageDataLoader and feeding them into an inner adapter through one
 * shared listener. Every first-page or next-page request first cancels the controller kept in
 * mLastController, then stores and registers the new one. The listener replaces or appends rows
 * depending on isLoadFirstData, and switches load-more on or off by comparing the adapter's row
 * count with the server-reported total. EventBus events about following and user notes update
 * matching rows in place; the fragment registers in onSafePostCreate and unregisters in
 * onSafeRelease.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendNearUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearUserFragment extends PetstarFragment {
    public static NearUserFragment newInstance() {
        NearUserFragment nearUserFragment = new NearUserFragment();
        return nearUserFragment;
    }

    private RecyclerView mRecyclerView;
    private NearUsersAdapter mNearUsersAdapter;
    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;
    /**
     * Most recent near-user page request; cancelled before each new page request and again in
     * onSafeRelease.
     */
    private Controller mLastController;

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend_near, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts a first-page load only when the list is empty and no load is running, so repeated
        // checks don't issue duplicate requests. This method uses the adapter and loader built in
        // initView, so it relies on the view having been created first.
        if (mNearUsersAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    private void initView(View contentView) {
        LoadingView loadingView = (LoadingView) contentView.findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, updateItem redraws a row without a change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the first page with isDataCallBack false, unlike the
                // initial load in onSafeCheckData, which passes true.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        // Page size is 20, read back through getPageSize in onNext; the last argument is 5 on
        // Wi-Fi and 2 otherwise, checked once when the view is created.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> listener, boolean isDataCallBack, long sinceId, int start, int count) {
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), isDataCallBack, start, count, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> listener, long sinceId, int start, int count) {
                cancelController(mLastController);
                // Next pages always pass false as the data-callback flag.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false, start, count, listener);
                registController(mLastController);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The loader hands its results to this delegate, which fills the adapter and adjusts
        // load-more state.
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());

        // Starts with no data; rows arrive only through the listener.
        mNearUsersAdapter = new NearUsersAdapter(null);
        mRecyclerView.setAdapter(mNearUsersAdapter);
    }

    private Listener<NearUserListBean> getGetNearUserListsListener() {
        return new Listener<NearUserListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // Cached rows follow the same replace-or-append rule as onNext but leave load-more
                // state untouched.
                if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mNearUsersAdapter.setData(result.nearUsers);
                    } else {
                        mNearUsersAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                if (result != null) {
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                        if (mUsersPageDataLoader.isLoadFirstData()) {
                            mNearUsersAdapter.setData(result.nearUsers);
                        } else {
                            mNearUsersAdapter.addDatas(result.nearUsers);
                        }
                    }

                    // Load-more stays on only while the page was non-empty and the adapter holds
                    // fewer rows than result.count. For example, with count 45, after the first 20
                    // rows 20 < 45 keeps it on; once 45 rows are held, it is switched off.
                    if (result.nearUsers != null && !result.nearUsers.isEmpty() && mNearUsersAdapter.getDataCount() < result.count) {
                        if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView reads isLoadMoreEnabled, so the footer must be refreshed
                            // after every toggle.
                            mNearUsersAdapter.updateHeaderAndFooter();
                        }
                        // A short first page with more rows still on the server fetches the next
                        // page at once. For example, 12 rows, count 30 and page size 20 give 12 <
                        // 30 and 12 < 20, so loadNextPageData runs.
                        if (mUsersPageDataLoader.isLoadFirstData() && mNearUsersAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(false);
                            mNearUsersAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // An empty adapter after a finished load shows the no-data view with the fixed
                // text.
                if (mNearUsersAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing shown, the failure view replaces the list, using the exception
                // detail or the fixed text when the detail is empty; with rows already shown, only
                // a toast appears.
                if (mNearUsersAdapter.isDataEmpty()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mUsersPageDataLoader.setUILoadFail(e.getDetail());
                    } else {
                        mUsersPageDataLoader.setUILoadFail(PetStringUtil.getString(R.string.pet_text_1251));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The in-flight page request is cancelled before leaving the event bus and releasing the
        // loader.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        // The adapter is released with the view, while the loader is released in onSafeRelease.
        if (mNearUsersAdapter != null) {
            mNearUsersAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mNearUsersAdapter == null) {
            return;
        }

        // Scans the adapter's rows by uid and stops at the first match, so only one row changes
        // even if a uid appears twice.
        List<NearUserBean> usersBeanList = mNearUsersAdapter.getData();
        int length = usersBeanList.size();
        for (int i = 0; i < length; i++) {
            UserBean user = usersBeanList.get(i);
            if (event.user.uid == user.uid) {
                // The bean in the adapter's own list is changed, then only that row is redrawn.
                user.setAttention(true);
                mNearUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mNearUsersAdapter == null) {
            return;
        }

        List<NearUserBean> usersBeanList = mNearUsersAdapter.getData();
        int length = usersBeanList.size();
        for (int i = 0; i < length; i++) {
            UserBean user = usersBeanList.get(i);
            if (event.user.uid == user.uid) {
                // Same scan as above, clearing the follow flag instead of setting it.
                user.setAttention(false);
                mNearUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mNearUsersAdapter == null) {
            return;
        }

        List<NearUserBean> usersBeanList = mNearUsersAdapter.getData();
        int length = usersBeanList.size();
        for (int i = 0; i < length; i++) {
            UserBean user = usersBeanList.get(i);
            if (event.user.uid == user.uid) {
                // Copies the note data from the event's user into the matching row.
                user.updateUserNote(event.user);
                mNearUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Builds one AddFriendNearUserItem row type whose follow, unfollow and click handlers call
     * back into the fragment.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int type) {
            return new AddFriendNearUserItem() {
                @Override
                public void onClickAttention(final UserBean user) {
                    // The follow flag is set before the request is sent; the listener handles only
                    // errors, by showing a toast.
                    user.setAttention(true);
                    registController(UserController.getInstance().addFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException e) {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }));
                    // The same statistics event id records 1 for follow and 2 for unfollow.
                    UmengStatistics.addStatisticEvent(13087, 1L);
                }

                @Override
                public void onClickUnAttention(final UserBean user) {
                    // The flag is cleared before the delete request is sent; errors only show a
                    // toast.
                    user.setAttention(false);
                    registController(UserController.getInstance().delFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException e) {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }));
                    UmengStatistics.addStatisticEvent(13087, 2L);
                }

                @Override
                public void onClickItem(NearUserBean data, int position) {
                    // Opens the user's space, passing both the uid and the row's bean.
                    UserSpaceActivity.launch(getActivity(), data.uid, data);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one row is shown and a load
            // is running, so it hides between page loads.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
