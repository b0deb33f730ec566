/*
 * Paged list of purchased faces with buy and download actions on each row. A PageDataLoader
 * fetches pages from FaceController into FaceBuyListAdapter through a CommonPageDataListener. The
 * adapter also listens to DownloadController and moves progress into the visible row whose model
 * URL matches the task. The listener is added in onSafePostCreate and removed in onSafeRelease.
 * The first page loads from onSafeCheckData whenever the adapter is empty and no load is running.
 * Tapping download buys the face first, then downloads it unless it already exists locally.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceBuyListItem;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class FaceBuyListActivity extends PetstarActivity {
    private RecyclerView mFaceRecyclerView;

    private LoadingView mLoadingView;
    private PageDataLoader<FaceBuyListBean> mFacesPageDataLoader;
    private FaceBuyListAdapter mFaceListAdapter;

    /**
     * Holds the latest page request, so starting a new page cancels the previous one and at most
     * one list request stays live.
     */
    private Controller mLastController;

    public static void launch(final Activity activity) {
        activity.startActivity(new Intent(activity, FaceBuyListActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_buy_list);
        initTitleBar();
        initView();
        initPageLoader();
        // The adapter is created after the loader, but the loader's delegate reads
        // mFaceListAdapter only through getAdapter at callback time, so this order holds.
        initFaceBuyAdapter();
    }

    private void initFaceBuyAdapter() {
        mFaceListAdapter = new FaceBuyListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Both checks stop a duplicate request when this hook runs again while data is already
        // shown or a load is in flight.
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        if (mFacesPageDataLoader != null) {
            mFacesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }
    }

    private void initView() {
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFaceRecyclerView.addItemDecoration(YCDecoration.divider());
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // The page arguments are fixed at creation: 20, plus 5 when on Wi-Fi or 2 otherwise. A
        // later network change does not update them.
        mFacesPageDataLoader = new PageDataLoader<FaceBuyListBean>(mFaceRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<FaceBuyListBean> listener, boolean forceRefresh, long cursor, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Each first-page request cancels the running one and registers the new
                // controller, which ties it to this activity's controller tracking.
                mLastController = registController(FaceController.getInstance().getFaceBuyList(getLoginAccount(), forceRefresh, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceBuyListBean> listener, long cursor, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages never force a refresh; only the first page passes forceRefresh
                // through.
                mLastController = registController(FaceController.getInstance().getFaceBuyList(getLoginAccount(), false, pageNum, pageSize, listener));
            }
        };

        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);

        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceBuyListBean, FaceBean>() {

            @Override
            public PageDataLoader<FaceBuyListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceBuyListBean domain) {
                // Each page's rows come from buyRecords; the shared listener fills the adapter and
                // shows the pet_text_1293 tip when the list is empty.
                return domain.buyRecords;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.pet_text_1293;
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_95));

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FaceBuyListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A result code of 2 is passed on to this screen's caller and closes it. Any other result
        // just redraws the rows, since the detail screen may have changed a face's state.
        if (resultCode == 2) {
            setResult(resultCode, data);
            finish();
        } else {
            mFaceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts both as the list adapter and as a download listener, so progress events reach rows
     * without a separate bridge.
     */
    private class FaceBuyListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceBuyListAdapter(List<FaceBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int viewType) {
            return new FaceBuyListItem() {

                @Override
                public void onClickDownloadButton(FaceBean model) {
                    // Without a network the tap stops at a toast, before any buy request is made.
                    if (!NetworkUtils.isNetworkAvailable(FaceBuyListActivity.this.getContext())) {
                        ToastUtils.show(FaceBuyListActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }

                    // A face whose files are already stored locally is neither bought nor
                    // downloaded again.
                    boolean isExist = getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model);
                    if (isExist) {
                        return;
                    }
                    buyFace();
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    // Marks the model as bought before opening the detail screen;
                    // onSafeActivityResult later redraws the list.
                    model.buyStatus = 1;
                    FaceDetailActivity.launch(FaceBuyListActivity.this, model.id);
                }

                private void buyFace() {
                    // The download starts only after the buy request reports success. A failed buy
                    // shows the exception detail and leaves buyStatus unchanged.
                    registController(FaceController.getInstance().buyFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean response) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            Toast.makeText(FaceBuyListActivity.this, exception.getDetail(), Toast.LENGTH_SHORT).show();
                        }
                    }));
                }

                private void downloadFace() {
                    // Checked again because the files may have appeared between the tap and the
                    // buy response.
                    boolean isExist = getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model);
                    if (isExist) {
                        return;
                    }
                    registController(FaceController.getInstance().downloadFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The row is reset to zero progress at start; later values arrive
                            // through the adapter's progress callback.
                            faceProgress(0);
                            UmengStatistics.addStatisticEvent(13219);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            // Both the complete and the error path redraw the whole list, so
                            // getItemType picks up the new download state.
                            mFaceListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mFaceListAdapter.notifyDataSetChanged();
                        }
                    }));
                }
            };
        }

        @Override
        public int getItemType(int position, FaceBean model) {
            // A row counts as downloaded when the model's download flag is 1 or local files exist;
            // it then gets its own view type 17 instead of the default.
            if (model.download == 1 || getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {
                return 17;
            }
            return super.getItemType(position, model);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while more pages are enabled, at least one row
            // exists and a load is running.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent are handled; other downloads that share
            // DownloadController are ignored.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    item.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    // A zero total would make the division meaningless, so both zero cases show 0.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        item.faceProgress(0);
                    } else {
                        // Float division then truncation: 512 of 2048 bytes gives 0.25 × 100 = 25,
                        // and 1 of 3 gives 33.
                        item.faceProgress((int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100));
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    // Completion and error both report to the row, with true for success and false
                    // for failure.
                    item.faceDownload(true);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    item.faceDownload(false);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        private FaceBuyListItem getFaceListItem(String url) {
            // Only rows currently on screen are searched. An off-screen row gets no update and
            // shows its state when it is bound again.
            List<FaceBuyListItem> items = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter, FaceBuyListItem.class);
            for (FaceBuyListItem item : items) {
                FaceBean model = item.getModel();
                // The first visible row whose model downloadUrl equals the task URL wins; null
                // means no visible row matches.
                if (model != null && model.downloadUrl != null && model.downloadUrl.equals(url)) {
                    return item;
                }
            }
            return null;
        }

    }

}
