/*
 * Searches users by keyword and shows the matches in a paged RecyclerView list. The launch methods
 * put a keyword, a click action and a search type into the Intent, and onSafeCreate reads them and
 * wires up the search box, a PageDataLoader and the adapter. A search stores the keyword and asks
 * the loader for the first page. Each page request goes through UserController, cancels the
 * previous request held in mLastController, and reports to one shared listener that fills the
 * adapter and switches load-more on or off. Event-bus subscriptions, registered in
 * onSafePostCreate and removed in onSafeRelease, keep the follow and note state of listed users
 * current.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通过关键字搜索用户
 */
public class SearchUserActivity extends PetstarActivity {
    /**
     * Callers can pass this as searchType to the three-argument launch; it reaches
     * searchUserByKeyword unchanged through mSearchType.
     */
    public final static int SEARCH_TYPE_FRIEND = 4;

    /**
     * Intent extra keys written by the launch methods and read back in onSafeCreate, so both sides
     * must use the same constants.
     */
    private final static String KEYWORD = "keyword";
    private final static String SEARCH_TYPE = "search_type";
    private final static String CLICK_ITEM_ACTION = "click_action";
    //点击User聊天
    public final static int CLICK_ITEM_ACTION_CHAT = 1;
    //点击User看空间
    public final static int CLICK_ITEM_ACTION_SPACE = 2;
    //点击Item选择User
    public final static int CLICK_ITEM_ACTION_CHOICE = 3;

    /**
     * Holds the current search keyword. It is set from the Intent, replaced on each search, and
     * read by both page callbacks and by every row through getKeyword. It is null when the screen
     * was launched without a keyword.
     */
    private String mKeyWord = "";
    /**
     * Stays 0 when the Intent carries no search type.
     */
    private int mSearchType = 0; //搜索类型
    /**
     * Decides what a row tap does; it defaults to CLICK_ITEM_ACTION_SPACE when the Intent has no
     * value.
     */
    private int mClickItemAction; //对ItemUser的点击事件

    private RecyclerView mRecyclerView;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;

    private SearchEditView mSearchEditView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Starts the screen with a keyword, which onSafePostCreate passes to the search box right
     * away; a null activity makes this a no-op.
     */
    public static void launch(Activity activity, String keyword, int clickAction) {
        if(null == activity) {
            return;
        }
        Intent intent = new Intent(activity, SearchUserActivity.class);
        intent.putExtra(KEYWORD, keyword);
        intent.putExtra(CLICK_ITEM_ACTION, clickAction);
        activity.startActivity(intent);
    }

    /**
     * Starts the screen without a keyword, so the list stays empty until the user searches.
     */
    public static void launch(Activity activity, int clickAction) {
        if(null == activity) {
            return;
        }
        Intent intent = new Intent(activity, SearchUserActivity.class);
        intent.putExtra(CLICK_ITEM_ACTION, clickAction);
        activity.startActivity(intent);
    }

    /**
     * Also forwards a search type such as SEARCH_TYPE_FRIEND, which is sent with every page
     * request.
     */
    public static void launch(Activity activity, int clickAction, int searchType){
        if(null == activity){
            return;
        }
        Intent intent=new Intent(activity,SearchUserActivity.class);
        intent.putExtra(CLICK_ITEM_ACTION,clickAction);
        intent.putExtra(SEARCH_TYPE,searchType);
        activity.startActivity(intent);
    }

    /**
     * Forces CLICK_ITEM_ACTION_CHOICE, so a row tap returns the chosen UserBean to the caller
     * under the extra "user" with RESULT_OK and closes the screen.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if(null == activity) {
            return;
        }
        Intent intent = new Intent(activity, SearchUserActivity.class);
        intent.putExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_CHOICE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);

        mKeyWord = getIntent().getStringExtra(KEYWORD);
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);
        mSearchType = getIntent().getIntExtra(SEARCH_TYPE, 0);

        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, updateItem redraws a changed row directly instead of running a
        // change animation.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // The pending request is cancelled before the list is cleared, so a late response
                // cannot refill the emptied list.
                cancelController(mLastController);
                mUsersRecyclerAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String s) {
            }
        });

        // Page size depends on the connection: 5 on Wi-Fi, 2 otherwise.
        int pageSize = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, pageSize) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean fromCache, long version, int offset, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord,
                        mSearchType, offset, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long version, int offset, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord,
                        mSearchType, offset, pageSize, listener);
                registController(mLastController);
            }
        };
        mSearchUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The loader forwards request callbacks to this shared listener, which updates the adapter
        // and the load-more state.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter starts with no list; rows arrive through setData and addDatas in the
        // listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes to follow and note events. A keyword from the launch Intent is then handed to
        // the search box, and TextUtils.isEmpty also skips a null keyword.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (!TextUtils.isEmpty(mKeyWord)) {
            mSearchEditView.search(mKeyWord);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unsubscribes first so no event reaches the adapter after release. It then hides the
        // keyboard and releases the loader if it was created.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (null != mSearchUsersPageDataLoader) {
            mSearchUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    private void search(String keyword) {
        // When the visitor check intercepts, no keyword is stored and no request is sent.
        if (InterceptUtils.interceptVistor()) {
            return;
        }

        // The keyword must be stored before loading, because both page callbacks read mKeyWord
        // when they build the request.
        mKeyWord = keyword;
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);

        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the list is empty; with results shown, it goes to the
        // search box's cancel handling instead.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> itemDatas = mUsersRecyclerAdapter.getData();
        int size = itemDatas.size();
        for (int i = 0; i < size; i++) {
            UserBean itemData = itemDatas.get(i);
            if (itemData.uid == event.user.uid) {
                itemData.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> itemDatas = mUsersRecyclerAdapter.getData();
        int size = itemDatas.size();
        for (int i = 0; i < size; i++) {
            UserBean itemData = itemDatas.get(i);
            if (itemData.uid == event.user.uid) {
                itemData.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> itemDatas = mUsersRecyclerAdapter.getData();
        int size = itemDatas.size();
        for (int i = 0; i < size; i++) {
            UserBean itemData = itemDatas.get(i);
            if (itemData.uid == event.user.uid) {
                itemData.updateUserNote(event.user);
                break;
            }
        }
    }

    /**
     * The most recent search request. Every new page request and the clear action cancel it first,
     * so at most one search is pending.
     */
    private Controller mLastController;

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The full loading view is shown only for the first page; next-page loads show the
            // list footer instead.
            if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                mSearchUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean itemData) {
            // Cached users replace the list only on a first-page load. Load-more is then switched
            // off and the footer refreshed, so no next page starts from cached results until
            // onNext turns it back on.
            if (null != itemData) {
                if (null != itemData.users) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(itemData.users);
                    }
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, final UserListBean itemData) {
            // On a first-page load the list is replaced; on a later page the users are appended.
            if (null != itemData) {
                if (itemData.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(itemData.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(itemData.users);
                    }
                }

                // Load-more stays on while the last page was non-empty and fewer users are shown
                // than the reported total. With a total of 12 and a page of 5, the first page
                // gives 5 < 12, so it stays on; once 12 are shown, 12 < 12 fails and it turns off.
                if (null != itemData.users && !(itemData.users.isEmpty())
                        && mUsersRecyclerAdapter.getDataCount() < itemData.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

                    //数据少于设定的PageSize值，尝试加载下一页数据
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        //加载下一页
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    // Reached on an empty or null page or when all users are shown. Load-more is
                    // turned off, and the footer is refreshed only if the state actually changes.
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Nothing is done once the activity is gone; otherwise a search that left the list
            // empty shows the no-data message.
            if (getActivity() == null) {
                return;
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With nothing on screen, the error replaces the list area; with results already
            // shown, a toast reports it and the results stay visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };


    /**
     * Builds each row from SearchUserItem, and the row's tap behaviour follows mClickItemAction.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> dataList) {
            super(dataList);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewType) {
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean user, int position) {
                    // Each of the three click actions is handled here; any other value does
                    // nothing beyond the base handling.
                    super.onClickItem(user, position);
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), user);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHOICE) {
                        Intent intent = new Intent();
                        // The caller of launchForResult reads the chosen user from the "user"
                        // extra.
                        intent.putExtra("user", user);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public String getKeyword() {
                    // Gives every row the keyword of the latest search, not the one that was
                    // current when the row was created.
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean user) {
                    // Tapping the avatar always opens the user's space, whatever mClickItemAction
                    // is set to.
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            //存在数据，并且允许加载更多，并且已经在请求更多数据了
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The load-more footer is bound to this screen's RecyclerView.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
