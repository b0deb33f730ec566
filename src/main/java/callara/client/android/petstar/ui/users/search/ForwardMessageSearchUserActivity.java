/*
 * Lets the signed-in user search other users by keyword and pick one from a paged result list.
 * Submitting a query calls search, which stores the keyword and asks the page loader for the first
 * page. The loader's overridden callbacks send a keyword search through the user controller,
 * always cancelling the request still held in mLastController. Replies go to a shared listener
 * that fills or extends the adapter, turns load-more on or off against the server's total count,
 * and shows empty or failure states. Tapping a row or its icon passes that user to UserSelectUtil.
 */
package callara.client.android.petstar.ui.users.search;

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
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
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

public class ForwardMessageSearchUserActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private SearchEditView mSearchEditView;
    private String mKeyWord = "";

    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private Controller mLastController;

    /**
     * Does nothing when activity is null; otherwise starts this screen for a result, passing the
     * model id and preview under the keys messageModelId and messagePreview.
     */
    public static void launchForResult(Activity activity, int requestCode, long modelId, String mesgPreview) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ForwardMessageSearchUserActivity.class);
        intent.putExtra("messageModelId", modelId);
        intent.putExtra("messagePreview", mesgPreview);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);

        // Null when no keyWord extra was sent; onSafePostCreate checks it with TextUtils.isEmpty
        // before running an initial search.
        mKeyWord = getIntent().getStringExtra("keyWord");

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows are replaced without animation when setData swaps the whole
        // list.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String key) {
                search(key);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onAfterTextChanged(String s) {
            }

            @Override
            public void onClearDatas() {
                // Cancels the last search request before emptying the list, so a reply to the old
                // keyword should not refill the cleared list.
                cancelController(mLastController);
                mUsersRecyclerAdapter.clearDatas();
            }
        });

        // The last argument depends on the network: 5 on Wi-Fi, otherwise 2.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext())? 5: 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean cacheOnly, long beanId, int pageNo, int pageSize) {
                // Both overrides do the same thing: cancel the previous request, store the new one
                // in mLastController and register it. mKeyWord is read when the call is made, so
                // search must update it before asking for a page.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long beanId, int pageNo, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNo, pageSize, listener));
            }
        };
        mSearchUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The delegate listener receives this loader's responses and decides how the adapter and
        // the loading views change.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter starts with no data list; rows come only from the listener's setData and
        // addDatas calls.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // An initial search runs only when a non-empty keyword arrived in the intent.
        if (!TextUtils.isEmpty(mKeyWord)) {
            mSearchEditView.search(mKeyWord);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Hides the keyboard and releases the loader; the null check covers a release before
        // onSafeCreate finished.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mSearchUsersPageDataLoader != null) {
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

    private void search(String key) {
        // Order matters: mKeyWord is set before loadFirstPageData, because the loader callbacks
        // read it to build the request.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mKeyWord = key;
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    @Override
    public void onBackPressed() {
        // When results are listed, back clears the search through the search view instead of
        // leaving; only an empty list lets the activity close. The title bar's back button also
        // comes here.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The loading view is shown only for first-page loads; later pages rely on the footer
            // item instead.
            if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                mSearchUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean response) {
            if (response != null) {
                if (response.users != null) {
                    // Cached users replace the list only on a first-page load; cached data never
                    // gets appended.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(response.users);
                    }
                }

                // After cached data arrives, load-more is switched off and the footer refreshed.
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean response) {
            if (response != null) {
                if (response.users != null) {
                    // A first-page reply replaces the list; any later page is appended.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(response.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(response.users);
                    }
                }

                // Load-more stays on only while this reply had users and the list is still shorter
                // than response.count. Example with count 45: after 20 rows it stays on, after 40
                // it stays on, and when a third page of 5 brings the list to 45 it turns off. An
                // empty page also turns it off, even if count was never reached.
                if (response.users != null && !response.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < response.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

                    // If the first page gave fewer rows than the page size but the server reports
                    // more, the next page is fetched at once. Example: 12 rows, count 30, page
                    // size 20 loads page two without scrolling.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Returns early when the activity is already gone, leaving the views untouched.
            if (getActivity() == null) {
                return;
            }

            // The no-data message appears only when the request ends with nothing listed.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With no rows, the failure replaces the list area; with rows already shown, a toast
            // reports it so the existing results stay visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }

    };

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            // Each item reads mKeyWord through getKeyword at call time, so it always sees the
            // latest search term.
            return new SearchUserItem() {

                @Override
                public void onClickItem(UserBean t, int position) {
                    // A row click runs the base item's handler first, then the same selection path
                    // as an icon tap.
                    super.onClickItem(t, position);
                    clickItem(t);
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean t) {
                    clickItem(t);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row is listed, and the
            // loader is loading.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        private void clickItem(UserBean t) {
            // Selection is handed to UserSelectUtil together with this screen's dialog module.
            UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), t);
        }
    }
}
