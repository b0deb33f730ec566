/*
 * Shows a paged, pull-to-refresh list of nearby walk records and keeps it in sync with walk
 * events. On post-create and on pull-to-refresh, the fragment asks the host activity's location
 * module for a position. initData starts the first-page load through a PageDataLoader, whose
 * overridden callbacks send WalkPetController requests. Results come back through the delegate
 * Listener, which fills the adapter and switches load-more on or off. Event-bus subscriptions
 * insert finished walks and remove deleted ones; registration happens in onSafePostCreate and is
 * undone in onSafeRelease.
 */
package callara.client.android.petstar.ui.walk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.events.WalkPetFinishEvent;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.walk.adapteritem.WalkNearListItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNearListFragment extends PetstarFragment {

    /**
     * Holds the WalkBean rows; it is created in initView with a null list, and the listener and
     * event handlers later fill it.
     */
    private MyRecyclerAdapter mRecyclerAdapter;
    private PageDataLoader<GetWalkListBean> mPageDataLoader;
    private RecyclerView mRecyclerView;
    /**
     * The single request in flight; each page load cancels it before storing its replacement, and
     * onSafeRelease cancels whatever is left.
     */
    private Controller mLastController;

    public static WalkNearListFragment newInstance() {
        WalkNearListFragment walkListFragment = new WalkNearListFragment();
        return walkListFragment;
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_nearlist, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        // The cast requires the host to be a WalkNearListActivity, or it throws
        // ClassCastException. The loader exists here only because initView has run, and
        // setUILoading shows the loading state before any data arrives.
        super.onSafePostCreate();
        ((WalkNearListActivity)getActivity()).getLocationModule().getClientLocation(true,false,false,true);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (mPageDataLoader != null) {
            mPageDataLoader.setUILoading();
        }
    }

    /**
     * Does nothing if initView has not yet created the loader; whether the adapter is empty is
     * passed to the loader as its first-load flag.
     */
    public void initData() {
        if (mPageDataLoader != null) {
            mPageDataLoader.loadFirstPageData(mRecyclerAdapter.isDataEmpty());
        }
    }

    private void initView(View rootView) {
        LoadingView loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Without an item animator, rows inserted or removed by paging and events change in place,
        // with no animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        // A pull asks for a new location rather than calling the loader directly; only its last
        // argument differs from the call in onSafePostCreate.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WalkNearListActivity)getActivity()).getLocationModule().getClientLocation(true,false,false,false);
            }
        });
        // Page size is 20. The last argument depends on the network: 5 on Wi-Fi, 2 otherwise, read
        // once when the view is created.
        mPageDataLoader = new PageDataLoader<GetWalkListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetWalkListBean> listener, boolean refresh, long timeStamp, int offset, int limit) {
                // The assignment inside the call stores the new controller so the next load or
                // release can cancel it; the refresh flag from the loader is passed through
                // unchanged.
                cancelController(mLastController);
                registController(mLastController = WalkPetController.getInstance().getWalkNearList(getLoginAccount(), refresh,2,offset,limit,listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetWalkListBean> listener, long timeStamp, int offset, int limit) {
                cancelController(mLastController);
                // Follow-up pages always pass false for refresh and reuse the same
                // cancel-then-register order, so only one request is ever outstanding.
                registController(mLastController = WalkPetController.getInstance().getWalkNearList(getLoginAccount(), false,2, offset, limit, listener));
            }
        };
        // The loader drives the pull-to-refresh view and the loading view itself, and forwards
        // request results to the listener built below.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());
        mRecyclerAdapter = new MyRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * A single listener serves both first and next pages; it tells them apart with
     * isLoadFirstData.
     */
    private Listener<GetWalkListBean> getListener() {
        Listener<GetWalkListBean> listener = new Listener<GetWalkListBean>() {

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // A detached fragment has no activity, so results arriving late are dropped
                // instead of touching the UI.
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the failure replaces the list with a fail state; with
                // rows already shown, the list is kept and only a toast appears.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(clientException.getDetail());
                }else{
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetWalkListBean currentDataModel) {
                if (getActivity() == null) {
                    return;
                }
                if (currentDataModel.walkList != null && !currentDataModel.walkList.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.setData(currentDataModel.walkList);
                    } else {
                        mRecyclerAdapter.addDatas(currentDataModel.walkList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetWalkListBean currentDataModel) {
                if (getActivity() == null) {
                    return;
                }
                if (currentDataModel != null) {
                    if (currentDataModel.walkList != null && !currentDataModel.walkList.isEmpty()) {
                        if (mPageDataLoader.isLoadFirstData()) {
                            mRecyclerAdapter.setData(currentDataModel.walkList);
                        } else {
                            mRecyclerAdapter.addDatas(currentDataModel.walkList);
                        }
                    }

                    // More pages are offered while the last page was non-empty and fewer rows are
                    // held than the server's count. Example: count 45, 20 rows enables load-more;
                    // at 45 rows, 45 < 45 is false and load-more is turned off.
                    if (currentDataModel.walkList != null && !currentDataModel.walkList.isEmpty() && mRecyclerAdapter.getDataCount() < currentDataModel.count) {
                        if (!mPageDataLoader.isLoadMoreEnabled()) {
                            mPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled, so the adapter must
                            // recompute header and footer after each toggle.
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // Fill the first screen if the first page came back short
                        if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                            // Example: count 45 and a first page of 12 rows; 12 < 20, so the
                            // second page is requested at once.
                            mPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Reached on an empty page or when everything has been loaded.
                        if (mPageDataLoader.isLoadMoreEnabled()) {
                            mPageDataLoader.setLoadMoreEnabled(false);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after the base completion; only a list that is still empty switches to the
                // no-data message.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.no_data));
                }
            }
        };
        return listener;
    }

    @Override
    protected void onSafeRelease() {
        // Unregistering first stops event handlers from touching the adapter while the request is
        // cancelled and the loader released.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter outlives the view release and is freed only at destroy.
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetFinishEvent event){
        // A finished walk goes to the top only when rows are already shown; an empty list keeps
        // its current state until the next load.
        if (!mRecyclerAdapter.isDataEmpty() && event.walkBean!=null){
            mRecyclerAdapter.insertData(0,event.walkBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetDeleteEvent event){
        // Scans the rows in order and removes the first whose walkId matches, then stops; if
        // nothing matches, the list is left unchanged.
        if (!mRecyclerAdapter.isDataEmpty()){
            List<WalkBean> temp=mRecyclerAdapter.getData();
            for (int i=0;i<temp.size();i++){
                if (temp.get(i).walkId==event.walkId){
                    mRecyclerAdapter.removeData(i);
                    return;
                }
            }
        }
    }

    private class MyRecyclerAdapter extends CommonRcvAdapter<WalkBean> {

        protected MyRecyclerAdapter(List<WalkBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<WalkBean> onCreateItem(int viewType) {
            return new WalkNearListItem() {
                @Override
                public void onClickUser(WalkBean walkBean, int position) {
                    // Opens the author's user space, passing the bean so the screen has the user
                    // data at hand, and records a statistics event.
                    UserSpaceActivity.launch(getActivity(), walkBean.user.uid, walkBean.user);
                    UmengStatistics.addStatisticEvent(34025010);
                }

                @Override
                public void onClickPet(WalkBean walkBean, PetBean petBean, int position) {
                    // Opens the tapped pet's space together with its owner's uid and user bean.
                    PetSpaceActivity.launch(getActivity(),petBean.id, walkBean.user.uid, walkBean.user);
                }

                @Override
                public void onClickItem(WalkBean walkBean, int position) {
                    // Runs the base item click first, then opens the track detail for this walk
                    // and records a statistics event.
                    super.onClickItem(walkBean, position);
                    WalkTrackActivity.launchToDetail(getActivity(), walkBean.walkId, walkBean);
                    UmengStatistics.addStatisticEvent(34025011);
                }
            };
        }


        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while load-more is enabled, rows exist and a load
            // is running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is given the RecyclerView that it belongs to.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
