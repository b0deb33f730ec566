/*
 * Shows the users that another account (uid passed in the Intent) follows, with pull-to-refresh,
 * paged loading, sticky headers that split common entries from the rest, and a total-count row
 * once paging ends. launch sends the logged-in user's own uid to UsersListActivity instead, and
 * onSafeCreate rejects it too. onSafeCreate builds the views and a PageDataLoader whose two
 * callbacks issue getUserAttentions requests for mUid. onSafeCheckData starts the first page only
 * while the adapter is empty. Every result passes through one listener that fills the adapter,
 * stores the counts the adapter reads back, toggles load-more and can chain a second page. A
 * UserNoteEvent refreshes the matching rows in place.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adapteritem.AttentionSystemUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserStickyItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvStickyHeaderAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherAttentionListActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;

    /**
     * Target user's uid. It is validated once in onSafeCreate and then used for every request and
     * for the "more common" link.
     */
    private long mUid;
    /**
     * Total count from the latest result. The count row shows this number, not the adapter size.
     */
    private int mCount;
    /**
     * Number of common entries in the latest result. The sticky header ids and the position of the
     * "more common" link both depend on it.
     */
    private int mCommonCount;
    /**
     * Set only from network results in onNext, never from cache, so it stays 0 until a network
     * page arrives.
     */
    private int mCommonTotalCount;

    /**
     * Holds only the request last issued. Each new page request cancels this one before replacing
     * it, so only one attention request is tracked at a time.
     */
    private Controller mLastUserAttentionController;

    public static void launch(Activity activity, long uid) {
        if (activity == null) {
            return;
        }
        // Viewing your own list goes to UsersListActivity with mode 0, so this screen is only
        // opened for other users.
        if(uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            UsersListActivity.launch(activity, uid, 0);
        }else {
            activity.startActivity(new Intent(activity, OtherAttentionListActivity.class).putExtra("uid", uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", -1);
        // A missing extra yields -1 and is rejected. The own-uid check mirrors launch, in case the
        // Intent was built elsewhere.
        if(mUid <= 0 || mUid == getLoginAccount().getUid()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_other_attention_user_list);
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, while the initial load from onSafeCheckData passes
                // true. The flag is forwarded as getUserAttentions' second argument.
                loadFirstPageData(false);
            }
        });

        // No LoadMoreView is given, so only the pull-to-refresh view and the loading view are
        // handed to the loader.
        initAttentionUsersPageDataLoader(pullToRefreshView, null, loadingView);

        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(mUsersRecyclerAdapter);
        mRecyclerView.addItemDecoration(stickyRecyclerHeadersDecoration);
        // The divider is inserted at index 1, after the sticky header decoration added just above.
        mRecyclerView.addItemDecoration(YCDecoration.divider(), 1);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);

    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadMoreView loadMoreView, LoadingView loadingView) {
        // Page size is 40. The last argument depends only on whether Wi-Fi is connected at
        // creation time (5 or 2) and is not re-evaluated later.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean load, long tagId, int start, int limit) {
                cancelController(mLastUserAttentionController);
                // The first page forwards the caller's load flag and passes true as the third
                // argument. The next-page request below passes false for both.
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), load, true, true, mUid, tagId, start, limit, listener);
                registController(mLastUserAttentionController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long tagId, int start, int limit) {
                cancelController(mLastUserAttentionController);
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, true, mUid, tagId, start, limit, listener);
                registController(mLastUserAttentionController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDepositLoadMoreView(loadMoreView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The loader passes results to this listener, which is the only place where adapter data
        // and the count fields change.
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease. Events arriving in between
        // update onEventMainThread rows.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips loading when rows already exist, so returning to the screen does not discard the
        // list.
        if(!mUsersRecyclerAdapter.isDataEmpty()) {
            return;
        }
        loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        cancelController(mLastUserAttentionController);
        // The loader is null when onSafeCreate finished early on a bad uid, and release must
        // tolerate that.
        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void loadFirstPageData(boolean load) {
        mAttentionUsersPageDataLoader.loadFirstPageData(load);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
            }
        });

        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener () {
        return new Listener<GetUserAttentionsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                // Cached data updates the rows and two counts, but leaves mCommonTotalCount and
                // the load-more state to the network result in onNext.
                if(result != null) {
                    mCount = result.count;
                    mCommonCount = result.commonAttentionCount;
                    // A first-page result replaces the list, while later pages are appended with
                    // duplicates dropped.
                    if(mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.attentions);
                    }else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                // Ignores results that arrive after the activity is gone.
                if(getActivity() == null) {
                    return;
                }
                if(result != null) {
                    mCount = result.count;
                    mCommonCount = result.commonAttentionCount;
                    mCommonTotalCount = result.commonAttentionTotalCount;
                    if(mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.attentions);
                    }else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                    }
                    // Load-more stays on while the page was non-empty and fewer rows are held than
                    // result.count. Example: with count 100 and a first page of 40 rows, 40 < 100,
                    // so load-more is enabled. An empty page, or reaching count, turns it off.
                    if(result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if(!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            // The footer and count row are chosen from isLoadMoreEnabled, so they
                            // must be rebuilt whenever the flag flips.
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A short first page is topped up at once. Example: with count 60 and a
                        // first page holding 30 rows (below the page size of 40), the next page is
                        // requested without waiting for a scroll.
                        if(mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                            mAttentionUsersPageDataLoader.loadNextPageData();
                        }
                    }else {
                        if(mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state message appears only if no rows exist after the request
                // finishes.
                if(mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_371));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing shown the whole screen switches to the failure state. Otherwise the
                // existing rows stay and the error is only toasted.
                if(mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(e.getDetail());
                }else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Scans every row without stopping at the first match, so duplicate entries for the same
        // uid are all updated and redrawn.
        List<AttentionUserBean> users = mUsersRecyclerAdapter.getData();
        for(int i=0;i<users.size();i++) {
            AttentionUserBean attentionUserBean = users.get(i);
            if(attentionUserBean.user.uid == event.user.uid) {
                attentionUserBean.user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

    /**
     * Reads the loader state and count fields of the enclosing activity, so it must only be used
     * after the loader exists.
     */
    private class UsersRecyclerAdapter extends CommonRcvStickyHeaderAdapter<AttentionUserBean> {

        protected UsersRecyclerAdapter(List<AttentionUserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while rows exist, load-more is on and a request is
            // running. hasCountView is the case where load-more is off, so an empty list shows
            // neither.
            return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getActivity(), mRecyclerView){
                @Override
                public void onUpdateViews() {
                    count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                }
            };
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateItem(int type) {
            // Item types come from getItemType: 0 for special users, 1 for everyone else. Any
            // other type gets null.
            if(type == 0) {
                return new AttentionSystemUserItem() {
                    @Override
                    public void onClickIcon(AttentionUserBean attentionUserBean, int position) {
                        UserSpaceActivity.launch(getActivity(), attentionUserBean.user.uid, attentionUserBean.user);
                    }

                    @Override
                    public void onClickItem(AttentionUserBean attentionUserBean, int position) {
                        UserSpaceActivity.launch(getActivity(), attentionUserBean.user.uid, attentionUserBean.user);
                    }
                };
            }else if(type == 1) {
                return new AttentionUserItem() {
                    @Override
                    public void onClickItem(AttentionUserBean attentionUserBean, int position) {
                        UserSpaceActivity.launch(getActivity(), attentionUserBean.user.uid,  attentionUserBean.user);
                    }

                    @Override
                    public void onClickMoreCommon() {
                        // Opens the full list for the viewed uid in mode 3 rather than this
                        // screen's list.
                        UsersListActivity.launch(getActivity(), mUid, 3);
                    }

                    @Override
                    public void onClickPet(AttentionUserBean user, PetBean pet) {
                        PetSpaceActivity.launch(getActivity(), pet.id, user.user.uid, user.user);
                    }

                    @Override
                    public void onClickPetMore(AttentionUserBean user) {
                        OtherPetListActivity.launch(getActivity(), user.user.uid, user.user.getDisplayName());
                    }

                    @Override
                    public boolean isShowClickMoreCommon(int position) {
                        // The link sits on the last common row and only when more than 10 common
                        // entries exist in total. Example: with mCommonCount 10 and
                        // mCommonTotalCount 25, it shows at position 9.
                        return mCommonTotalCount > 10 && position == mCommonCount - 1;
                    }
                };
            }
            return null;
        }

        @Override
        public int getItemType(int position, AttentionUserBean item) {
            if(item != null && UserController.getInstance().isSpecialUser(item.user.uid)) {
                return 0;
            }else {
                return 1;
            }
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateStickyHeaderItem() {
            return new AttentionUserStickyItem();
        }

        @Override
        public long getHeaderItemId(AttentionUserBean item) {
            if(item != null) {
                // Header id 0 groups common entries and 1 the rest. Consecutive rows with the same
                // id share one sticky header.
                return item.isCommon ? 0 : 1;
            }
            // With no item the group is guessed from the counts: if more rows exist than common
            // entries, the non-common header is used.
            if(getDataCount() > mCommonCount) {
                return 1;
            }else {
                return 0;
            }
        }
    }
}
