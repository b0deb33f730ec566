/*
 * Shows a paged list of LikeUserBean rows fetched for one uid, each pairing a user with an
 * optional post (DynamicBean), and opens a profile or post detail on tap. onSafeCreate works out
 * the uid from the launch intent, then builds the RecyclerView and a PageDataLoader whose two
 * hooks call UserController.getLikeUsers. Results flow through mGetLikeUsersListener into
 * UsersRecyclerAdapter, and that listener also toggles load-more and the empty and failure states.
 * onSafeCheckData starts the first load, and onSafeRelease cancels the pending request and
 * unregisters from the event bus. A UserNoteEvent updates matching rows in place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeImageMessageItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeTextMessageItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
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

public class LikeUserListActivity extends PetstarActivity {
    /**
     * Target uid: -1 when there is no "uid" extra, then replaced by the "user" extra's uid, then
     * by the logged-in uid when opened from messages.
     */
    private long mUserId;
    /**
     * True only for launchFormMessage; makes onComplete mark likes as read.
     */
    private boolean mIsFormMessage;

    private RecyclerView mRecyclerView;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<GetLikeUsersBean> mSharesPageDataLoader;
    /**
     * The single outstanding request; every page load cancels it before starting the next, so a
     * refresh supersedes an unfinished next-page fetch.
     */
    private Controller mLastController;
    /**
     * Receives every result the PageDataLoader forwards (set at setDelegateLoadListener) and
     * applies it to the adapter and loader state.
     */
    private Listener<GetLikeUsersBean> mGetLikeUsersListener = new Listener<GetLikeUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
            // Cached page: the first page replaces the rows and later pages are appended; an empty
            // or null list changes nothing.
            if (result.likes != null && !result.likes.isEmpty()) {
                if (mSharesPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.likes);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.likes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetLikeUsersBean result) {
            if (result != null) {
                if (result.likes != null && !result.likes.isEmpty()) {
                    if (mSharesPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.likes);
                    } else {
                        // Network pages after the first go through addNoRepeatDatas, while the
                        // cache path uses plain addDatas.
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.likes);
                    }
                }

                // Load-more stays on only while the page was non-empty and fewer rows are shown
                // than result.count; e.g. count 45 with 20 shown keeps it on, and reaching 45
                // turns it off. updateHeaderAndFooter is called on each change because hasFootView
                // reads this flag.
                if (result.likes != null && !result.likes.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page filled fewer rows than the page size (20) yet more exist,
                    // the next page is fetched at once; e.g. 12 rows of count 30 triggers
                    // loadNextPageData.
                    if (mSharesPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSharesPageDataLoader.getPageSize()) {
                        mSharesPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skip UI work once the activity is gone.
            if (getActivity() == null) return;
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                // The empty-list text differs depending on whether the viewer is the user whose
                // list this is.
                if (getLoginAccount().getUid() == mUserId) {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_28));
                } else {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_852));
                }
            }
            // Opened from messages: likes are marked read after each completed load, including
            // empty ones.
            if (mIsFormMessage) {
                MessagingController.getInstance().setReadedLike(getLoginAccount(), null);
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With no rows the whole screen shows the failure state; with rows already shown they
            // stay and only a toast appears.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSharesPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };

    /**
     * Sends no uid; onSafeCreate substitutes the logged-in uid. A null activity does nothing.
     */
    public static void launchFormMessage(Activity activity){
        if (activity != null) {
            Intent intent = new Intent(activity, LikeUserListActivity.class);
            intent.putExtra("isFormMessage", true);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Intent intent = new Intent(activity, LikeUserListActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the whole UserBean; its uid wins over a "uid" extra.
     */
    public static void launch(Activity activity, UserBean fan) {
        if (activity != null) {
            Intent intent = new Intent(activity, LikeUserListActivity.class);
            intent.putExtra("user", fan);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Later assignments win: "uid" extra, then user.uid, then the login uid when opened from
        // messages.
        mUserId = getIntent().getLongExtra("uid", -1);
        mIsFormMessage = getIntent().getBooleanExtra("isFormMessage", false);
        UserBean user = (UserBean) getIntent().getSerializableExtra("user");
        if (user != null) {
            mUserId = user.uid;
        }
        if (mIsFormMessage) {
            mUserId = getLoginAccount().getUid();
        }
        // Finishes without building any UI when no positive uid was found and no UserBean was
        // passed; a passed UserBean lets the screen continue even with a non-positive uid.
        if (mUserId <= 0 && user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_like_users);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // No item animations run when rows are replaced, appended or updated.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one without forceRefresh, unlike the first load in
                // onSafeCheckData.
                mSharesPageDataLoader.loadFirstPageData(false);
            }
        });

        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise.
        mSharesPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean forceRefresh, long timestamp, int pageNo, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getLikeUsers(getLoginAccount(), forceRefresh, mUserId, timestamp, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long timestamp, int pageNo, int pageSize) {
                cancelController(mLastController);
                // Next pages never force a refresh; pageNo is not sent, only the loader's
                // timestamp and pageSize.
                mLastController = UserController.getInstance().getLikeUsers(getLoginAccount(), false, mUserId, timestamp, pageSize, listener);
                registController(mLastController);
            }
        };
        // The loader drives the pull-to-refresh and loading views itself and hands results to
        // mGetLikeUsersListener.
        mSharesPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mSharesPageDataLoader.setDepositLoadingView(loadingView);
        mSharesPageDataLoader.setDelegateLoadListener(mGetLikeUsersListener);

        // Starts with no data; rows arrive only through the listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running, so repeated checks neither
        // restart a request nor discard shown rows.
        if (mUsersRecyclerAdapter.isDataEmpty() && !mSharesPageDataLoader.isLoadingData()) {
            mSharesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // The loader is null when onSafeCreate finished early for lack of a uid.
        if (mSharesPageDataLoader != null) {
            mSharesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_966));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewIsGone();
    }

    /**
     * Picks one of two row layouts by whether the liked post has images and routes taps to profile
     * or post detail.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<LikeUserBean> {

        protected UsersRecyclerAdapter(List<LikeUserBean> datas) {
            super(datas);
        }

        @Override
        public int getItemType(int position, LikeUserBean item) {
            // Type 1 for a post with images, 0 for a post without, otherwise the base adapter's
            // type.
            if (item.post != null) {
                if (item.post.getImages() != null && !item.post.getImages().isEmpty()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return super.getItemType(position, item);
            }
        }

        @Override
        public AdapterItem<LikeUserBean> onCreateItem(int type) {
            if (type == 0) {
                return new ShareLikeTextMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean item) {
                        // Tapping the avatar opens the liking user's space.
                        UserSpaceActivity.launch(getActivity(), item.user.uid, item.user);
                    }

                    @Override
                    public void onClickDynamic(LikeUserBean item, DynamicBean dynamicBean) {
                        // Dynamic type 1 opens share detail and type 2 opens moments post detail;
                        // any other type does nothing.
                        if (dynamicBean.getDynamicType() == 1) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }
                    }

                    @Override
                    public void onClickItem(LikeUserBean item, int position) {
                        super.onClickItem(item, position);
                        // Tapping the row uses the same routing as the post preview, keyed on the
                        // row's own post; rows with no post do nothing.
                        if (item != null && item.post != null) {
                            if (item.post.getDynamicType() == 1) {
                                ShareDetailActivity.launch(getActivity(), item.post.getId());
                            } else if (item.post.getDynamicType() == 2) {
                                MomentsPostDetailActivity.launch(getActivity(), item.post.getId());
                            }
                        }
                    }
                };
            } else if (type == 1) {
                // Image-post row with the same click handling as the text row.
                return new ShareLikeImageMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean item) {
                        UserSpaceActivity.launch(getActivity(), item.user.uid, item.user);
                    }

                    @Override
                    public void onClickDynamic(LikeUserBean item, DynamicBean dynamicBean) {
                        if (dynamicBean.getDynamicType() == 1) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }
                    }

                    @Override
                    public void onClickItem(LikeUserBean item, int position) {
                        super.onClickItem(item, position);
                        if (item != null && item.post != null) {
                            if (item.post.getDynamicType() == 1) {
                                ShareDetailActivity.launch(getActivity(), item.post.getId());
                            } else if (item.post.getDynamicType() == 2) {
                                MomentsPostDetailActivity.launch(getActivity(), item.post.getId());
                            }
                        }
                    }
                };
            }
            return null;
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while load-more is on, rows exist and a load is
            // running.
            return mSharesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    /**
     * Scans every row, since one user can appear in several; each match takes the new note and is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<LikeUserBean> datas = mUsersRecyclerAdapter.getData();
        int size = datas.size();

        for (int i = 0; i < size; i++) {
            LikeUserBean item = datas.get(i);
            if (item.user != null && item.user.uid == event.user.uid) {
                item.user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }
}
