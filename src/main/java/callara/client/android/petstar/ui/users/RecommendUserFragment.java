/*
 * Shows a paged, pull-to-refresh list of recommended users in which each row can be followed or
 * unfollowed. initView builds a PageDataLoader whose two load callbacks call
 * UserController.getRecommendUsers. Each callback passes the previous request to cancelController
 * before starting a new one. Results go to one shared listener, which either replaces or appends
 * adapter rows and switches load-more on or off by comparing the row count with the server's
 * count. onSafeCheckData starts the first load only when the list is empty and idle. EventBus
 * handlers, registered after creation and unregistered on release, keep each row's follow state
 * and note in step with changes made elsewhere.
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
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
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

/**
 * 推荐页面.
 */
public class RecommendUserFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;

    private UsersRecyclerAdapter mUsersAdapter;

    /**
     * Holds the most recent recommend-users request. Each page load replaces it after cancelling
     * the old one, and onSafeRelease cancels it, so at most one page request is tracked at a time.
     */
    private Controller mLastController;

    /**
     * The page loader forwards results here for first-page and next-page loads alike, so each
     * callback checks isLoadFirstData to choose between replacing and appending.
     */
    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetRecommendUsersBean bean) {
            // Cached results are shown the same way as network ones: a first-page load replaces
            // the rows, and a later page appends. A null or empty user list leaves the adapter
            // untouched.
            if (bean.users != null && !bean.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersAdapter.setData(bean.users);
                } else {
                    mUsersAdapter.addDatas(bean.users);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetRecommendUsersBean bean) {
            if (bean != null) {
                if (bean.users != null && !bean.users.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersAdapter.setData(bean.users);
                    } else {
                        mUsersAdapter.addDatas(bean.users);
                    }
                }

                // Load-more stays on while the adapter holds fewer users than the server's total
                // count. For example, with count 45 and pages of 20, load-more is still on after
                // two pages (40 < 45). It turns off after the third page (45 is not below 45). An
                // empty page also turns it off.
                if (bean.users != null && !bean.users.isEmpty() && mUsersAdapter.getDataCount() < bean.count) {
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on isLoadMoreEnabled through hasFootView, so header
                        // and footer are refreshed whenever the flag flips.
                        mUsersAdapter.updateHeaderAndFooter();
                    }
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        // A short first page is followed at once by the next page. For example,
                        // with a page size of 20, a first page of 8 users out of a count of 30
                        // gives 8 < 20, so loadNextPageData runs without waiting for a scroll.
                        if (mUsersAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    }
                } else {
                    if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty-state text is shown only when loading finishes with no rows. Existing rows
            // are left as they are.
            if (mUsersAdapter.isDataEmpty()) {
                mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With nothing on screen, an error swaps in the fail view, using the server's detail
            // or the fallback text. With rows on screen, they stay visible and only a toast shows
            // the detail.
            if (mUsersAdapter.isDataEmpty()) {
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

    /**
     * Needs no arguments; the fragment takes no bundle.
     */
    public static RecommendUserFragment newInstance() {
        RecommendUserFragment fragment = new RecommendUserFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend_recommend, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // This guard stops duplicate first-page requests when data is checked again while a load
        // is running or after rows have arrived. This path passes true, while pull-to-refresh
        // passes false.
        if (mUsersAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here and unregistration in onSafeRelease bracket the lifetime in which the
        // three @Subscribe handlers receive events.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initView(View view) {
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());

        // With no item animator, the single-row updateItem calls from the event handlers redraw a
        // row without a change animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the first page, passing false instead of the true used by
                // onSafeCheckData.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean isForceRefresh, long task, int pageIndex, int pageSize) {
                // The loader supplies the page index and size. The prior request is cancelled
                // first, and registController ties the new one to the fragment.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), true, pageIndex, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long task, int pageIndex, int pageSize) {
                // Uses the same endpoint and cancel-then-register order as the first-page load, so
                // a first-page request and a next-page request are never both tracked.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), true, pageIndex, pageSize, listener);
                registController(mLastController);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The loader passes its callbacks on to mGetUserAttentionsListener, which decides how the
        // rows and the load-more state change.
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);

        // The adapter starts with no list; rows arrive later through setData or addDatas in the
        // listener.
        mUsersAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // The outstanding request is cancelled before the loader is released, so no callback is
        // tracked once the fragment lets go of its loader.
        cancelController(mLastController);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        // The adapter exists only after initView has run, hence the null check.
        if (mUsersAdapter != null) {
            mUsersAdapter.release();
        }
    }

    /**
     * Finds the first row with the event's uid, marks it followed and redraws only that row. The
     * loop stops at the first match, and no match changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUsersAdapter == null) {
            return;
        }
        List<UserBean> list = mUsersAdapter.getData();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UserBean user = list.get(i);
            if (event.user.uid == user.uid) {
                user.setAttention(true);
                mUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Mirrors the follow handler but clears the follow flag on the matching row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUsersAdapter == null) {
            return;
        }
        List<UserBean> list = mUsersAdapter.getData();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UserBean user = list.get(i);
            if (event.user.uid == user.uid) {
                user.setAttention(false);
                mUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Copies the changed note from the event's user into the matching row's bean, then redraws
     * that one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mUsersAdapter == null) {
            return;
        }
        List<UserBean> list = mUsersAdapter.getData();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UserBean user = list.get(i);
            if (event.user.uid == user.uid) {
                user.updateUserNote(event.user);
                mUsersAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Each row is an AddFriendItem whose click callbacks talk to UserController. The footer is a
     * LoadMoreFootItem bound to the fragment's RecyclerView.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> list) {
            super(list);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewType) {
            return new AddFriendItem() {
                @Override
                public void onClickAttention(UserBean user) {
                    // The flag is set before the request so the button changes at once. An error
                    // response only shows a toast.
                    user.setAttention(true);
                    registController(UserController.getInstance().addFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            ToastUtils.show(RecommendUserFragment.this.getContext(), clientException.getDetail());
                        }
                    }));
                    // Follow and unfollow share one statistic event id: value 1 marks a follow and
                    // value 2 an unfollow.
                    UmengStatistics.addStatisticEvent(13087, 1L);
                }

                @Override
                public void onClickUnAttention(UserBean user) {
                    // Clears the flag before the delete request, the same way a follow sets it
                    // first.
                    user.setAttention(false);
                    registController(UserController.getInstance().delFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            ToastUtils.show(RecommendUserFragment.this.getContext(), clientException.getDetail());
                        }
                    }));
                    UmengStatistics.addStatisticEvent(13087, 2L);
                }

                @Override
                public void onClickItem(UserBean item, int position) {
                    // Opens the user's space, passing both the uid and the whole bean.
                    UserSpaceActivity.launch(RecommendUserFragment.this.getActivity(), item.uid, item);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only when all three hold: load-more is enabled, at least one row
            // exists, and a load is running.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The foot item gets the fragment's activity and RecyclerView.
            return new LoadMoreFootItem(RecommendUserFragment.this.getActivity(), mRecyclerView);
        }
    }
}
