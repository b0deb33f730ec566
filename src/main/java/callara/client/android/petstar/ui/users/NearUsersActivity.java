/*
 * Shows a paged list of nearby users and reloads it when the device location arrives. The
 * PageDataLoader decides when to fetch a page. Its two hooks send the request to
 * ServicesController.getNearUsers, and the result comes back through the listener from
 * getGetNearUserListsListener. That listener fills NearUsersAdapter and turns the load-more footer
 * on or off. mLastController holds the latest request, and each new request first cancels the one
 * stored there. onSafeCreate must build the loader and adapter before onSafePostCreate calls
 * initData, because initData uses the loader directly.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adapteritem.NearUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NearUsersActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;

    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;
    private NearUsersAdapter mUsersRecyclerAdapter;
    /**
     * Controller of the most recent near-users request. It is replaced on every page load and
     * cancelled before each replacement and again in onSafeRelease.
     */
    private Controller mLastController;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NearUsersActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_near_users);

        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads the first page from the network, never from the cache.
                initData(false);
            }
        });
        // Pages hold 20 rows. The last argument is 5 when Wi-Fi is connected at creation time and
        // 2 otherwise, and it is not rechecked if the network changes later.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> delegateLoadListener, boolean fromCache, long requestId, int requestPageIndex, int requestCountPerPage) {
                // Cancelling first means a response from an older request cannot reach the
                // listener after a newer page request has started.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), fromCache, requestPageIndex, requestCountPerPage, delegateLoadListener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> delegateLoadListener, long requestId, int requestPageIndex, int requestCountPerPage) {
                cancelController(mLastController);
                // Only the first page may come from the cache, so later pages always pass false.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false, requestPageIndex, requestCountPerPage, delegateLoadListener);
                registController(mLastController);
            }
        };
        // The loader drives the refresh spinner, the loading view and the shared listener itself,
        // so these must be set before the first load.
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());
        // The adapter starts with no data, and the listener fills it.
        mUsersRecyclerAdapter = new NearUsersAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The cached list shows at once. The location request that follows leads to
        // onGetClientLocation, which replaces that list with fresh network data.
        initData(true);
        getLocationModule().getClientLocation(true, false, false);
    }

    @Override
    public void onGetClientLocation(ClientLatLng latLng, boolean force) {
        // A new location makes the server's neighbour list stale, so the first page is fetched
        // again. The listener then replaces the rows through setData instead of appending them.
        initData(false);
    }

    @Override
    public void onGetClientLocationError(ClientException clientException) {
        // A denied location permission gets an explanatory dialog, and any other location failure
        // gets a short toast.
        if (clientException instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_995),
                        PetStringUtil.getString(R.string.pet_text_195),
                        PetStringUtil.getString(R.string.pet_text_802),
                        false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // If no activity can handle the GPS-settings intent, the dialog is
                                // closed and a long toast is shown instead.
                                Intent intent = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                    startActivity(intent);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254),
                                            Toast.LENGTH_LONG);
                                }
                            }
                        }, null);
            }
        }, 500);
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is turned on, location is requested again, and its result arrives in
        // onGetClientLocation, which reloads the list.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops any request still in flight. The loader is checked for null because it is only
        // assigned near the end of onSafeCreate.
        cancelController(mLastController);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Only the first load after creation passes true. Refresh and location updates pass false.
     */
    private void initData(boolean fromCache) {
        mUsersPageDataLoader.loadFirstPageData(fromCache);
    }

    //获取附近好友
    private Listener<NearUserListBean> getGetNearUserListsListener() {
        // The same listener serves every page. isLoadFirstData tells a first page, which replaces
        // the rows, from a later page, which is appended.
        return new Listener<NearUserListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // An empty or null page leaves the adapter unchanged and does not change the
                // load-more state here.
                if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.nearUsers);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                if (result != null) {
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                        if (mUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.nearUsers);
                        } else {
                            mUsersRecyclerAdapter.addDatas(result.nearUsers);
                        }
                    }
                    // Load-more stays on only while the latest page had rows and fewer rows are
                    // shown than the server's count. For example, with count 45, pages of 20 and
                    // 20 keep it on. The third page of 5 brings the total to 45, which is not
                    // below 45, so it turns off.
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()
                            && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(true);
                            // Refreshes the adapter's header and footer so the new load-more state
                            // is applied.
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A short first page that is still below the total triggers an immediate
                        // next-page fetch. For example, 12 rows with count 30 gives 12 < 20, so
                        // page two is requested without the user scrolling.
                        if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data message appears only if the list is still empty after the whole load
                // finishes.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(
                            PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // With nothing shown, the failure replaces the list area. Otherwise a toast
                // reports it and the rows already loaded are kept.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUILoadFail(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_416));
        // The back arrow closes the screen.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * Adapter of nearby users. Its footer depends on the loader's state, so it is declared as an
     * inner class and can read mUsersPageDataLoader.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int type) {
            // A tap on a pet opens that pet's space, a tap on "more pets" opens the owner's pet
            // list, and a tap on the row opens the user's space.
            return new NearUserItem() {
                @Override
                public void onClickPet(NearUserBean nearUserBean, PetBean petBean) {
                    PetSpaceActivity.launch(getActivity(),
                            petBean.id, nearUserBean.uid, nearUserBean);
                }

                @Override
                public void onClickMorePet(NearUserBean nearUserBean) {
                    OtherPetListActivity.launch(getActivity(), nearUserBean.uid, nearUserBean.getDisplayName());
                }

                @Override
                public void onClickItem(NearUserBean nearUserBean, int position) {
                    UserSpaceActivity.launch(NearUsersActivity.this, nearUserBean.uid, nearUserBean);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one row is shown and a load
            // is in progress. It is therefore hidden on an empty list and between fetches.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is given the RecyclerView it is shown in.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

}
