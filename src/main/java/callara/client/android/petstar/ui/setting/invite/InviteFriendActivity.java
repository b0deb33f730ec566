/*
 * Shows an invite screen: a header with the user's invite code, coin reward and share buttons,
 * above a paged list of recommended users who can be followed or unfollowed. onSafeCreate builds a
 * PageDataLoader whose first-page and next-page hooks request recommended users through
 * UserController, cancelling the previous request kept in mLastController. Results go to
 * mGetUserAttentionsListener, which fills UsersRecyclerAdapter and switches load-more on or off.
 * onSafeCheckData asks for the coin count until one request succeeds and starts the first page
 * when the list is empty. Event bus subscriptions, registered in onSafePostCreate and removed in
 * onSafeRelease, keep follow state and notes in the list in step with events posted elsewhere.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.setting.invite.adapteritem.InviteFriendHeadItem;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;

    /**
     * Drives paging for the list; its request hooks are defined in onSafeCreate and its results
     * are delivered to mGetUserAttentionsListener.
     */
    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Holds the latest recommended-users request so that the next page request, or onSafeRelease,
     * can cancel it; each hook cancels it before issuing a new one, so a stale page cannot arrive
     * after a newer request.
     */
    private Controller mLastController;

    /**
     * Read once from the login account in onSafeCreate, then shown in the header, copied to the
     * clipboard and embedded in every share URL.
     */
    private String mInviteCode;
    /**
     * Coin reward shown in the header; it starts at 20 and is overwritten by the server's value
     * when the task info request succeeds.
     */
    private int mCoinCount;

    /**
     * Set only in the success callback, so a pending or failed request leaves it false and the
     * next onSafeCheckData sends the request again.
     */
    private boolean isRequestServerCoinCount;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, InviteFriendActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_invite_friend);

        initTitleBar();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The refresh listener reads mUsersPageDataLoader only when the user pulls, which happens
        // after the loader is assigned further down.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.search_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the updateItem calls from the event handlers rebind rows without
        // a change animation.
        mRecyclerView.setItemAnimator(null);

        mInviteCode = getLoginAccount().getInviteCode();

        // Default reward shown until the server's task info arrives.
        mCoinCount = 20;

        // The page size depends on the connection: 5 rows per page on Wi-Fi, 2 otherwise; it is
        // also the threshold used in onNext to decide whether the first page needs topping up.
        int pageSize;
        if (NetworkUtils.isWifiConnected(getContext())) {
            pageSize = 5;
        } else {
            pageSize = 2;
        }
        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20, pageSize) {

            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean isRefresh, long maxFanId, int page, int pageSize) {
                // maxFanId is ignored; only the page and page size from the loader are sent, and
                // the new controller is registered with the activity.
                InviteFriendActivity.this.cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(InviteFriendActivity.this.getLoginAccount(), false, page, pageSize, listener);
                InviteFriendActivity.this.registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long maxFanId, int page, int pageSize) {
                // Same request as the first-page hook; only the page number supplied by the loader
                // differs.
                InviteFriendActivity.this.cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(InviteFriendActivity.this.getLoginAccount(), false, page, pageSize, listener);
                InviteFriendActivity.this.registController(mLastController);
            }
        };

        // The loader manages the pull-to-refresh view and forwards every result to the delegate
        // listener, which owns how rows and load-more change.
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);

        // The adapter starts with no rows; they are filled only from the listener's callbacks,
        // while the header is always present.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Must stay paired with the unregister call in onSafeRelease so the event bus stops
        // delivering events to a released screen.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        if(!isRequestServerCoinCount) {
            // The task info result replaces mCoinCount, and updateHeaderAndFooter rebinds the
            // header so the new amount appears.
            registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
                @Override
                public void onNext(Controller controller, ScoreTaskBean result) {
                    isRequestServerCoinCount = true;
                    mCoinCount = result.coinCount;
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }));
        }

        // Loads the first page only when no rows are shown and no load is running, so returning to
        // a screen that already has data does not reload it; true is passed as isRefresh here,
        // unlike the pull-to-refresh path.
        if (mUsersRecyclerAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_69));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                InviteFriendActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels any recommended-users request still in flight before the loader itself is
        // released.
        cancelController(mLastController);

        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in onSafeDestroy, after the loader and the event bus
        // registration were released in onSafeRelease.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Scans the rows for the followed user's uid, marks that row as followed and rebinds only
        // that position; the loop stops at the first match, and users not in the list are ignored.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0, size = users.size(); i < size; i++) {
            UserBean userBean = users.get(i);
            if (event.user.uid == userBean.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Same scan as the follow handler, but clears the follow flag on the matching row.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0, size = users.size(); i < size; i++) {
            UserBean userBean = users.get(i);
            if (event.user.uid == userBean.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Copies the changed note onto the matching row through updateUserNote, then rebinds that
        // row only.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0, size = users.size(); i < size; i++) {
            UserBean userBean = users.get(i);
            if (event.user.uid == userBean.uid) {
                userBean.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Receives every page result from the loader and decides, from the total count the server
     * reports, whether more pages remain.
     */
    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {

        @Override
        public void onNext(Controller controller, GetRecommendUsersBean result) {
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    // A first-page result replaces all rows, so a refresh drops earlier pages; any
                    // later page is appended.
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }
                // More pages remain while the latest page had users and fewer rows are shown than
                // result.count; for example, with count 12 and 5 rows shown, load-more stays
                // enabled.
                if (result.users != null && !result.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    // Header and footer are rebound only when the load-more state actually
                    // changes.
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

                    // Tops up a short first page at once: off Wi-Fi the loader's page size is 2,
                    // so a first page of 1 user with count 10 gives 1 < 2 and the next page is
                    // requested without scrolling.
                    if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                        mUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, or a row count that has reached result.count, disables
                    // load-more so the footer is hidden.
                    if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onCacheComplete(Controller controller, GetRecommendUsersBean result) {
            // Cached data fills rows the same way as onNext, replacing them on a first load and
            // appending otherwise, but leaves the load-more state unchanged.
            if (result.users != null && !result.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.users);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.users);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // Shows the error detail as a toast; the rows already shown stay as they are.
            ToastUtils.show(getContext(), exception.getDetail());
        }
    };

    /**
     * Builds one header with the invite actions, one AddFriendItem per recommended user, and a
     * load-more footer that is shown only while a further page is loading.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> datas) {
            super(datas);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new InviteFriendHeadItem(InviteFriendActivity.this.getActivity(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The header reads the activity's fields each time it binds, so calling
                    // updateHeaderAndFooter is enough to show a new coin count or invite code.
                    mCoinCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1257), InviteFriendActivity.this.mCoinCount));
                    mInviteCodeView.setText(InviteFriendActivity.this.mInviteCode);
                }

                @Override
                public void onClickInviteCode() {
                    // Copies the invite code to the clipboard and confirms it with a toast.
                    Helper.setPrimaryClip(InviteFriendActivity.this.getContext(), InviteFriendActivity.this.mInviteCode);
                    ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1067));
                }

                @Override
                public void onClickInviteContactFriend() {
                    InviteContactFriendActivity.launch(InviteFriendActivity.this.getActivity());
                }

                @Override
                public void onClickInviteWeiboFriend() {
                    // The Weibo invite screen receives the invite code directly instead of a share
                    // URL built here.
                    InviteSinaFriendActivity.launch(InviteFriendActivity.this.getActivity(), InviteFriendActivity.this.mInviteCode);
                }

                @Override
                public void onClickInviteQQFriend() {
                    // Without a network connection the QQ share stops after a toast and no share
                    // URL is built.
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    // The URL carries the share source, the user's uid and the invite code; it is
                    // final because the completion callback sends the same URL to the server.
                    final String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_QQ, InviteFriendActivity.this.getLoginAccount().getUid(), InviteFriendActivity.this.mInviteCode);
                    InviteFriendActivity.this.getThirdShareModule().shareToQQ(title, content, ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, true, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));

                            // After a completed share, a toast is shown and the share is reported
                            // through BusinessControllers with the same source constant that was
                            // used in the URL; cancelling does nothing.
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, InviteFriendActivity.this.getLoginAccount().getUid(), shareUrl, WebUrlConfig.SHARE_FROM_QQ, null);
                        }

                        @Override
                        public void onError(String platform, Throwable throwable) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onCancel(String platform) {

                        }
                    });
                }

                @Override
                public void onClickInviteWechatFriend() {
                    // Same flow as the QQ invite: a network check, a URL built with the WeChat
                    // source, then a toast and a report on completion.
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    final String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT, InviteFriendActivity.this.getLoginAccount().getUid(), InviteFriendActivity.this.mInviteCode);
                    InviteFriendActivity.this.getThirdShareModule().shareToWechat(title, content, ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));

                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, InviteFriendActivity.this.getLoginAccount().getUid(), shareUrl, WebUrlConfig.SHARE_FROM_WECHAT, null);
                        }

                        @Override
                        public void onError(String platform, Throwable throwable) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onCancel(String platform) {

                        }
                    });
                }

                @Override
                public void onClickInviteWechatMonmentFriend() {
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    // Moments sharing takes no separate title: the friend-share content fills the
                    // first text argument and a single space fills the second.
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    final String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, InviteFriendActivity.this.getLoginAccount().getUid(), InviteFriendActivity.this.mInviteCode);
                    InviteFriendActivity.this.getThirdShareModule().shareToWechatMoments(content, " ", ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));

                            // The report uses the moments source constant so it matches the one in
                            // the shared URL.
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, InviteFriendActivity.this.getLoginAccount().getUid(), shareUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                        }

                        @Override
                        public void onError(String platform, Throwable throwable) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onCancel(String platform) {

                        }
                    });
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            return new AddFriendItem() {
                @Override
                public void onClickAttention(UserBean userBean) {
                    // The row is marked as followed before the request returns; the error callback
                    // only shows a toast and does not change the flag back.
                    userBean.setAttention(true);
                    InviteFriendActivity.this.registController(UserController.getInstance().addFriend(InviteFriendActivity.this.getLoginAccount(), userBean, new Listener<Boolean>() {

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), exception.getDetail());
                        }
                    }));

                    // Follow and unfollow are counted under the same statistic event id, with 1L
                    // for follow and 2L for unfollow.
                    UmengStatistics.addStatisticEvent(13087, 1L);
                }

                @Override
                public void onClickUnAttention(UserBean userBean) {
                    // As with follow, the flag is cleared before delFriend returns, and a failure
                    // is only reported by a toast.
                    userBean.setAttention(false);
                    InviteFriendActivity.this.registController(UserController.getInstance().delFriend(InviteFriendActivity.this.getLoginAccount(), userBean, new Listener<Boolean>() {

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), exception.getDetail());
                        }
                    }));

                    UmengStatistics.addStatisticEvent(13087, 2L);
                }

                @Override
                public void onClickItem(UserBean item, int position) {
                    // Opens the user's space, passing both the uid and the row's UserBean.
                    UserSpaceActivity.launch(InviteFriendActivity.this.getActivity(), item.uid, item);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, at least one row is shown and
            // the loader is loading; for example, an empty list being loaded for the first time
            // shows no footer.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(InviteFriendActivity.this.getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasHeadView() {
            // The invite header is always present, even when the list has no rows.
            return true;
        }
    }
}
