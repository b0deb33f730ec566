/*
 * Shows a pull-to-refresh list of coin-earning tasks under a header that displays the user's coin
 * balance. When the screen checks its data, it fetches wallet info and a first task list through
 * getUserTaskStatusList, and that callback always chains into loadServerData. loadServerData calls
 * syncUserTaskStatusList and settles the loading, empty or failure state. The header coin count
 * comes first from the login account and is then replaced by the wallet response. Event-bus
 * subscriptions registered after creation and removed on release resync the list on SynTaskEvent,
 * and update the sign-in task in place on SignFinishEvent.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adaptermodel.ScoreTaskHeaderModel;
import callara.client.android.petstar.ui.coin.adaptermodel.ScoreTaskModel;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinTasksActivity extends PetstarActivity {
    private ScoreTaskAdapter mScoreTaskAdapter;
    private PullToRefreshView mPullToRefreshView;

    /**
     * A null activity is ignored rather than starting anything.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CoinTasksActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_tasks);
        initTitleBar();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh only reruns the sync request; it does not repeat the first
        // getUserTaskStatusList call or the wallet fetch.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServerData();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the header and sign-task rows redrawn through notifyModel update
        // without RecyclerView change animations.
        recyclerView.setItemAnimator(null);
        // The loading model's retry item reruns the sync request. The header's exchange button
        // opens the mall and records a statistic event.
        mScoreTaskAdapter = new ScoreTaskAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                super.onClickLoadFailItem();
                loadServerData();
            }
        }, new LoadMoreModel(), new ScoreTaskHeaderModel() {
            @Override
            public void onExchangeClick() {
                MallActivity.launch(CoinTasksActivity.this.getActivity());
                UmengStatistics.addStatisticEvent(13114);
            }
        });
        recyclerView.setAdapter(mScoreTaskAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Shows the coin count cached on the login account right away. getUserVealth later
        // overwrites it with the wallet value.
        refreshAccountInfo();
        // Registration happens after onSafeCreate has built mScoreTaskAdapter, which both event
        // handlers use. It is paired with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The wallet request and the task-list chain run independently. Each updates a different
        // part of the adapter.
        getUserVealth();
        loadData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_tasks_activity_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * Guards against a call before onSafeCreate has created the adapter.
     */
    private void refreshGodInfo(int coin) {
        if (mScoreTaskAdapter != null) {
            mScoreTaskAdapter.setCoin(coin);
        }
    }

    private void refreshAccountInfo() {
        refreshGodInfo(getLoginAccount().getCoin());
    }

    /**
     * Any SynTaskEvent triggers a full resync of the task list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        loadServerData();
    }

    private void getUserVealth() {
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onNext(Controller controller, UserWalletInfo userWalletInfo) {
                refreshGodInfo(userWalletInfo.coin);
            }
        }));
    }

    /**
     * First stage of loading. Whatever this request returns, success or error, the server sync in
     * loadServerData follows.
     */
    private void loadData() {
        registController(ShopController.getInstance().getUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {

            @Override
            public void onNext(Controller controller, GetScoreTaskListBean getScoreTaskListBean) {
                // Skips the UI updates once the activity is no longer available.
                if (getActivity() == null) {
                    return;
                }

                // If this first response has no tasks, a loading placeholder stays up until the
                // sync returns.
                if (getScoreTaskListBean.tasks != null && !getScoreTaskListBean.tasks.isEmpty()) {
                    mScoreTaskAdapter.setScoreTaskList(getScoreTaskListBean.tasks);
                } else {
                    mScoreTaskAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                }
                loadServerData();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // An error here is not shown to the user. The loading placeholder stays and the
                // sync request decides the final state.
                mScoreTaskAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                loadServerData();
            }
        }));
    }

    /**
     * Second stage, also used by refresh, retry and SynTaskEvent. It ends the pull-to-refresh
     * indicator in both its success and error callbacks.
     */
    private void loadServerData() {
        registController(ShopController.getInstance().syncUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, GetScoreTaskListBean bean) {
                // An empty sync result leaves any list shown from the first stage in place. The
                // empty message appears only when neither stage produced items.
                if (bean.tasks != null && !bean.tasks.isEmpty()) {
                    mScoreTaskAdapter.setScoreTaskList(bean.tasks);
                }
                if (!mScoreTaskAdapter.hasItemModel()) {
                    mScoreTaskAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_972));
                } else {
                    mScoreTaskAdapter.hideLoading();
                }
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // On failure the loading model switches to its failure state with the error
                // detail, and its retry item reruns this method.
                mPullToRefreshView.setRefreshFail();
                mScoreTaskAdapter.setupLoadFailure(exception.getDetail());
            }
        }));
    }

    /**
     * Updates the sign-in task locally instead of reloading. The first model reporting isSignTask
     * gets finishCount plus one (for example 2 becomes 3) and todayFinish set to 1, then the loop
     * stops. Every item model is cast to ScoreTaskModel, the only item type setScoreTaskList adds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignFinishEvent signFinishEvent) {
        if (mScoreTaskAdapter.hasItemModel()) {
            List<EpoxyModel<?>> list = mScoreTaskAdapter.getItemModels();
            for (EpoxyModel<?> model : list) {
                ScoreTaskModel scoreTaskModel = (ScoreTaskModel) model;
                if (scoreTaskModel.isSignTask()) {
                    ScoreTaskBean scoreTaskBean = scoreTaskModel.getBean();
                    scoreTaskBean.finishCount = scoreTaskBean.finishCount + 1;
                    scoreTaskBean.todayFinish = 1;
                    mScoreTaskAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    /**
     * Adapter that keeps references to its loading, load-more and header models, so that later
     * calls can update those same model instances.
     */
    private class ScoreTaskAdapter extends YCEpoxyAdapter {
        LoadingModel loadingModel;
        LoadMoreModel loadMoreModel;
        ScoreTaskHeaderModel scoreTaskHeaderModel;

        public ScoreTaskAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel, ScoreTaskHeaderModel scoreTaskHeaderModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
            this.scoreTaskHeaderModel = scoreTaskHeaderModel;
            // The header is added once, here. Later list updates only touch item models, so the
            // header and its coin value survive reloads.
            addHeaderModel(scoreTaskHeaderModel);
        }

        /**
         * Hides the loading model and then notifies the adapter so the hidden state is redrawn.
         */
        public void hideLoading() {
            if (loadingModel != null) {
                hideModel(loadingModel);
                notifyModel(loadingModel);
            }
        }

        public void setCoin(int coin) {
            if (scoreTaskHeaderModel != null) {
                // Writes the coin count into the header model, then notifies it so the row
                // rebinds.
                scoreTaskHeaderModel.setup(coin);
                notifyModel(scoreTaskHeaderModel);
            }
        }

        /**
         * Builds one clickable ScoreTaskModel per bean. A null or empty list is ignored, so
         * existing rows are never cleared by an empty response. Existing item models are replaced
         * wholesale, and on the first load they are added.
         */
        public void setScoreTaskList(List<ScoreTaskBean> scoreTaskBeanList) {
            if (scoreTaskBeanList != null && !scoreTaskBeanList.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
                for (ScoreTaskBean bean : scoreTaskBeanList) {
                    models.add(new ScoreTaskModel(bean) {
                        @Override
                        public void onItemClick(ScoreTaskBean bean) {
                            // Each click records a statistic event carrying the task id before
                            // navigating.
                            UmengStatistics.addStatisticEvent(40026004, bean.id);
                            // task type 19 is the sign-in task
                            if (bean.taskType == 19) {
                                SignTaskWebViewActivity.launch(CoinTasksActivity.this.getActivity());
                            } else {
                                // Other task types open a detail page whose URL is built from the
                                // task's id, finish count, limit and coin reward. The task type is
                                // also passed to the web view.
                                String url = WebUrlConfig.getCoinShopTaskDetailUrl(bean.id, bean.finishCount, bean.limit, bean.coinCount);
                                CoinTaskWebViewActivity.launch(CoinTasksActivity.this.getActivity(), bean.taskType, url);
                            }
                        }
                    });
                }
                if (hasItemModel()) {
                    replaceItemModels(models);
                } else {
                    addItemModels(models);
                }
            }
        }

    }
}
