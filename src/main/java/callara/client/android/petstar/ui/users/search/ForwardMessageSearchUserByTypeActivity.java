/*
 * Lets the user search for users of one type by keyword, shows the results a page at a time, and
 * hands the tapped user to UserSelectUtil, which returns it to the caller. A search typed in
 * SearchEditView goes through search(), which stores mKeyWord and asks the page loader for the
 * first page. The loader's callbacks call UserController with that keyword and mType, and
 * mGetUserByUserNameBeanListener writes each reply into the adapter and turns paging on or off.
 * mLastController holds the only registered request, and event-bus subscriptions keep visible rows
 * in step with follow and note changes.
 */
package callara.client.android.petstar.ui.users.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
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

public class ForwardMessageSearchUserByTypeActivity extends PetstarActivity {

    /**
     * Intent key for the type; UserSelectUtil.startActivityForChoiceUserInType and
     * ForwardMessageUsersListActivity use the same literal "type".
     */
    private static final String SEARCH_TYPE = "type";

    private SearchEditView mSearchEditView;
    private RecyclerView mRecyclerView;

    /**
     * Read when each request is built and by every row through getKeyword, so it must be set
     * before a load starts.
     */
    private String mKeyWord = "";
    private int mType;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    /**
     * The request last sent; each new request, and clearing the search box, cancels it before
     * anything replaces it.
     */
    private Controller mLastController;


    /**
     * Returns without launching when the fragment is not attached. The message id and preview
     * travel as extras, so handleUserSelect asks for confirmation before it finishes with the
     * chosen user.
     */
    public static void launchForResult(Fragment fragment, int requestCode, int type, long messageModelId, String messagePreview) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ForwardMessageSearchUserByTypeActivity.class)
                .putExtra(SEARCH_TYPE, type)
                .putExtra(UserSelectUtil.KEY_MESSAGE_MODE_ID, messageModelId)
                .putExtra(UserSelectUtil.KEY_MESSAGE_PREVIEW, messagePreview)
                , requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // Falls back to 0 when the caller supplied no type.
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);

        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the single-row updateItem calls from the event handlers redraw at
        // once, with no change animation.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String text) {
                search(text);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Cancelling first keeps a search that is still running from refilling the list
                // after it has been emptied.
                cancelController(mLastController);
                mUsersRecyclerAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String keyword) {
            }
        });

        // The first and the following pages run the same keyword search; only the page and
        // pageSize values supplied by the loader differ. The last constructor argument is 5 on
        // Wi-Fi and 2 otherwise.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean isRefresh, long currentId, int page, int pageSize) {
                cancelController(mLastController);
                // mKeyWord and mType are read here at call time, so a new keyword takes effect
                // from the next first-page load.
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, page, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long currentId, int page, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, page, pageSize, listener);
                registController(mLastController);
            }
        };
        mSearchUsersPageDataLoader.setDepositLoadingView(loadingView);
        // Replies from the controller reach the adapter through this delegate listener.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter is created after the loader because hasFootView queries the loader. It
        // starts with no list.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Closes the soft keyboard in case it is still open when the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(),mSearchEditView);
        if (mSearchUsersPageDataLoader != null) {
            mSearchUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, at destroy, while the loader was already released in
        // onSafeRelease.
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

    /**
     * Hides the keyboard, stores the new keyword that the loader callbacks read, then restarts
     * from the first page.
     */
    private void search(String keyword) {
        KeyBoardUtils.hideSoftInput(getActivity(),mSearchEditView);
        mKeyWord = keyword;
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Back only leaves the screen when the list is empty. With results showing, it cancels the
     * search field instead. The title-bar back button also comes through here.
     */
    @Override
    public void onBackPressed() {
        if(mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        }else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Turns search replies into adapter contents, paging state and loading, empty or failure
     * views.
     */
    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>(){

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The full loading view is shown only for a first-page load. Later pages rely on the
            // footer row instead.
            if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                mSearchUsersPageDataLoader.setUILoading();
            }
        }

        // A cached reply fills the list only during a first-page load. Load-more is switched off
        // until a network reply in onNext decides whether more pages exist.
        @Override
        public void onCacheComplete(Controller controller, UserListBean userListBean) {
            if (userListBean != null) {
                if ((userListBean.users != null) && (mSearchUsersPageDataLoader.isLoadFirstData())) {
                    mUsersRecyclerAdapter.setData(userListBean.users);
                }

                if(mSearchUsersPageDataLoader.isLoadMoreEnabled()){
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }


            }

        }

        @Override
        public void onNext(Controller controller, UserListBean userListBean) {
            if (userListBean != null) {
                if (userListBean.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userListBean.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(userListBean.users);
                    }
                }

                // Paging stays on only while the last page had rows and fewer rows are loaded than
                // the reported total. With a count of 45, it stays on after 20 and 40 rows and
                // turns off once all 45 are loaded.
                if(userListBean.users != null && !userListBean.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < userListBean.count){
                    if(!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();

                    }

                    // If the first page came back short of the page size while the total says more
                    // exist, the next page is fetched at once. With a page size of 20, a first
                    // page of 12 rows and a count of 30, loadNextPageData runs.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && (mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize())) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                }else{
                    if(mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skips UI updates when the activity is already gone.
            if (getActivity() == null) {
                return;
            }

            // Shows the no-result text only when nothing at all was loaded.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // On an empty list the failure replaces the whole view. Otherwise a toast keeps the
            // rows already shown.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    /**
     * Marks the first row whose uid matches as followed and redraws only that row. The loop stops
     * at the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent userAttentionEvent) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int count = userBeanList.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = userBeanList.get(i);
            if (userBean.uid == userAttentionEvent.user.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Same match on uid as the follow handler, but clears the attention flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent unAttentionEvent) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int count = userBeanList.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = userBeanList.get(i);
            if (userBean.uid == unAttentionEvent.user.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Copies the new note from the event's user into the matching row, then redraws that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent userNoteEvent) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int count = userBeanList.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = userBeanList.get(i);
            if (userBean.uid == userNoteEvent.user.uid) {
                userBean.updateUserNote(userNoteEvent.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Builds result rows and shows a load-more footer while further pages are loading.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> userBeen) {
            super(userBeen);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewTyp) {
            // Both a row click and an icon click select the user. The row highlights the current
            // keyword.
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean userBean, int position) {
                    super.onClickItem(userBean, position);
                    clickItem(userBean);
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean data) {
                    clickItem(data);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only when load-more is on, the list already has rows and a
            // request is in progress.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Passes the user on to handleUserSelect. That may ask for confirmation, then finishes
         * this activity with the user as its result.
         */
        private void clickItem(UserBean userBean) {
            UserSelectUtil.handleUserSelect(getActivity(),getDialogModule(),userBean);
        }
    }

}
