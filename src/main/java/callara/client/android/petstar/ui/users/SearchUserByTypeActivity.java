/*
 * Searches users by keyword within one category chosen by the caller, and shows the results in a
 * paged list. When the search box fires onSearch, the keyword is stored and the PageDataLoader is
 * asked for the first page. Both loader callbacks cancel the previous request before they start a
 * new keyword search, so only the latest controller stays live. Replies go through one shared
 * listener, which fills the adapter and turns load-more on or off. Event-bus handlers, registered
 * after creation and dropped on release, update the follow state or note of a listed user in
 * place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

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

public class SearchUserByTypeActivity extends PetstarActivity {
    /**
     * Intent extra keys that carry the search category and the click action from launch into
     * onSafeCreate.
     */
    private static final String SEARCH_TYPE = "type";
    private static final String CLICK_ITEM_ACTION = "click_action";

    /**
     * Values for the click-action extra, compared in the row item's onClickItem.
     */
    public static final int CLICK_ITEM_ACTION_CHAT = 1;//跳转到消息详情
    public static final int CLICK_ITEM_ACTION_SPACE = 2;//跳转到个人空间


    /**
     * A null activity is ignored. The type is passed unchanged into every keyword search as mType.
     */
    public static void launch(Activity activity,int type, int clickAction) {
        if (activity == null) return;
        Intent intent = new Intent(activity, SearchUserByTypeActivity.class).putExtra(SEARCH_TYPE, type);
        intent.putExtra(CLICK_ITEM_ACTION, clickAction);
        activity.startActivity(intent);
    }

    private int mType;
    private int mClickItemAction;

    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private SearchEditView mSearchEditView;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;

    /**
     * The request now in flight. Each load cancels it before starting a new one, so a late reply
     * for an older keyword or page is not delivered into the current list.
     */
    private Controller mLastController;

    /**
     * Starts empty rather than null because the footer appends it and reads its length. search()
     * replaces it.
     */
    private String mKeyWord = "";

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // If the extras are missing, the type falls back to 0 and a row click falls back to
        // opening the user's space.
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);

        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onAfterTextChanged(String text) {

            }

            @Override
            public void onSearch(String key) {
                search(key);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Clears the rows but keeps mKeyWord, which the footer and the next page request
                // still read.
                mUsersRecyclerAdapter.clearDatas();
            }
        });
        // The last argument is fixed when the activity is created: 5 when Wi-Fi is connected, 2
        // otherwise.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean checkUpdate, long lastCacheTime, int pageIndex, int pageSize) {
                // Cancelling before reassigning keeps at most one search request alive, whether it
                // is for a first page or a next page.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageIndex, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long lastCacheTime, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageIndex, pageSize, listener);
                registController(mLastController);
            }
        };
        // The listener field is set when the activity is constructed, so it already exists here,
        // before any load starts.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        // The adapter starts with no list; the first successful reply supplies one through
        // setData.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering here lets the @Subscribe handlers below patch rows in place. onSafeRelease
        // unregisters, so events stop after release.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // The null check covers a release that happens before onSafeCreate built the loader.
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

    /**
     * Order matters. The keyword is stored before updateHeaderAndFooter so the rebuilt footer and
     * the loader callbacks both see the new text. Only then is the first page requested.
     */
    private void search(String key) {
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mKeyWord = key;
        mUsersRecyclerAdapter.updateHeaderAndFooter();
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * While results are shown, back cancels the search through the search view instead of leaving.
     * A later back with an empty list closes the screen. The title bar's back arrow also comes
     * here.
     */
    @Override
    public void onBackPressed() {
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Finds the first listed user whose uid matches, flips its follow flag on the shared bean, and
     * rebinds only that row. If the user is not in the list, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int hit = userBeanList.size();
        for (int i = 0; i < hit; i++) {
            UserBean user = userBeanList.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int hit = userBeanList.size();
        for (int i = 0; i < hit; i++) {
            UserBean user = userBeanList.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Same lookup as the follow handlers, but it copies the note from the event's user into the
     * listed bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> userBeanList = mUsersRecyclerAdapter.getData();
        int hit = userBeanList.size();
        for (int i = 0; i < hit; i++) {
            UserBean user = userBeanList.get(i);
            if (user.uid == event.user.uid) {
                user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            // A row click opens the user's space or a chat, depending on mClickItemAction; any
            // other value does nothing beyond super. Tapping the icon always opens the space.
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean user, int position) {
                    super.onClickItem(user, position);
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(),user);
                    }
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean user) {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return !mSearchEditView.isEditTextEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer type is chosen when the footer is created, which is why the listener
            // calls updateHeaderAndFooter after each load-more change. When load-more is on and
            // there are rows, the footer is a load-more footer. Otherwise it is a link that offers
            // the keyword to the general user search.
            if (mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0) {
                return new LoadMoreFootItem(getActivity(), mRecyclerView);
            }
            return new AdapterFootItem(getActivity(), mRecyclerView) {
                private TextView footTextView;

                @Override
                public int getLayoutResId()
                {
                    return R.layout.search_user_list_item_foot;
                }

                @Override
                public void onBindViews(View root)
                {
                    footTextView = (TextView)root.findViewById(R.id.search_in_dravidor);
                }

                @Override
                public void onUpdateViews() {
                    // Colours only the keyword part of the footer text. For example, with a
                    // 4-character prefix and keyword "cat", the span covers characters 4 to 7,
                    // exclusive of the end.
                    String text = PetStringUtil.getString(R.string.pet_text_343);
                    SpannableString spannableString = new SpannableString(text + mKeyWord);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#507daf"));
                    spannableString.setSpan(foregroundColorSpan, text.length(), text.length() + mKeyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    footTextView.setText(spannableString);
                }


                @Override
                public void onSetViews()
                {
                    root.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Hands the current keyword and click action on to SearchUserActivity.
                            SearchUserActivity.launch(getActivity(),mKeyWord,mClickItemAction);
                        }
                    });
                }
            };
        }
    }

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The full-screen loading view appears only when the list is empty, so paging never
            // covers rows that are already shown.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean body) {
            if (body != null) {
                if (body.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(body.users);
                    }
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean body) {
            if (body != null) {
                if (body.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(body.users);
                    } else {
                        List<UserBean> moreUsers = body.users;
                        mUsersRecyclerAdapter.addDatas(moreUsers);
                    }
                }
                if (body.users != null && !body.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < body.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else if(mSearchUsersPageDataLoader.isLoadMoreEnabled()){
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The null check skips the view update when the reply arrives after the activity is
            // gone.
            if (getActivity() == null)
                return;
            mLoadingView.setLoading(false);
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With no rows, the failure goes to the loader's fail state. With rows, a toast shows
            // it and the list is kept.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };

}
