/*
 * Shows the tasks offered to the logged-in professional in a pull-to-refresh RecyclerView, fetched
 * page by page through ProfessionalController.getTaskList. A PageDataLoader starts first-page and
 * next-page requests, and only the newest request is kept in mLastController. One shared Listener
 * writes each response into the adapter, turns load-more on or off, and keeps the latest
 * GetTaskListBean for the timeout check on item clicks. Event-bus subscriptions are registered
 * after creation and unregistered on release. They reload the list when a push arrives and remove
 * a task whose help was given up or reviewed.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionalGiveUpOrderEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.taskmanager.adapterItem.ProssfessionalInvitedItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProssfessionalInvitedActivity extends PetstarActivity{

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private CommonRcvAdapter<TaskBean> mInvitedRecyclerAdapter;
    private PageDataLoader<GetTaskListBean> mInvitedPageDataLoader;
    /**
     * The most recent task-list request. Each new first-page or next-page load cancels it before
     * replacing it, and onSafeRelease cancels it too.
     */
    private Controller mLastController;
    /**
     * The latest task-list response. Item clicks read its inviteTimeOut and systemTimeOut, and
     * they are ignored while it is still null.
     */
    private GetTaskListBean mGetTaskListBean;
    /**
     * Read from the "professionalType" extra and sent with the give-up statistics event. It is 0
     * when the screen is opened through the one-argument launch.
     */
    private int mProfessionalType;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProssfessionalInvitedActivity.class);
            activity.startActivity(intent);

        }
    }

    public static void launch(Activity activity,int professionalType) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProssfessionalInvitedActivity.class);
            // This key must match the one read in onSafeCreate.
            intent.putExtra("professionalType", professionalType);
            activity.startActivity(intent);

        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_prossfessional_invited);
        initTitleBar();
        initView();
        Intent intent = getIntent();
        mProfessionalType = intent.getIntExtra("professionalType", 0);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running. This keeps already shown rows
        // from being fetched again and avoids starting a second request on top of one in progress.
        if (mInvitedRecyclerAdapter.isDataEmpty() && !mInvitedPageDataLoader.isLoadingData()) {
            mInvitedPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the latest request before the loader is released.
        cancelController(mLastController);
        if (null != mInvitedPageDataLoader) {
            mInvitedPageDataLoader.release();
        }
        // Undoes both registrations made in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens after onSafeCreate has built the adapter and the loader, which
        // every subscriber method uses.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mInvitedRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        if (null != mInvitedPageDataLoader) {
            // A push refetches the first page, and its response replaces the whole list through
            // setData.
            mInvitedPageDataLoader.loadFirstPageData(false);
        }
    }

    private Listener<GetTaskListBean> mInvitedListener(){
        return new Listener<GetTaskListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetTaskListBean data) {
                if (null != data) {
                    mGetTaskListBean = data;
                    // When the response answers a first-page request the list is replaced; when it
                    // answers a next-page request it is appended.
                    boolean loadFirstData = mInvitedPageDataLoader.isLoadFirstData();
                    if (loadFirstData) {
                        mInvitedRecyclerAdapter.setData(data.tasks);

                    } else {
                        mInvitedRecyclerAdapter.addDatas(data.tasks);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetTaskListBean data) {
                if (null != data) {
                    mGetTaskListBean = data;
                    boolean loadFirstData = mInvitedPageDataLoader.isLoadFirstData();
                    if (loadFirstData) {
                        mInvitedRecyclerAdapter.setData(data.tasks);
                    } else {
                        mInvitedRecyclerAdapter.addDatas(data.tasks);
                    }

                    // Load-more stays on while the page had rows and fewer rows are shown than the
                    // server's total count. Example: with a count of 45 and pages of 20, after two
                    // pages 40 < 45 keeps it on. After a third page of 5, 45 < 45 fails, so it is
                    // switched off and the footer is refreshed.
                    if (data.tasks != null && !data.tasks.isEmpty() && mInvitedRecyclerAdapter.getDataCount() < data.count) {
                        if (!mInvitedPageDataLoader.isLoadMoreEnabled()) {
                            mInvitedPageDataLoader.setLoadMoreEnabled(true);
                            mInvitedRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // If the first page comes back shorter than the page size while the total
                        // is larger, the next page is requested at once. Example: 12 rows with a
                        // count of 30 triggers loadNextPageData.
                        if (mInvitedPageDataLoader.isLoadFirstData() && mInvitedRecyclerAdapter.getDataCount() < mInvitedPageDataLoader.getPageSize()) {
                            mInvitedPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mInvitedPageDataLoader.isLoadMoreEnabled()) {
                            mInvitedPageDataLoader.setLoadMoreEnabled(false);
                            mInvitedRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // The empty message is shown only once loading finishes with no rows.
                if (mInvitedRecyclerAdapter.isDataEmpty()) {
                    mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }

                // With no rows the loader shows a full-screen failure; otherwise a toast appears
                // and the rows already shown stay visible.
                if (mInvitedRecyclerAdapter.isDataEmpty()) {
                    mInvitedPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionalGiveUpOrderEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Removes only the first task whose help id matches. The break stops the loop right after
        // the removal, so the shifted indices are never walked.
        List<TaskBean> data = mInvitedRecyclerAdapter.getData();
        for (int i = 0; i<data.size(); i++) {
           TaskBean taskBean = data.get(i);
            if (taskBean != null && taskBean.help != null && taskBean.help.id == event.helpId) {
                mInvitedRecyclerAdapter.removeData(i);
                break;
            }
        }
        // Removing the last row switches the screen to the empty message.
        if(mInvitedRecyclerAdapter.isDataEmpty()){
            mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewHelpEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A reviewed help is dropped from the list in the same way as a given-up one.
        List<TaskBean> data = mInvitedRecyclerAdapter.getData();
        for (int i = 0; i<data.size(); i++) {
            TaskBean taskBean = data.get(i);
            if (taskBean != null && taskBean.help != null && taskBean.help.id == event.helpId) {
                mInvitedRecyclerAdapter.removeData(i);
                break;
            }
        }
        if(mInvitedRecyclerAdapter.isDataEmpty()){
            mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
        }
    }

    private void initView(){
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        //刷新
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mInvitedPageDataLoader.loadFirstPageData(false);
            }
        });
        //加载更多的数据
        mInvitedPageDataLoader = new PageDataLoader<GetTaskListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetTaskListBean> listener, boolean isAutoRefresh, long cursorId, int pageIndex, int pageSize) {
                // The previous request is cancelled first, so a response from an older request
                // cannot overwrite the fresh first page.
                cancelController(mLastController);
                mLastController = ProfessionalController.getInstance().getTaskList(getLoginAccount(), isAutoRefresh, pageIndex, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetTaskListBean> listener, long cursorId, int pageIndex, int pageSize) {
                cancelController(mLastController);
                // Next-page requests always pass false where first-page requests forward the
                // loader's isAutoRefresh.
                mLastController = ProfessionalController.getInstance().getTaskList(getLoginAccount(), false, pageIndex, pageSize, listener);
                registController(mLastController);
            }
        };
        mInvitedPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mInvitedPageDataLoader.setDepositLoadingView(loadingView);
        mInvitedPageDataLoader.setDelegateLoadListener(mInvitedListener());

        // The adapter starts with no data, and the loader's listener fills it.
        mInvitedRecyclerAdapter = new InvitedAdapter(null);
        mRecyclerView.setAdapter(mInvitedRecyclerAdapter);
    }

    private class InvitedAdapter extends CommonRcvAdapter<TaskBean> {

        protected InvitedAdapter(List<TaskBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int type) {
            return new ProssfessionalInvitedItem() {

                @Override
                public void onClickItem(TaskBean data, int position) {
                    if (mGetTaskListBean == null || data == null || data.help == null) {
                        return;
                    }
                    // Type 1 tasks use inviteTimeOut and all others use systemTimeOut. The time
                    // already passed since createTime is then subtracted, in milliseconds.
                    // Example: a timeout of 600000 on a task created 580000 ms ago leaves 20000,
                    // which is under 30000, so a toast is shown instead of the detail screen.
                    long timeOut = (data.type == 1 ? mGetTaskListBean.inviteTimeOut : mGetTaskListBean.systemTimeOut);
                    timeOut -= (System.currentTimeMillis() - data.createTime);
                    if(timeOut < 30*1000){
                        ToastUtils.show(ProssfessionalInvitedActivity.this.getContext(), PetStringUtil.getString(R.string.order_timeout_less_30));
                    }else {
                        ExpertHelpDetailActivity.launchFromProssfessionalInvited(ProssfessionalInvitedActivity.this, mGetTaskListBean, data, data.help.id);
                    }
                }

                @Override
                public void cancleOrder(TaskBean data, int position) {
                    // Only failures are handled here, with a toast, and this method leaves the
                    // list unchanged. A row is removed only when a ProssfessionalGiveUpOrderEvent
                    // with its help id arrives.
                    ProfessionalController.getInstance().giveUp(getLoginAccount(),data.help.id, new Listener<Boolean>() {

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(ProssfessionalInvitedActivity.this.getContext(), exception.getDetail());
                        }
                    });
                    // The statistic is recorded as soon as the request is sent, whatever its
                    // outcome.
                    UmengStatistics.addStatisticEvent(38033001, mProfessionalType);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while load-more is on, at least one row is shown,
            // and a load is in progress.
            return mInvitedPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mInvitedPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ProssfessionalInvitedActivity.this.getActivity(), mRecyclerView);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.task_list));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Back closes this screen.
                finish();
            }
        });
    }
}
