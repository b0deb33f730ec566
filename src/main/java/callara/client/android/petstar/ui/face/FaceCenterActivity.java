/*
 * Shows a paged, scrolling list of faces under a banner header, and lets the user buy a face,
 * download it and watch its progress. onSafeCreate builds the title bar, the views, the page
 * loader and then the adapter. The loader fetches each page through FaceController and tracks only
 * its latest request in mLastController. The delegate listener is given the adapter and a way to
 * pull each page's rows. The adapter also acts as a DownloadController listener from post-create
 * until release, matching each download callback to a visible row by URL. Results from child
 * screens either close this screen or redraw the list.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceCenterHeadItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceListItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

public class FaceCenterActivity extends PetstarActivity {

    /**
     * A null activity is ignored, so callers need no check of their own.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, FaceCenterActivity.class));
        }
    }

    /**
     * Request code 0 is fixed, and onSafeActivityResult never reads requestCode, so only the
     * result code decides what happens.
     */
    public static void launchForResult(Activity activity) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, FaceCenterActivity.class), 0);
        }
    }

    private RecyclerView mFaceRecyclerView;
    private PageDataLoader<FaceCenterListBean> mFacesPageDataLoader;
    private FaceListAdapter mFaceListAdapter;
    /**
     * Holds only the most recent page request; each page load cancels it before replacing it, so
     * at most one list request is tracked here at a time.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;
    /**
     * Created in initFaceAdapter and handed to the adapter as its header, so the same instance
     * gets the resume/stop scroll calls and the destroy-time release.
     */
    private FaceCenterHeadItem mFaceCenterHeadItem;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_center);
        initTitleBar();
        initView();
        initPageLoader();
        initFaceAdapter();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1133));
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });

        // The settings icon on the right opens the face management screen and records a statistics
        // event.
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                FaceManageActivity.launch(FaceCenterActivity.this);
                UmengStatistics.addStatisticEvent(13218);
            }
        });
    }


    public void initView() {
        mFaceRecyclerView = (RecyclerView)findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFaceRecyclerView.addItemDecoration(YCDecoration.divider());
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, read once here and not
        // rechecked if the connection changes later.
        mFacesPageDataLoader = new PageDataLoader<FaceCenterListBean>(mFaceRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){

            @Override
            protected void onLoadFirstPageData(Listener<FaceCenterListBean> listener, boolean first, long currentTime, int page, int pageSize) {
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), first, page, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceCenterListBean> listener, long currentTime, int page, int pageSize) {
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), false, page, pageSize, listener);
                registController(mLastController);
            }
        };
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceCenterListBean, FaceBean>() {
            @Override
            public PageDataLoader<FaceCenterListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceCenterListBean faceCenterListBean) {
                // Each page's rows come from its maps list; that list is what reaches the adapter.
                return faceCenterListBean.maps;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.loading_no_data;
            }
        });
    }


    private void initFaceAdapter() {
        // The header item is subclassed only to handle banner clicks; its view is built with the
        // same RecyclerView the list uses.
        mFaceCenterHeadItem = new FaceCenterHeadItem(getActivity(), mFaceRecyclerView){
            @Override
            public void onClickAd(AdBean adBean) {
                // Each banner click is logged with its place and id before it is routed.
                Map<String, Object> extra = new ArrayMap<>();
                extra.put("place", adBean.placeType);
                extra.put("bannerId", adBean.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click",extra));
                // Routing by openType: 1 opens the in-app web view with the URL and content, 2
                // runs the URL as a command, 3 opens it externally; any other value is only
                // logged.
                if(adBean.openType == 1){
                    PublicWebViewActivity.launch(FaceCenterActivity.this.getActivity(), adBean.redirectUrl, adBean.content);
                }else if(adBean.openType == 2){
                    new DraviDorCommandHandlers(FaceCenterActivity.this.getActivity()).executeCommand(adBean.redirectUrl);
                }else if(adBean.openType == 3){
                    PublicWebViewActivity.launchExternal(FaceCenterActivity.this.getActivity(), adBean.redirectUrl);
                }
                UmengStatistics.addStatisticEvent(32016020, adBean.id);
            }
        };
        // Starts with no data; rows arrive later from the page loader through the delegate
        // listener.
        mFaceListAdapter = new FaceListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter is added as a download listener here and removed in onSafeRelease; the two
        // calls must stay paired or the shared controller keeps a reference to this screen.
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and no load is running, so coming back to a filled
        // screen does not refetch page one.
        if(mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Banner auto-scroll runs only while the screen is resumed; onSafeStop halts it.
        startViewpagerScroll();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        stopViewpagerScroll();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Teardown happens in this order: stop receiving download callbacks, cancel any pending
        // list request, then release the loader.
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        cancelController(mLastController);
        if(mFacesPageDataLoader != null) {
            mFacesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Both null checks guard against a destroy that happens before initFaceAdapter has run.
        if(mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }
        if(mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.release();
        }
    }

    public void stopViewpagerScroll() {
        if(mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll() {
        if(mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Result code 2 is passed back to this screen's caller with its data; RESULT_OK only
        // closes the screen; any other code, such as a plain back press from the detail screen,
        // redraws the list so each row's item type is recomputed from the current download state.
        if(resultCode == 2) {
            setResult(resultCode, data);
            finish();
        }else if(resultCode == Activity.RESULT_OK) {
            finish();
        }else {
            mFaceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves the list rows and also takes download callbacks, so it can update visible rows while
     * a face downloads.
     */
    private class FaceListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceListAdapter(List<FaceBean> dataList) {
            super(dataList);
        }

        @Override
        public int getItemType(int position, FaceBean model) {
            // A face counts as downloaded if the server marks download == 1 or its files already
            // exist locally. For example, a face with download 0 whose files are on disk still
            // gets type 17.
            if(model.download == 1 || getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)){
                // item type for faces already downloaded
                return 17;
            }else {
                return super.getItemType(position, model);
            }
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mFaceCenterHeadItem;
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int viewType) {
            // A new row item is created for each view type requested; its callbacks act on that
            // row's current model.
            return new FaceListItem() {
                @Override
                public void onClickDownloadButton(FaceBean model) {
                    if(NetworkUtils.isNetworkAvailable(FaceCenterActivity.this.getContext())){
                        // Needs a network first; a paid face not yet bought (gold 5, buyStatus 0)
                        // asks for confirmation with the price, while free or already-bought faces
                        // go straight to buyFace. The null negative callback makes cancel just
                        // close the dialog.
                        if(model.gold > 0 && model.buyStatus == 0){
                            FaceCenterActivity.this.getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_292), model.gold), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    buyFace();
                                }
                            }, null);
                        }else {
                            buyFace();
                        }

                    }else {
                        ToastUtils.show(FaceCenterActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    }
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    UmengStatistics.addStatisticEvent(36016001);
                    FaceDetailActivity.launch(FaceCenterActivity.this, model.id);
                }

                private void buyFace() {
                    // The buy request runs even for free faces; on success buyStatus is set to 1
                    // locally, so the next click skips the price dialog, and the download starts.
                    FaceCenterActivity.this.registController(FaceController.getInstance().buyFace(FaceCenterActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(FaceCenterActivity.this, error.getDetail());
                        }
                    }));
                }

                private void downloadFace() {
                    // Skips the request when the face's files already exist, so a repeat tap after
                    // a finished download does nothing.
                    if(!FaceCenterActivity.this.getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)){
                        FaceCenterActivity.this.registController(FaceController.getInstance().downloadFace(FaceCenterActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // Resets the row's progress to 0 as soon as the download starts,
                                // before any progress callbacks arrive.
                                faceProgress(0);
                                UmengStatistics.addStatisticEvent(13219);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // Completion and error both redraw the whole list, so getItemType
                                // re-checks the local files and the row switches type or stays as
                                // it was.
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                        }));
                    }
                }

            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages are allowed, at least one row
            // exists and a load is running; an empty list never gets a footer.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem(){
            return new LoadMoreFootItem(FaceCenterActivity.this.getActivity(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // DownloadController is shared, so only tasks tagged with a FaceDownloadEvent are
            // handled here; other downloads are ignored.
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem li = getFaceListItem(task.getUrl());
                if(li != null) {
                    li.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem li = getFaceListItem(task.getUrl());
                if(li != null) {
                    // A zero total would make the float division give Infinity or NaN, so both
                    // zeros fall back to 0%.
                    if(totalBytes == 0 || soFarBytes == 0) {
                        li.faceProgress(0);
                    }else {
                        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25.0, passed on as 25; the
                        // cast truncates, so 2047 of 2048 shows 99.
                        float p = Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100;
                        li.faceProgress((int)p);
                    }
                }
            }
        }

        /**
         * Pausing leaves the row's shown progress untouched.
         */
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Marks the matching visible row as downloaded; the item-type change to 17 comes
            // later, when the list is redrawn.
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem li = getFaceListItem(task.getUrl());
                if(li != null) {
                    li.faceDownload(true);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Marks the matching visible row as failed, using the same tag filter and URL lookup
            // as the other callbacks.
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem li = getFaceListItem(task.getUrl());
                if(li != null) {
                    li.faceDownload(false);
                }
            }
        }

        private FaceListItem getFaceListItem(String downloadUrl) {
            // Searches only the FaceListItem rows currently on screen; a row scrolled out of view
            // returns null and misses the update, and when two rows share a URL the first one
            // found wins.
            List<FaceListItem> items = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter, FaceListItem.class);
            for(FaceListItem li : items) {
                FaceBean f = li.getModel();
                // Rows without a model or a download URL are skipped, so a null downloadUrl
                // argument never matches.
                if(f != null && f.downloadUrl != null){
                    if(f.downloadUrl.equals(downloadUrl)) {
                        return li;
                    }
                }
            }
            return null;
        }

        /**
         * The remaining download callbacks are left empty; only pending, progress, completed and
         * error touch the rows.
         */
        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }
}
