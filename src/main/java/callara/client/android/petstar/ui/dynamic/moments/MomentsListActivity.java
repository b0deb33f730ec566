/*
 * Shows a two-column grid of moment channels: the channels the account has joined, under their own
 * label, then the channels it has not joined, which are paged in. loadData fetches the joined list
 * (page 1, 30 items) into mJoinMomentBean. Whether that succeeds or fails, it then asks the
 * PageDataLoader for the first page of not-joined channels. Each page result goes through the
 * delegate listener, which clears the adapter on a first page and rebuilds both sections. Join,
 * quit and post-published events arrive on the main thread and either patch the adapter in place
 * or reload. The event bus is registered in onSafePostCreate and unregistered in onSafeRelease,
 * which also cancels both outstanding requests.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsListActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private MomentsRecyclerAdapter mMomentsRecyclerAdapter;
    /**
     * Drives paging of the not-joined list; its delegate listener from getGetMomentListListener
     * receives every page, cached or fresh.
     */
    private PageDataLoader<GetMomentsListBean> mMomentsPageDataLoader;

    /**
     * Result of the last successful joined-list request. setupJoinedModels reads it on every
     * rebuild, so no joined section appears until one request succeeds.
     */
    private GetMomentsListBean mJoinMomentBean;

    /**
     * Request for the current not-joined page; the previous one is cancelled before each new page
     * is requested.
     */
    private Controller mGetOtherChannelController;

    /**
     * A null activity is ignored and no screen is opened.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MomentsListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips while a page request is in flight, so resuming during a load doesn't start a
        // second one.
        if (mMomentsPageDataLoader.isLoadingData()) {
            return;
        }
        // Only an empty adapter triggers a load, so data already on screen is kept. needCache true
        // lets cached results show first and turns on the loading view.
        if (mMomentsRecyclerAdapter == null || !mMomentsRecyclerAdapter.hasModels()) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels both outstanding requests and stops event delivery before the loader is
        // released.
        cancelController(mGetOtherChannelController);
        cancelController(mGetMyChannelController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mMomentsPageDataLoader != null) {
            mMomentsPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Detaches the adapter from the RecyclerView as the screen goes away.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    private void initView() {
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without cache and without the loading view, starting
                // again with the joined list.
                loadData(false);
            }
        });
        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter();
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        // The adapter and the layout manager both use two spans; the adapter's span lookup decides
        // how many spans each model takes.
        mMomentsRecyclerAdapter.setSpanCount(2);
        layoutManager.setSpanSizeLookup(mMomentsRecyclerAdapter.getSpanSizeLookup());

        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);
        // Both the first-page and next-page hooks request the not-joined list. The last
        // constructor argument is 5 when Wi-Fi is connected and 2 otherwise.
        mMomentsPageDataLoader = new PageDataLoader<GetMomentsListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsListBean> listener, boolean needCache, long lastId, int page, int pageSize) {
                cancelController(mGetOtherChannelController);
                mGetOtherChannelController = MomentsController.getInstance().getNotJoinMomentsList(getLoginAccount(), needCache, page, pageSize, listener);
                registController(mGetOtherChannelController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsListBean> listener, long lastId, int page, int pageSize) {
                cancelController(mGetOtherChannelController);
                mGetOtherChannelController = MomentsController.getInstance().getNotJoinMomentsList(getLoginAccount(), false, page, pageSize, listener);
                registController(mGetOtherChannelController);
            }
        };
        // Hands the pull-to-refresh view and the page listener to the loader. The adapter is
        // attached last, once the loader exists.
        mMomentsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mMomentsPageDataLoader.setDelegateLoadListener(getGetMomentListListener());
        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);
    }

    /**
     * Request for the joined list; it is cancelled before each reload and on release.
     */
    private Controller mGetMyChannelController;

    /**
     * Two-step load: joined channels first, then the first not-joined page. needCache true is the
     * initial load (loading view shown, cache allowed); false comes from refresh, retry or a quit
     * event.
     */
    private void loadData(boolean needCache) {
        cancelController(mGetMyChannelController);
        mGetMyChannelController = MomentsController.getInstance().getJoinMomentsList(getLoginAccount(), needCache, 1, 30, new Listener<GetMomentsListBean>() {

            @Override
            public void onStart(Controller controller) {
                // Each callback bails out once the activity, loader or adapter is gone.
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                if (needCache) {
                    mMomentsRecyclerAdapter.setupLoading();
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsListBean data) {
                super.onNext(controller, data);
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                // Stored before the not-joined request, so the rebuild on its first page includes
                // the fresh joined section.
                mJoinMomentBean = data;
                mMomentsPageDataLoader.loadFirstPageData(needCache);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                // A failed joined request still loads the not-joined list. The joined section then
                // uses whatever mJoinMomentBean held before, which is nothing on a first load.
                mMomentsPageDataLoader.loadFirstPageData(needCache);
            }

        });
        registController(mGetMyChannelController);
    }

    /**
     * Builds the listener the loader forwards page results to. It turns each page into adapter
     * models and sets the load-more state.
     */
    private Listener<GetMomentsListBean> getGetMomentListListener() {
        return new Listener<GetMomentsListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsListBean data) {
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                // Cached data fills the list the same way fresh data does, but it leaves the
                // load-more state alone.
                if (data != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.clearAllMomentItemModels();
                    }
                    mMomentsRecyclerAdapter.setupMomentModel(data);
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsListBean data) {
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                if (data != null) {
                    // isLoadFirstData separates a first page (or refresh) from a next page; only a
                    // first page wipes the old models before the rebuild.
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.clearAllMomentItemModels();
                    }
                    mMomentsRecyclerAdapter.setupMomentModel(data);
                    // Load-more stays on only while this page was non-empty and fewer not-joined
                    // items are shown than data.count. With data.count 50 and 20 of them shown, it
                    // stays enabled.
                    if (data.circles != null && !data.circles.isEmpty() && mMomentsRecyclerAdapter.otherModels.size() < data.count) {
                        mMomentsPageDataLoader.setLoadMoreEnabled(true);
                        mMomentsRecyclerAdapter.setupLoadHasMore();
                        if (mMomentsPageDataLoader.isLoadFirstData()) {
                            // A first page that left fewer item models than a page size triggers
                            // the next page at once. Labels count as item models: with a page size
                            // of 20, one joined label, 3 joined channels, one other label and 10
                            // other channels make 15, so a second page is fetched.
                            if (mMomentsRecyclerAdapter.getItemModelsCount() < mMomentsPageDataLoader.getPageSize()) {
                                mMomentsPageDataLoader.loadNextPageData();
                            }
                        }
                    } else {
                        // An empty page, or all data.count items already shown, ends paging. An
                        // empty adapter then shows the no-data view; otherwise an end footer with
                        // blank text is shown.
                        mMomentsPageDataLoader.setLoadMoreEnabled(false);
                        if (!mMomentsRecyclerAdapter.hasItemModel()) {
                            mMomentsRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mMomentsRecyclerAdapter.setupLoadEnd(" ");
                        }
                    }

                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                if (getActivity() == null || mMomentsPageDataLoader == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                // With nothing on screen, the failure view is shown, and tapping it calls
                // loadData(false). Otherwise the list stays and the error is only toasted.
                if (!mMomentsRecyclerAdapter.hasItemModel()) {
                    mMomentsRecyclerAdapter.setupLoadFailure(clientException.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }

        };
    }

    /**
     * Keeps the grid models in two sections, joined and not-joined. Each section has a label and a
     * list that mirrors the models added for it, so event handlers can find and edit them.
     */
    private class MomentsRecyclerAdapter extends YCEpoxyAdapter {

        private MomentLabelModel joinedLabelModel;
        private List<EpoxyModel<?>> joinedModels = new ArrayList<>();
        private MomentLabelModel otherLabelModel;
        private List<EpoxyModel<?>> otherModels = new ArrayList<>();

        private MomentsRecyclerAdapter() {
            // Tapping the loading model's failure item retries the whole two-step load without
            // cache.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Adds the joined section before the page's not-joined section. setupOtherModels picks its
         * label by whether joinedModels is filled, so this order matters.
         */
        private void setupMomentModel(GetMomentsListBean data) {
            setupJoinedModels();
            setupOtherModels(data);
        }
        /**
         * Clears the adapter's models and both section lists together so they stay in step.
         */
        private void clearAllMomentItemModels() {
            clearAllItemModel();
            joinedModels.clear();
            otherModels.clear();
        }

        private void setupJoinedModels() {
            // Nothing is added, not even the label, when there are no joined channels.
            if (mJoinMomentBean != null && mJoinMomentBean.circles != null && !mJoinMomentBean.circles.isEmpty()) {
                joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel));
                addItemModel(joinedLabelModel);

                for (MomentCommonBean bean : mJoinMomentBean.circles) {
                    MomentModel momentModel = new MomentModel(bean) {
                        @Override
                        public void onClickItem(MomentCommonBean bean) {
                            UmengStatistics.addStatisticEvent(3021019);
                            // circleType 1 opens the channel detail, 2 adoption, 3 mating and 4
                            // the magazine list. Any other type only records the statistic event.
                            if (bean != null && bean.circle != null) {
                                if (bean.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), bean.circle.id, bean.circle);
                                } else if (bean.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);
                                } else if (bean.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);
                                } else if (bean.circle.circleType == 4) {
                                    MagazineListActivity.launch(getActivity());
                                }
                            }
                        }
                    };
                    joinedModels.add(momentModel);
                }
                addItemModels(joinedModels);
            }
        }

        private void setupOtherModels(GetMomentsListBean data) {
            if (data != null && data.circles != null && !data.circles.isEmpty()) {
                // With joined channels, the label uses other_channel and shows its line; without
                // them it uses all_channel, the same text as the title.
                boolean hasJoined = (joinedModels != null && !joinedModels.isEmpty());
                String labelStr = hasJoined ? PetStringUtil.getString(R.string.other_channel) : PetStringUtil.getString(R.string.all_channel);
                otherLabelModel = new MomentLabelModel(labelStr);
                otherLabelModel.needShowLine(hasJoined);
                addItemModel(otherLabelModel);

                // Each new model is also kept in otherModels, whose size the load-more check
                // compares with data.count.
                for (MomentCommonBean bean : data.circles) {
                    MomentModel momentModel = new MomentModel(bean) {
                        @Override
                        public void onClickItem(MomentCommonBean bean) {
                            UmengStatistics.addStatisticEvent(3021019);
                            if (bean != null && bean.circle != null) {
                                if (bean.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), bean.circle.id, bean.circle);
                                } else if (bean.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);
                                } else if (bean.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);
                                } else if (bean.circle.circleType == 4) {
                                    MagazineListActivity.launch(getActivity());
                                }
                            }
                        }
                    };
                    otherModels.add(momentModel);
                }
                addItemModels(otherModels);
            }
        }

        /**
         * Removes nothing locally. If the quit channel is in the joined section, the whole list is
         * reloaded from the server; a channel not shown there is ignored.
         */
        private void deleteModelInJoinList(long momentId) {
            if (joinedModels == null || joinedModels.isEmpty()) {
                return;
            }
            boolean needReload = false;
            for (int i = 0; i < joinedModels.size(); ++i) {
                EpoxyModel<?> epoxyModel = joinedModels.get(i);
                if (epoxyModel instanceof MomentModel) {
                    MomentCommonBean bean = ((MomentModel) epoxyModel).getMomentBean();
                    if (bean != null && bean.circle != null && bean.circle.id == momentId) {
                        needReload = true;
                        break;
                    }
                }
            }
            if (needReload) {
                loadData(false);
            }
        }

        /**
         * Shows a newly joined channel at the top of the joined section and takes it out of the
         * not-joined section.
         */
        private void insertModelToJoinList(MomentBean moments, int count) {
            // count becomes the model's post count, and the bean is marked as joined.
            MomentCommonBean bean = new MomentCommonBean();
            bean.circle = moments;
            bean.postCount = count;
            bean.setJoin(true);
            MomentModel momentModel = new MomentModel(bean) {
                @Override
                public void onClickItem(MomentCommonBean bean) {
                    UmengStatistics.addStatisticEvent(3021019);
                    if (bean != null && bean.circle != null) {
                        if (bean.circle.circleType == 1) {
                            MomentsDetailActivity.launch(getActivity(), bean.circle.id, bean.circle);
                        } else if (bean.circle.circleType == 2) {
                            AdoptPetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003008);
                        } else if (bean.circle.circleType == 3) {
                            MatePetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003009);
                        } else if (bean.circle.circleType == 4) {
                            MagazineListActivity.launch(getActivity());
                        }
                    }
                }
            };

            if (joinedModels != null) {
                if (joinedModels.isEmpty()) {
                    // Each insert goes to position 0, so adding the model and then the label
                    // leaves the label above the model.
                    insertItemModelToFirst(momentModel);

                    joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel));
                    insertItemModelToFirst(joinedLabelModel);

                    joinedModels.add(momentModel);

                    // The not-joined label now sits below a joined section, so it is relabelled,
                    // its line is shown and it is re-rendered.
                    if (otherLabelModel != null) {
                        otherLabelModel.setLeftText(PetStringUtil.getString(R.string.other_channel));
                        otherLabelModel.needShowLine(true);
                        notifyModel(otherLabelModel);
                    }
                } else {
                    // The old label is removed and a new one is inserted after the model, so the
                    // label stays above the newest joined channel.
                    removeModel(joinedLabelModel);
                    insertItemModelToFirst(momentModel);
                    joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel));
                    insertItemModelToFirst(joinedLabelModel);

                    joinedModels.add(0, momentModel);
                }
                // Scrolls to the top so the new entry is visible.
                mRecyclerView.scrollToPosition(0);
            }
            // Removes at most one match and returns right after it, since the removal changes the
            // list being walked.
            if (otherModels != null && !otherModels.isEmpty()) {
                for (int i = 0; i < otherModels.size(); ++i) {
                    EpoxyModel<?> epoxyModel = otherModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean bean2 = ((MomentModel) epoxyModel).getMomentBean();
                        if (bean2 != null && bean2.circle != null && bean2.circle.id == moments.id) {
                            removeModel(epoxyModel);
                            otherModels.remove(epoxyModel);
                            return;
                        }
                    }
                }
            }

        }

        /**
         * Adds one to the post count of the matching channel in each section, at most one per
         * section, and re-renders that model. The bean is changed in place.
         */
        private void updateModel(long momentId) {
            if (otherModels != null && !otherModels.isEmpty()) {
                for (int i = 0; i < otherModels.size(); ++i) {
                    EpoxyModel<?> epoxyModel = otherModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean bean = ((MomentModel) epoxyModel).getMomentBean();
                        if (bean != null && bean.circle != null && bean.circle.id == momentId) {
                            bean.postCount = bean.postCount + 1;
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
            if (joinedModels != null && !joinedModels.isEmpty()) {
                for (int i = 0; i < joinedModels.size(); ++i) {
                    EpoxyModel<?> epoxyModel = joinedModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean bean = ((MomentModel) epoxyModel).getMomentBean();
                        if (bean != null && bean.circle != null && bean.circle.id == momentId) {
                            bean.postCount = bean.postCount + 1;
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
        }

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.all_channel));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }

        });
    }

    /**
     * Event handlers run on the main thread. They ignore events once the activity is destroyed or
     * before the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter == null) {
            return;
        }
        mMomentsRecyclerAdapter.insertModelToJoinList(event.moments, event.postCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter == null) {
            return;
        }
        mMomentsRecyclerAdapter.deleteModelInJoinList(event.momentsId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter == null) {
            return;
        }
        mMomentsRecyclerAdapter.updateModel(event.momentsId);
    }

}
