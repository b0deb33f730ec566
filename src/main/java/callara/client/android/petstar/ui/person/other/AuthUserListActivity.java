/*
 * Shows a paged, pull-to-refresh list of users from UserController.getAuthUserList and lets the
 * viewer follow or unfollow each one. A PageDataLoader drives paging: its first-page and next-page
 * hooks send the request, and the Listener from getListener turns each response into adapter rows
 * and decides whether more pages exist. The Epoxy adapter holds the user rows plus a loading model
 * and a load-more footer. Follow, unfollow and note events from the common event bus update the
 * matching row in place; the bus is joined in onPostCreate and left in onSafeRelease.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.model.AuthUserListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 官方推荐大咖名录
 */

public class AuthUserListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    /**
     * Created in initView. onPostCreate and the refresh and retry callbacks all assume it is
     * already set.
     */
    private PageDataLoader<UserInfoListBean> mPageDataLoader;
    private AuthUserListAdapter mAuthUserListAdapter;

    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AuthUserListActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_user_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onSafeCreate has built the adapter, which the event handlers read. The
        // first load passes true to ask for the mask view, unlike a pull refresh.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // The null check covers a release that happens before initView has created the loader.
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the single-row redraws from notifyModel happen without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        // Adapter
        mAuthUserListAdapter = new AuthUserListAdapter();
        mRecyclerView.setAdapter(mAuthUserListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads page one and passes false, so no mask view is requested.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // The third argument is the page size that getPageSize returns later. The fourth is 5 when
        // Wi-Fi is connected and 2 otherwise.
        mPageDataLoader = new PageDataLoader<UserInfoListBean>(mRecyclerView, true,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // The first-page and next-page hooks share this field, so each new list request
            // cancels the one before it. A refresh cancels a pending next page, and the reverse
            // also holds.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<UserInfoListBean> listener, boolean showMaskView,
                                               long qid, int start, int limit) {
                cancelController(mLastGetListController);
                mLastGetListController = UserController.getInstance().getAuthUserList(getLoginAccount(),
                        showMaskView, start, limit, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserInfoListBean> listener, long qid,
                                              int start, int limit) {
                cancelController(mLastGetListController);
                // Next-page loads always pass false, so they never show the mask view.
                mLastGetListController = UserController.getInstance().getAuthUserList(getLoginAccount(),
                        false, start, limit, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Results reach the listener from getListener through the loader, which acts as their
        // delegate.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<UserInfoListBean> getListener() {
        return new Listener<UserInfoListBean>() {

            @Override
            public void onCacheComplete(Controller controller, UserInfoListBean dataModel) {
                // A response can arrive after the screen is gone; when getActivity is null, the
                // data is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (dataModel != null) {
                    // Cached rows replace the list (clear is true), so a later first-page network
                    // result replaces them again.
                    mAuthUserListAdapter.addUserModels(dataModel.users, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache to show, the adapter is put into its loading state while the
                // network request runs.
                mAuthUserListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserInfoListBean dataModel) {
                if (getActivity() == null) {
                    return;
                }
                if (dataModel != null) {
                    if (null != dataModel.users) {
                        // Rows from the first page replace the list; rows from later pages are
                        // appended.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mAuthUserListAdapter.addUserModels(dataModel.users, true);
                        } else {
                            mAuthUserListAdapter.addUserModels(dataModel.users, false);
                        }
                    }
                    // Paging stops when a page is missing or empty, or when the row count has
                    // reached the total the server reports. Example: count 45 with a page size of
                    // 20 gives 20, then 40, then 45 rows; 45 >= 45, so load-more is turned off and
                    // setupLoadEnd is called.
                    if (null == dataModel.users || dataModel.users.isEmpty()
                            || (mAuthUserListAdapter.getItemModelsCount() >= dataModel.count)) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        // If there are no rows at all, the empty state with the no-data text is
                        // shown in place of the end marker.
                        if (!mAuthUserListAdapter.hasItemModel()) {
                            mAuthUserListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mAuthUserListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mAuthUserListAdapter.setupLoadHasMore();
                        // When page one is shorter than the page size but the total says more
                        // exist, the next page is fetched at once without waiting for a scroll.
                        // Example: page size 20, a first page of 12 rows and a count of 30; 12 <
                        // 20, so loadNextPageData runs.
                        if (mPageDataLoader.isLoadFirstData() && mAuthUserListAdapter.getItemModelsCount()
                                < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // With an empty list the error becomes the list's failure state, which can be
                // tapped to retry. If rows are already shown, only a toast appears, so the rows
                // stay in place.
                if (!mAuthUserListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mAuthUserListAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        // When the error has no detail, the failure state falls back to the
                        // no-data text.
                        mAuthUserListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_users_auth_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Records the same statistics id that the row actions use, here with no second value.
        UmengStatistics.addStatisticEvent(40101007);
    }

    /**
     * The LoadingModel covers the loading, empty and failure states, and the LoadMoreModel is the
     * paging footer. Tapping the empty or failure item reloads the first page with the mask view.
     */
    private class AuthUserListAdapter extends YCEpoxyAdapter {
        public AuthUserListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * Builds one AuthUserListModel for each user. When clear is true the rows are replaced;
         * otherwise they are appended. Null or empty input returns before touching the adapter, so
         * an empty page never wipes rows that are already shown.
         */
        private void addUserModels(Collection<UserInfoBean> userBeans, boolean clear) {
            if (userBeans == null || userBeans.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (final UserInfoBean userInfoBean : userBeans) {
                AuthUserListModel model = new AuthUserListModel(userInfoBean) {
                    // Each row has its own field, so a new follow or unfollow tap cancels only
                    // that row's earlier request, and only the latest toggle stays in flight.
                    Controller mLastAttentionController;

                    @Override
                    public void onClickAttention(UserBean userBean) {
                        // The flag is set before the request is sent, so the row shows the new
                        // state at once; the error callback only shows a toast.
                        userBean.setAttention(true);
                        cancelController(mLastAttentionController);
                        mLastAttentionController = UserController.getInstance().addFriend(getLoginAccount(), userBean, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                        registController(mLastAttentionController);

                        // The second value tells the row actions apart: 3 for follow, 4 for
                        // unfollow, 2 for opening a user.
                        UmengStatistics.addStatisticEvent(40101007, 3L);
                    }

                    @Override
                    public void onClickUnAttention(UserBean userBean) {
                        userBean.setAttention(false);
                        cancelController(mLastAttentionController);
                        mLastAttentionController = UserController.getInstance().delFriend(getLoginAccount(), userBean, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                        registController(mLastAttentionController);

                        UmengStatistics.addStatisticEvent(40101007, 4L);
                    }
                };
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // The user space is opened only when the row has a user object to pass
                        // along with its uid.
                        if (userInfoBean != null && userInfoBean.user != null) {
                            UserSpaceActivity.launch(getActivity(), userInfoBean.user.uid, userInfoBean.user);
                            UmengStatistics.addStatisticEvent(40101007, 2L);
                        }
                    }
                });
                models.add(model);
            }
            if (clear) {
                replaceItemModels(models);
            } else {
                addItemModels(models);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Scans the rows for the user whose uid matches the event, sets the flag and redraws only
        // that row. The loop stops at the first match, so any later row with the same uid is left
        // unchanged.
        List<EpoxyModel<?>> models = mAuthUserListAdapter.getItemModels();
        for (int i = 0, size = models.size(); i < size; i++) {
            EpoxyModel<?> model = models.get(i);
            if (model instanceof AuthUserListModel) {
                // The instanceof check skips any model that is not a user row.
                if (event.user.uid == ((AuthUserListModel) model).model.user.uid) {
                    ((AuthUserListModel) model).model.user.setAttention(true);
                    mAuthUserListAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Does the same as the follow handler but clears the attention flag on the first row whose
        // uid matches.
        List<EpoxyModel<?>> models = mAuthUserListAdapter.getItemModels();
        for (int i = 0, size = models.size(); i < size; i++) {
            EpoxyModel<?> model = models.get(i);

            if (event.user.uid == ((AuthUserListModel) model).model.user.uid) {
                ((AuthUserListModel) model).model.user.setAttention(false);
                mAuthUserListAdapter.notifyModel(model);
                break;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Copies the note from the event's user into the first row whose uid matches, then redraws
        // that row.
        List<EpoxyModel<?>> models = mAuthUserListAdapter.getItemModels();
        for (int i = 0, size = models.size(); i < size; i++) {
            EpoxyModel<?> model = models.get(i);

            if (event.user.uid == ((AuthUserListModel) model).model.user.uid) {
                ((AuthUserListModel) model).model.user.updateUserNote(event.user);
                mAuthUserListAdapter.notifyModel(model);
                break;
            }

        }
    }

}
