/*
 * An activity that lists knowledge tools in a four-column grid, grouped under name rows. In custom
 * mode the user picks up to eight tools and saves the picks. The picked ids live in idMaps, which
 * is seeded from the launch intent's "selectList"; every tool model reads it for its selected and
 * limit state. The title-bar right button toggles mIsCustom, and leaving custom mode sends the ids
 * through makeTools, which posts MakeToolsSuccessEvent on completion. Outside custom mode, a tool
 * click opens a web page or runs a command, depending on the tool's type. The list loads when
 * nothing is loaded yet, on pull to refresh, and when the failed-load row is tapped.
 */
package callara.client.android.petstar.ui.raise.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.KnowledgeToolsGroupBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MakeToolsSuccessEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsModel;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsTypeNameModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RaiseToolsActivity extends PetstarActivity {

    /**
     * Set only by the read-only launch. It hides the right button, so custom mode cannot be
     * entered.
     */
    private boolean mIsReadOnly = false;

    /**
     * Insertion order is kept, so getToolIds and the success event list tools in the order they
     * were picked or passed in.
     */
    private Map<Long, KnowledgeBean> idMaps = new LinkedHashMap<>();

    private boolean mIsCustom;

    private RaiseToolsAdapter mAdapter;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Each request is kept so that starting a new one cancels the previous request of the same
     * kind.
     */
    private Controller mLastGetListController;

    private Controller mLastMakeToolsController;

    /**
     * Null until the first cache or network result arrives. onSafeCheckData uses it to skip
     * reloading once data is present.
     */
    private KnowledgeToolsGroupListBean mKnowledgeToolsGroupListBean;

    /**
     * Created on the first click on a type 2 tool and reused after that.
     */
    private DraviDorCommandHandlers mDraviDorCommandHandlers;

    public static void launch(Activity activity, ArrayList<KnowledgeBean> selectList, boolean isCustom) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseToolsActivity.class).putExtra("selectList", selectList).putExtra("isCustom", isCustom));
        }
    }

    /**
     * Starts without a selection and outside custom mode.
     */
    public static void launch(Activity activity, boolean isReadOnly) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseToolsActivity.class).putExtra("isReadOnly", isReadOnly));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mIsCustom = getIntent().getBooleanExtra("isCustom", false);
        mIsReadOnly = getIntent().getBooleanExtra("isReadOnly", false);
        // Null entries are skipped. For a repeated id, the later bean replaces the value but keeps
        // the first position in the LinkedHashMap.
        List<KnowledgeBean> selectBeanList = (List<KnowledgeBean>) getIntent().getSerializableExtra("selectList");
        if (selectBeanList != null) {
            for (KnowledgeBean bean : selectBeanList) {
                if (bean != null) {
                    idMaps.put(bean.id, bean);
                }
            }
        }
        // The layout must be set before initTitleBar and initView look up their views.
        setContentView(R.layout.activity_raise_tools);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.common_tools));
        if (!mIsReadOnly) {
            // The label names the action the next tap performs: "sure" while editing and "custom"
            // otherwise.
            titleBar.setRightView(PetStringUtil.getString(mIsCustom ? R.string.sure : R.string.custom));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Taps are ignored until at least one item model has been added, that is,
                    // until the list has loaded.
                    if (!mAdapter.hasItemModel()) {
                        return;
                    }
                    setRightViewClick();
                    // Refreshed after setRightViewClick has flipped mIsCustom.
                    titleBar.setRightView(PetStringUtil.getString(mIsCustom ? R.string.sure : R.string.custom));
                }
            });
        }
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // While editing, leaving asks for confirmation first so that unsaved picks are not
                // dropped silently.
                if (mIsCustom) {
                    showBackDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mIsCustom) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mKnowledgeToolsGroupListBean == null) {
            getKnowledgeToolList();
        }
    }

    /**
     * For example, picked ids 12, 5 and 30 give "12,5,30". An empty selection returns null, and
     * makeTools passes that on unchanged.
     */
    private String getToolIds() {
        if (idMaps != null && !idMaps.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Long[] temArr = new Long[idMaps.size()];
            idMaps.keySet().toArray(temArr);
            for (int i = 0; i < temArr.length; i++) {
                builder.append(temArr[i]);
                if (i != temArr.length - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
        return null;
    }

    private void makeTools() {
        // Cancelling the previous request stops two quick saves from completing out of order.
        cancelController(mLastMakeToolsController);
        mLastMakeToolsController = UserController.getInstance().makeTools(getLoginAccount(), getToolIds(), new Listener<Boolean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The event carries a new list holding the picked beans in pick order. The beans
                // themselves are shared with idMaps.
                EventBusUtil.getInstance().getCommonEventBus().post(new MakeToolsSuccessEvent(new ArrayList<>(idMaps.values())));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                // A failed save only shows a toast. mIsCustom is already false, so the screen
                // stays in normal mode with the picks kept.
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        registController(mLastMakeToolsController);
    }

    private void getKnowledgeToolList() {
        cancelController(mLastGetListController);
        mLastGetListController = UserController.getInstance().getKnowledgeToolList(getLoginAccount(), new Listener<KnowledgeToolsGroupListBean>() {

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A cache miss shows the loading row until network data arrives.
                mAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, KnowledgeToolsGroupListBean result) {
                super.onCacheComplete(controller, result);
                mKnowledgeToolsGroupListBean = result;
                mAdapter.addKnowledgeToolList(result);
            }

            @Override
            public void onNext(Controller controller, KnowledgeToolsGroupListBean result) {
                super.onNext(controller, result);
                // The network result replaces whatever the cache supplied earlier.
                mKnowledgeToolsGroupListBean = result;
                mAdapter.addKnowledgeToolList(result);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mPullToRefreshView.setRefreshComplete();
                // Whether the list is empty is decided from the last result stored, whether it
                // came from the cache or the network.
                if (mKnowledgeToolsGroupListBean == null || mKnowledgeToolsGroupListBean.groupList == null || mKnowledgeToolsGroupListBean.groupList.isEmpty()) {
                    mAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                } else {
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                mPullToRefreshView.setRefreshFail();
                // Rows already shown are kept and the error appears as a toast. Otherwise, a
                // failure row replaces the list, and tapping it retries through the LoadingModel.
                if (mAdapter.hasItemModel()) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mAdapter.setupLoadFailure(e.getDetail());
                }
            }
        });
        registController(mLastGetListController);
    }

    private void setRightViewClick() {
        // The toggle happens first, so switching from true to false triggers the save.
        // notifyDataSetChanged then rebinds every model with the new isCustomStatus.
        mIsCustom = !mIsCustom;
        if (!mIsCustom) {
            makeTools();
            UmengStatistics.addStatisticEvent(40037027, 3L);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showBackDialog() {
        // With nothing loaded there are no picks to lose, so the activity closes without asking.
        // The negative button has no callback, so the user stays on the screen.
        if (!mAdapter.hasItemModel()) {
            finish();
            return;
        }
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.raise_tools_back_dialog_title), getString(R.string.dialog_yes), getString(R.string.dialog_no), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKnowledgeToolList();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter's span lookup decides each row's width, and its span count is set to the
        // same 4.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mAdapter = new RaiseToolsAdapter();
        mAdapter.setSpanCount(4);
        gridLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        recyclerView.setAdapter(mAdapter);
    }

    private class RaiseToolsAdapter extends YCEpoxyAdapter {

        public RaiseToolsAdapter() {
            // Tapping the failed-load row starts a new list request.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getKnowledgeToolList();
                }
            }, new LoadMoreModel());
        }

        public void addKnowledgeToolList(KnowledgeToolsGroupListBean bean) {
            // A null or empty result is ignored, so a refresh that returns nothing keeps the old
            // rows. Groups without tools are left out, header included. For example, groups A (2
            // tools) and B (0 tools) give the rows A header, tool, tool.
            if (bean != null && bean.groupList != null && !bean.groupList.isEmpty()) {
                List modelList = new ArrayList<>();
                for (KnowledgeToolsGroupBean groupBean : bean.groupList) {
                    if (groupBean.knowledgeTools != null && !groupBean.knowledgeTools.isEmpty()) {
                        modelList.add(new RaiseToolsTypeNameModel(groupBean.name));
                        for (KnowledgeBean knowledgeBean : groupBean.knowledgeTools) {
                            modelList.add(new RaiseToolsModel(knowledgeBean) {
                                @Override
                                public void onItemClick(KnowledgeBean bean, boolean selected) {
                                    // In custom mode a click only adds or removes the tool's id in
                                    // idMaps. The selection limit is left to the model through
                                    // isSelectedLimit.
                                    if (mIsCustom) {
                                        if (selected) {
                                            if (!idMaps.containsKey(bean.id)) {
                                                idMaps.put(bean.id, bean);
                                            }
                                        } else {
                                            if (idMaps.containsKey(bean.id)) {
                                                idMaps.remove(bean.id);
                                            }
                                        }
                                    } else {
                                        // Type 1 opens redirectUrl in a web view titled with the
                                        // tool name, and type 2 runs redirectUrl as a command.
                                        // Other types only record the statistic.
                                        if (bean.type == 1) {
                                            PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.name);
                                        } else if (bean.type == 2) {
                                            if (mDraviDorCommandHandlers == null) {
                                                mDraviDorCommandHandlers = new DraviDorCommandHandlers(getActivity());
                                            }
                                            mDraviDorCommandHandlers.executeCommand(bean.redirectUrl);
                                        }

                                        UmengStatistics.addStatisticEvent(40037028, 2L);
                                    }
                                }

                                @Override
                                public boolean isCustomStatus() {
                                    return mIsCustom;
                                }

                                @Override
                                public boolean isSelected(long id) {
                                    if (idMaps == null || idMaps.isEmpty()) {
                                        return false;
                                    }
                                    if (idMaps.containsKey(id)) {
                                        return true;
                                    }
                                    return false;
                                }

                                // At most 8 tools can be selected; unselected ones are blocked once the limit is reached
                                @Override
                                public boolean isSelectedLimit(long id) {
                                    // For example, with eight tools picked, a ninth id returns
                                    // true, while an id already picked returns false so it can
                                    // still be unselected.
                                    if (idMaps != null && idMaps.size() >= 8 && !idMaps.containsKey(id)) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
                // The first load adds the rows, and later loads replace them.
                if (mAdapter.hasItemModel()) {
                    mAdapter.replaceItemModels(modelList);
                } else {
                    mAdapter.addItemModels(modelList);
                }
            }
        }
    }
}
