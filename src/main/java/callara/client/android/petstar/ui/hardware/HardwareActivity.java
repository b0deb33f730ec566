/*
 * Shows a pull-to-refresh list of smart products under an ad banner header, and opens each
 * product's installed app or, failing that, its web page. initView builds the list, the header and
 * the adapter. loadData fetches the product list through HardwareController, and its listener
 * pushes cached or fresh results into the adapter while driving the loading and refresh views. The
 * header item is shared with the adapter, which returns it as its head view. The activity forwards
 * resume and stop to that header so its banner paging follows the screen.
 */
package callara.client.android.petstar.ui.hardware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SmartProductBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public class HardwareActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;

    private CommonRcvAdapter<SmartProductBean> mSmartProductAdapter;
    private SmartProductHeadItem mHeadItem;

    private Controller mGetSmartProductListController;

    /**
     * Does nothing when activity is null; otherwise starts this screen with a plain intent
     * carrying no extras.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, HardwareActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        findViewById(R.id.img_back).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());

        // The anonymous subclass supplies the abstract getActivity by returning this activity's
        // own, so banner taps in the header navigate from this screen.
        mHeadItem = new SmartProductHeadItem(getActivity(), mRecyclerView) {
            @Override
            public Activity getActivity() {
                return HardwareActivity.this.getActivity();
            }
        };

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Starts with null data, so the list is empty until loadData delivers results;
        // onSafeCheckData relies on this empty state to start the first load.
        mSmartProductAdapter = new Adapter(null);
        mRecyclerView.setAdapter(mSmartProductAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mHeadItem.onResume();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        mHeadItem.onStop();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter has no products, so a check on a screen that already shows
        // data does not refetch; later refreshes come from the pull gesture.
        if(mSmartProductAdapter.isDataEmpty()) {
            loadData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mSmartProductAdapter);
    }

    private void loadData() {
        // Cancels any earlier request before registering the new one, so a pull during an
        // unfinished load does not leave two list requests feeding the adapter.
        cancelController(mGetSmartProductListController);
        registController(mGetSmartProductListController = HardwareController.getInstance().smartProductList(getLoginAccount(), true, new Listener<SmartProductListBean>() {
            // Cached data hides the loading view and fills the list at once; when onNext delivers,
            // its list replaces this one.
            @Override
            public void onCacheComplete(Controller controller, SmartProductListBean data) {
                super.onCacheComplete(controller, data);
                mLoadingView.setLoading(false);
                mSmartProductAdapter.setData(data.productList);
            }

            // With no usable cache, the loading view stays in its loading state until the network
            // answer arrives.
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, SmartProductListBean data) {
                super.onNext(controller, data);
                mPullToRefreshView.setRefreshComplete();

                mLoadingView.setLoading(false);
                mSmartProductAdapter.setData(data.productList);
            }

            // On failure the pull-to-refresh is ended as failed. The full failure view with the
            // error detail appears only when the list is empty; otherwise the products already
            // shown are kept and only the loading view is cleared.
            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                mPullToRefreshView.setRefreshFail();

                if(mSmartProductAdapter.getData().isEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                } else {
                    mLoadingView.setLoading(false);
                }
            }
        }));
    }

    /**
     * Always reports a head view and returns the one shared mHeadItem, so the banner header is the
     * first row above the products.
     */
    private class Adapter extends CommonRcvAdapter<SmartProductBean> {
        protected Adapter(List<SmartProductBean> dataList) {
            super(dataList);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public AdapterItem<SmartProductBean> onCreateItem(int type) {
            return new SmartProductItem() {

                // Rows reach this callback only when their urlType is 1, and this screen takes no
                // action for them.
                @Override
                public void onClickItem(SmartProductBean bean) {
                }

                @Override
                public void onComeInOnclick(SmartProductBean bean) {
                    // When InterceptUtils intercepts the visitor, the tap leads nowhere.
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }

                    // Prefers the app installed under bean.packageName; when the package manager
                    // has no launch intent for it, the product's url opens in the in-app web view
                    // instead.
                    Intent appIntent = getPackageManager().getLaunchIntentForPackage(bean.packageName);
                    if(appIntent == null) {
                        PublicWebViewActivity.launch(getActivity(), bean.url, null);
                        return;
                    }

                    try {
                        startActivity(appIntent);
                    } catch (Exception e) {
                        PublicWebViewActivity.launch(getActivity(), bean.url, null);
                    }
                }
            };
        }
    }
}
