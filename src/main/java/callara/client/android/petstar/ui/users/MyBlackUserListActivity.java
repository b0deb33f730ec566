/*
 * Shows the logged-in account's blacklist as a paged, pull-to-refresh list. Pages are requested
 * through UserController.getBlackList by a PageDataLoader, and the results reach the RecyclerView
 * adapter through mGetBlackUserListListener. onSafeCreate builds the views and the loader, and
 * onSafePostCreate subscribes to the common event bus. onSafeCheckData starts the first load only
 * while the adapter is empty. onSafeRelease cancels the pending request, unsubscribes and releases
 * the loader. Event-bus handlers keep the rows in step with blacklist and follow changes made
 * elsewhere, and a long press on a row offers removing that user from the blacklist.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.BlackUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的黑名单列表
 */
public class MyBlackUserListActivity extends PetstarActivity {
    /**
     * Holds the latest list request so the next page load, or release, can cancel it; at most one
     * list request is kept here at a time.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;
    private PageDataLoader<GetBlackUserList> mBlackUsersPageDataLoader;
    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyBlackUserListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_black_user);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With a null item animator, row removals and data resets redraw without animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false as the cache flag for the first page, whereas
                // initData passes true.
                loadFirstPageData(false);
            }
        });
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, fixed once when the
        // activity is created; getPageSize() is read back later in onNext.
        mBlackUsersPageDataLoader = new PageDataLoader<GetBlackUserList>(mRecyclerView, true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetBlackUserList> listener,
                                               boolean isFirstDataFromCache, long lastId, int pageIndex, int pageSize) {
                // Cancels whatever request mLastController still holds before starting the new
                // one, then registers the new controller with the activity.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), isFirstDataFromCache, pageIndex, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBlackUserList> listener,
                                              long lastId, int pageIndex, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false as the cache flag.
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), false, pageIndex, pageSize, listener);
                registController(mLastController);
            }
        };
        // The loader drives the pull-to-refresh view and the loading view itself, and forwards
        // request callbacks to mGetBlackUserListListener.
        mBlackUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mBlackUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mBlackUsersPageDataLoader.setDelegateLoadListener(mGetBlackUserListListener);
        // Starts with no data, so isDataEmpty() lets onSafeCheckData trigger the first load.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mBlackUsersPageDataLoader != null) {
            mBlackUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after onSafeRelease has already stopped requests and
        // events.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Sends the removal request with a null listener and drops row i at once, without waiting for
     * the server's answer. If that was the last row, for example i = 0 with one row left, the
     * empty drawable and text are shown.
     */
    private void cancelBlack(int i, UserBean userBean) {
        Controller controller = UserController.getInstance().cancelBlack(getLoginAccount(), userBean, null);
        registController(controller);
        mUsersRecyclerAdapter.removeData(i);
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataDrawable(R.drawable.default_empty_black_user);
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // When rows are already present, for example on returning to this screen, nothing is
        // reloaded.
        if (!mUsersRecyclerAdapter.isDataEmpty()) {
            return;
        }
        initData();
    }

    public void initData() {
        loadFirstPageData(true);
    }

    private void loadFirstPageData(boolean isFirstDataFromCache) {
        mBlackUsersPageDataLoader.loadFirstPageData(isFirstDataFromCache);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setRightViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_931));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    private Listener<GetBlackUserList> mGetBlackUserListListener = new Listener<GetBlackUserList>() {
        @Override
        public void onStart(Controller controller) {
            // The full-screen loading state appears only for an empty list; otherwise the existing
            // rows stay visible while loading.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetBlackUserList model) {
            if (model != null) {
                // The first page replaces the adapter's rows; later pages are appended.
                if (mBlackUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(model.blackList);
                } else {
                    mUsersRecyclerAdapter.addDatas(model.blackList);
                }
                // Load-more is switched off when a page is null or empty, or when the adapter
                // already holds at least model.count rows. Example: count 45 and 45 rows loaded
                // turns it off. The flag is flipped only when it changes, and
                // updateHeaderAndFooter is called then because hasFootView depends on it.
                if (model.blackList == null || model.blackList.isEmpty() || mUsersRecyclerAdapter
                        .getDataCount() >= model.count) {
                    if (mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page leaves fewer rows than the page size while more users
                    // remain, the next page is requested right away. Example: page size 20, 12
                    // rows shown of count 30, so page two is loaded.
                    if (mBlackUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter
                            .getDataCount() < mBlackUsersPageDataLoader.getPageSize()) {
                        mBlackUsersPageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // After a request finishes with no rows, the empty text and drawable are shown through
            // the loader.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string
                                .pet_text_968),
                        R.drawable.default_empty_black_user);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With no rows, the failure detail replaces the list; otherwise a toast shows it and
            // the rows stay visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    /**
     * Each handler returns early when getActivity() is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Adds a newly blacklisted user only if the adapter does not already contain it.
        if (!mUsersRecyclerAdapter.contains(event.user)) {
            mUsersRecyclerAdapter.addNoRepeatData(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (getActivity() == null) {
            return;
        }
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < userBeanList.size(); i++) {
            // Rows are matched by uid, and only the first match is removed; this handler leaves
            // the empty state unchanged.
            if (userBeanList.get(i).uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < userBeanList.size(); i++) {
            if (userBeanList.get(i).uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < userBeanList.size(); i++) {
            if (userBeanList.get(i).uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only when load-more is enabled, at least one row exists
            // and the loader is loading.
            return mBlackUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mBlackUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item is built for this activity and its RecyclerView.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewType) {
            // A click opens the user's space with the row's uid and bean; a long press opens a
            // one-item dialog.
            return new BlackUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onLongClickItem(final UserBean model, final int position) {
                    new DraviDorDialogBuilder(MyBlackUserListActivity.this.getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_659)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // Index 0 is the dialog's only entry and calls cancelBlack with the
                            // position and model captured for the long-pressed row.
                            switch (i) {
                                case 0:
                                    cancelBlack(position, model);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }).show();
                }
            };
        }
    }
}
