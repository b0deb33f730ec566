/*
 * Shows a paged list of medicines of one type, passed in through the launch intent. A
 * PageDataLoader drives the requests: its two overrides ask ServicesController for the list, and
 * results reach the listener built in getListener, which fills DrugsAdapter and switches load-more
 * on or off. mLastController tracks one request at a time; it is cancelled before each new request
 * and when the activity is released. The first load comes from onSafeCheckData with the cache
 * allowed, and pull-to-refresh reloads without the cache.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class DrugsListActivity extends PetstarActivity {
    private DrugsAdapter mMateAdapter;
    private Controller mLastController;
    private PageDataLoader<MedicineListBean> mGetDrugsPageDataLoader;
    /**
     * Read from the intent extra "type" (0 when absent) and sent unchanged with every list
     * request.
     */
    private int type ;


    public static void launch(Activity activity, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, DrugsListActivity.class);
            intent.putExtra("type",type);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Set before any request can start; the loader's callbacks read this field each time they
        // fetch.
        type = getIntent().getIntExtra("type",0);
        setContentView(R.layout.activity_drugs_list);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        recyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user refresh skips the cache and asks for fresh data.
                loadFirstPageData(false);
            }
        });

        // The page size is 20, which the listener compares against when deciding whether to fetch
        // a second page at once. The last argument is 5 on Wi-Fi and 2 otherwise.
        mGetDrugsPageDataLoader = new PageDataLoader<MedicineListBean>(recyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<MedicineListBean> listener, boolean isShowCache, long beginId, int page, int pageSize) {
                // The previous request is cancelled before it is replaced, so only the newest one
                // is kept and registered with the activity.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(),type,isShowCache,listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<MedicineListBean> listener, long endId, int page, int pageSize) {
                cancelController(mLastController);
                // Later pages use the same call as the first page but never allow the cache.
                mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(),type,false,listener);
                registController(mLastController);
            }
        };

        // The loader takes over the pull-to-refresh and loading views and forwards results to the
        // listener below, which does the adapter work.
        mGetDrugsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetDrugsPageDataLoader.setDepositLoadingView(loadingView);
        mGetDrugsPageDataLoader.setDelegateLoadListener(getListener());

        mMateAdapter = new DrugsAdapter(null);
        recyclerView.setAdapter(mMateAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1143));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        titleBar.setRightViewIsGone();

    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter is empty, so returning to a list that already has rows does
        // not fetch again.
        if (mMateAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The in-flight request is cancelled before the loader is released.
        cancelController(mLastController);
        if (mGetDrugsPageDataLoader != null) {
            mGetDrugsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mMateAdapter);
    }

    private void loadFirstPageData(boolean isShowCache) {
        mGetDrugsPageDataLoader.loadFirstPageData(isShowCache);
    }

    /**
     * Cache and network results both go through the same replace-or-append rule.
     */
    private Listener<MedicineListBean> getListener() {
        return new Listener<MedicineListBean>() {
            @Override
            public void onCacheComplete(Controller controller, MedicineListBean cacheData) {
                if (cacheData != null) {
                    // A first-page load replaces the rows; any later page is appended.
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(cacheData.medicineList);
                    } else {
                        mMateAdapter.addDatas(cacheData.medicineList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, MedicineListBean data) {
                if (data != null) {
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(data.medicineList);
                    } else {
                        mMateAdapter.addDatas(data.medicineList);
                    }

                    // Load-more stays on while the page just received is non-empty and the adapter
                    // holds fewer rows than the server's total count. Example: with a count of 45
                    // and pages of 20, it stays on at 20 and 40 rows and turns off at 45. An empty
                    // page also turns it off.
                    if(data.medicineList != null && !data.medicineList.isEmpty() && mMateAdapter.getDataCount() < data.count){
                        if(!mGetDrugsPageDataLoader.isLoadMoreEnabled()){
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(true);
                        }
                        // If the first page filled fewer rows than the page size while the total
                        // says more exist, the next page is requested at once. Example: 12 rows of
                        // a total of 30 is below 20, so loadNextPageData runs.
                        if(mGetDrugsPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetDrugsPageDataLoader.getPageSize()){
                            mGetDrugsPageDataLoader.loadNextPageData();
                        }
                    }else{
                        if(mGetDrugsPageDataLoader.isLoadMoreEnabled()){
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data message appears only when nothing was loaded at all.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing on screen, the error replaces the list; otherwise the existing rows
                // stay and the error is only toasted.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }


    /**
     * Binds each MedicineBean to a row showing its icon, name and summary.
     */
    private class DrugsAdapter extends CommonRcvAdapter<MedicineBean> {

        protected DrugsAdapter(List<MedicineBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<MedicineBean> onCreateItem(int viewType) {
            return new AdapterItem<MedicineBean>() {
                public FrescoImageView icon;
                public TextView name;
                public TextView summary;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    summary = (TextView) root.findViewById(R.id.description);
                }

                @Override
                public void onUpdateViews(MedicineBean model, int position) {
                    super.onUpdateViews(model, position);
                    // ImageDisplayer turns the icon field into a sized picture URL before Fresco
                    // loads it.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
                    name.setText(model.name);
                    summary.setText(model.summary);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.activity_drugs_list_item;
                }

                @Override
                public void onClickItem(MedicineBean medicineBean, int position) {
                }

                @Override
                public void onLongClickItem(MedicineBean medicineBean, int position) {
                }
            };
        }
    }

}
