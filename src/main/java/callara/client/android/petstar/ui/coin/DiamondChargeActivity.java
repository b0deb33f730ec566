/*
 * Shows the diamond recharge packages returned by PayController.getDiamondList, under a header
 * with the user's diamond count and above a footer linking to a help page. The list loads when the
 * screen checks its data, but only until a response has been kept. Pull-to-refresh, the failure
 * retry and a successful payment also reload it. Tapping a package starts PayActivity for a result
 * with REQUEST_CODE_PAY, and RESULT_OK for that code triggers a reload. Only the latest request is
 * tracked, because each load cancels the previous controller before starting a new one.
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
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeFooterModel;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeHeaderModel;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeModel;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiamondChargeActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mDiamondChargeListView;
    private DiamondChargeAdapter mDiamondChargeAdapter;
    private Controller mPayController;
    private GetDiamondListBean mGetDiamondListBean;

    /**
     * Request code passed to PayActivity.launch and matched in onSafeActivityResult to reload
     * after a completed payment.
     */
    private static final int REQUEST_CODE_PAY = 257;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DiamondChargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_charge);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Once any response has been stored, returning to the screen does not refetch. Updates
        // then come only from refresh, retry or a successful payment.
        if (mGetDiamondListBean == null) {
            getDiamondList();
        }
    }

    private void getDiamondList() {
        // Cancels the previous request first, so mPayController always refers to the one request
        // whose callbacks should update the list.
        cancelController(mPayController);
        mPayController = PayController.getInstance().getDiamondList(getLoginAccount(), new Listener<GetDiamondListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading placeholder is shown only when there are no packages yet. A refresh
                // over an existing list leaves the rows visible.
                if (mGetDiamondListBean == null || mGetDiamondListBean.diamonds == null || mGetDiamondListBean.diamonds.isEmpty()) {
                    mDiamondChargeAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetDiamondListBean bean) {
                // The response is kept even when its diamonds list is empty. This stops
                // onSafeCheckData from refetching, while setDiamondChargeList leaves the rows
                // unchanged.
                mGetDiamondListBean = bean;
                mDiamondChargeAdapter.setDiamondChargeList(bean);
            }

            @Override
            public void onComplete(Controller controller) {
                mPullToRefreshView.setRefreshComplete();
                mDiamondChargeAdapter.hideLoading();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                mPullToRefreshView.setRefreshFail();
                // With no rows, the failure state with the retry item is shown. If rows are
                // present, they stay and the error only appears as a toast.
                if (!mDiamondChargeAdapter.hasItemModel()) {
                    mDiamondChargeAdapter.setupLoadFailure(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        });
        registController(mPayController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_recharge_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        // The right title-bar action opens a message screen for a fixed id.
        titleBar.setRightView(PetStringUtil.getString(R.string.coin_helper_title));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                UserMessageActivity.launch(getActivity(), 10001L);
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The view is looked up as a FixedRecyclerView but stored in a plain RecyclerView field.
        mDiamondChargeListView = (FixedRecyclerView) findViewById(R.id.diamond_charge_list);
        mDiamondChargeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiamondChargeListView.addItemDecoration(YCDecoration.divider());
        mDiamondChargeListView.setItemAnimator(null);

        // The failure retry reruns getDiamondList. The header starts at 0 diamonds until a
        // response arrives, and the footer opens the help web page.
        mDiamondChargeAdapter = new DiamondChargeAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                super.onClickLoadFailItem();
                getDiamondList();
            }
        }, new LoadMoreModel(), new DiamondChargeHeaderModel(0), new DiamondChargeFooterModel() {
            @Override
            public void onDiamondClick() {
                PublicWebViewActivity.launch(DiamondChargeActivity.this.getActivity(), WebUrlConfig.getDiamondChargeHelperUrl(), "");
            }
        });
        mDiamondChargeListView.setAdapter(mDiamondChargeAdapter);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDiamondList();
            }
        });
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Reloads the list, which includes the header's diamond count, only after the pay screen
        // reports RESULT_OK for this request code.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            getDiamondList();
        }
    }

    /**
     * Adapter that keeps its header and footer models, so each successful load can update and
     * reposition them.
     */
    private class DiamondChargeAdapter extends YCEpoxyAdapter {
        private LoadingModel loadingModel;
        private LoadMoreModel loadMoreModel;
        private DiamondChargeHeaderModel diamondChargeHeaderModel;
        private DiamondChargeFooterModel diamondChargeFooterModel;

        public DiamondChargeAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel, DiamondChargeHeaderModel diamondChargeHeaderModel, DiamondChargeFooterModel diamondChargeFooterModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
            this.diamondChargeHeaderModel = diamondChargeHeaderModel;
            this.diamondChargeFooterModel = diamondChargeFooterModel;
            // Only the header is added at construction. The footer is attached once packages
            // arrive.
            addHeaderModel(diamondChargeHeaderModel);
        }

        public void hideLoading() {
            if (loadingModel != null) {
                hideModel(loadingModel);
                notifyModel(loadingModel);
            }
        }

        /**
         * Ignores a null bean or an empty package list, so the header count and any existing rows
         * keep their previous values.
         */
        public void setDiamondChargeList(GetDiamondListBean bean) {
            if (bean != null && bean.diamonds != null && !bean.diamonds.isEmpty()) {
                if (diamondChargeHeaderModel != null) {
                    // The header shows the balance from bean.diamond and is notified so the row
                    // rebinds.
                    diamondChargeHeaderModel.setup(bean.diamond);
                    notifyModel(diamondChargeHeaderModel);
                }

                List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
                for (DiamondChargeBean diamondChargeBean : bean.diamonds) {
                    models.add(new DiamondChargeModel(diamondChargeBean) {
                        @Override
                        public void onItemClick(DiamondChargeBean bean) {
                            // Records a statistic event with the package price, then opens the pay
                            // screen for the package's goodsId, expecting a result.
                            UmengStatistics.addStatisticEvent(3070007, bean.price);
                            PayActivity.launch(DiamondChargeActivity.this.getActivity(), bean.goodsId, REQUEST_CODE_PAY);
                        }
                    });
                }
                // Replaces the existing package rows on reload, or adds them on the first load.
                if (hasItemModel()) {
                    replaceItemModels(models);
                } else {
                    addItemModels(models);
                }

                if (diamondChargeFooterModel != null) {
                    // Footers are cleared before the footer is added again, so repeated reloads
                    // keep exactly one footer after the packages.
                    clearAllFooterModel();
                    addFooterModel(diamondChargeFooterModel);
                }
            }
        }
    }
}
