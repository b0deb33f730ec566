/*
 * Shows the signed-in account's themes in a two-column paged grid and lets the user download,
 * preview and apply them. A PageDataLoader fetches pages through SettingController, and
 * mDataRespListener writes each page into RecycleAdapter and switches load-more on or off. The
 * same adapter is registered with DownloadController, so download callbacks update each theme's
 * progress fields; when a download completes, the file is renamed and the theme is applied.
 * changeTheme goes through SkinManager and posts a SkinChangeEvent on success. The skin path
 * captured when the screen opens is compared on exit, and RESULT_CHANGE is set when it differs.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.setting.adapteritem.ThemeItem;
import callara.client.android.petstar.ui.skin.ISkinChangingCallback;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 我的皮肤
 */
public class MyThemesActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener{
    private RecyclerView  mRecyclerView;
    private RecycleAdapter mAdapter;
    private PageDataLoader<GetThemeList> mPageDataLoader;
    private Controller mLastController;
    /**
     * Skin plugin path recorded in initView. Both exit paths compare it with SkinManager's current
     * path to decide whether to report RESULT_CHANGE.
     */
    private String mCurrThemePath;

    /**
     * Set only when the active skin path differs from the one seen at start. Without a change,
     * back uses the default handling and no result code is set here.
     */
    public static final int RESULT_CHANGE=1011;

    /**
     * Does nothing for a null activity. Started with startActivity, this screen's result code
     * reaches no caller.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyThemesActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_CHANGE for requestCode when a different skin is active as the screen
     * closes.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyThemesActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before both init calls, because they look up their views by id.
        setContentView(R.layout.activity_my_theme);
        initTitleBar();
        initView();
    }

    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 20), ScreenUtils.dp2px(getContext(), 11)).needFirstLine());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache and requests the first page again.
                initData(false);
            }
        });

        // The adapter starts empty; rows arrive only through mDataRespListener.
        mAdapter = new RecycleAdapter(null);

        layoutManager.setSpanSizeLookup(new CommonHeaderSpanSizeLookup(mAdapter, layoutManager));
        mRecyclerView.setAdapter(mAdapter);
        // Called after mRecyclerView is assigned, because the loader's constructor takes it.
        initPageDataLoader(loadingView, pullToRefreshView);
        mCurrThemePath=SkinManager.getInstance().getCurPluginPath();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(getString(R.string.my_theme));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Sets the result before finishing when a theme was applied or reset while the
                // screen was open.
                if(!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())){
                    setResult(RESULT_CHANGE);
                }
               finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers the adapter for download callbacks. onSafeRelease removes it, so the two calls
        // must stay paired.
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads, reading the cache first, only when nothing is shown and no request is in flight.
        // Returning to a screen that already has rows does not refetch.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    @Override
    public void onBackPressed() {
        // When the skin changed, this sets the result and finishes itself instead of calling
        // super.
        if(!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())){
            setResult(RESULT_CHANGE);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The adapter is unregistered first so no further download callbacks reach it once the
        // screen is being released.
        DownloadController.getInstance().removeListener(mAdapter);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void initData(boolean checkCache) {
        mPageDataLoader.loadFirstPageData(checkCache);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> dataRespListener, boolean checkCache, long cursorKey, int offsetIndex, int pageRowNumber) {

                // Cancels any earlier request before starting a new one, so only the latest
                // controller delivers to dataRespListener.
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), checkCache, cursorKey, pageRowNumber, dataRespListener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> dataRespListener, long cursorKey, int offsetIndex, int pageRowNumber) {
                cancelController(mLastController);
                // Next pages never read the cache. cursorKey and pageRowNumber come from the
                // loader.
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), false, cursorKey, pageRowNumber, dataRespListener);
                registController(mLastController);
            }
        };
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }


    /**
     * Delegate listener set on the loader. It fills the adapter from cached and network pages and
     * decides whether more pages exist.
     */
    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {

        @Override
        public void onCacheComplete(Controller controller, GetThemeList data) {
            super.onCacheComplete(controller, data);
            // A null or empty cached page leaves the adapter untouched. The first page replaces
            // the data and later pages append.
            if (data.themes != null && !data.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(data.themes);
                } else {
                    mAdapter.addDatas(data.themes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetThemeList data) {
            super.onNext(controller, data);
            if (data.themes != null && !data.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(data.themes);
                } else {
                    mAdapter.addDatas(data.themes);
                }
            }

            // Load-more stays on while the page was non-empty and the adapter holds fewer rows
            // than data.count. For example, count 45 with 20 rows loaded keeps it on, while an
            // empty page or 45 of 45 turns it off. The header and footer are refreshed only when
            // the flag actually flips.
            if (data.themes != null && !data.themes.isEmpty() && mAdapter.getDataCount() < data.count) {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }

                // A short first page triggers one more load at once to fill the grid, as long as
                // the server reports more rows. For example, 12 rows with a page size of 20 and a
                // count of 30 requests the next page.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            // With nothing on screen, the error goes into the loading view. With rows already
            // shown, it appears only as a toast and the list stays visible.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }


        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // Returns early when getActivity() is null. Otherwise, an adapter that is still empty
            // after the request shows the no-data state.
            if (getActivity() == null) {
                return;
            }
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }
    };

    @Override
    public void onBack() {

    }

    /**
     * 获取任务（任务进度，任务状态，任务是否正在运行）
     */
    public BaseDownloadTask getRunningTask(String url) {
        // A null result means DownloadController has no task for this url; updateListDownload then
        // starts a fresh download.
        return DownloadController.getInstance().getRunningDownloadTask(url);
    }

    private void showDialog( ThemeBean data){
        // This dialog's OnFragmentInteractionListener callbacks land in onDownLoadTheme and onBack
        // on this activity.
        ThemePreviewFragment newFragment = ThemePreviewFragment.newInstance(data);
        newFragment.show(getSupportFragmentManager(), "fragment_preview");
    }

    @Override
    public void onDownLoadTheme(ThemeBean data) {
        // Ignores a null bean, a non-default theme with no download url, and the theme already
        // applied for this account.
        if (data == null || (data.isDefault != 1 && StringUtils.isEmpty(data.downloadUrl))
                || SkinManager.getInstance().isCurrTheme(getLoginAccount(), data)) {
            return;
        }
        // A non-default theme whose lessVersion the store manager rejects is refused with a toast,
        // and nothing is downloaded or applied.
        if (data.isDefault != 1 && !getLoginAccount().getThemeStoreManager().isThemeVersionEnable(data.lessVersion)) {
            ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            return;
        }
        // default theme or already downloaded: apply directly, otherwise start the download
        if (data.isDefault == 1 || data.downloadStatus == 3) {
            changeTheme(data);
        } else if (data.status == 1) {
            // Reached only for a non-default theme whose downloadStatus is not 3 and whose status
            // is 1; any other status does nothing.
            updateListDownload(data);
        }
    }


    /**
     * Grid adapter that also receives DownloadController callbacks. Each callback finds rows by
     * matching the task url to ThemeBean.downloadUrl; progress, pause and error update every row
     * with that url.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener {

        protected RecycleAdapter(List<ThemeBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a page
            // request is in flight. The null check covers calls made before the loader exists.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&  mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<ThemeBean> onCreateItem(int viewtype) {
            // Each row forwards its clicks to the activity: apply, open the preview dialog, or
            // download.
            return new ThemeItem() {
                @Override
                public Account getLoginAccount() {
                    return MyThemesActivity.this.getLoginAccount();
                }

                @Override
                public void onClickChangeTheme(ThemeBean data) {
                    changeTheme(data);
                }

                @Override
                public void onClickImageTheme(ThemeBean data) {
                    showDialog(data);
                }

                @Override
                public void onClickDownloadTheme(ThemeBean data) {
                        // Unlike the preview path, the row button needs only a download url and an
                        // accepted version. It does not check status or whether the theme is
                        // already applied.
                        if(data ==null || StringUtils.isEmpty(data.downloadUrl)){
                           return;
                        }
                        if(data.isDefault!=1&&!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(data.lessVersion)){
                            ToastUtils.show(getApplicationContext(),getString(R.string.curr_theme_is_deprecated));
                            return;
                        }
                        updateListDownload(data);
                }
            };
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("pending   soFarBytes : " + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            LogUtils.e("connected eTag : " + etag + " isContinue : " + isContinue + " soFarBytes" + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("progress  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            // Callbacks can arrive after the screen is gone, so rows are left alone once the
            // activity is destroyed.
            if (MyThemesActivity.this.isDestroyedActivity()) {
                return;
            }
            String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean data = mAdapter.getItem(i);
                if (data != null && url.equals(data.downloadUrl)) {
                    // Percentage computed from bytes and truncated to an int; 512 of 2048 bytes
                    // gives 0.25 × 100 = 25. downloadStatus becomes 1, the same value
                    // updateListDownload sets when a download begins.
                    data.downloadProgress = (int) ((soFarBytes / (float) totalBytes) * 100);
                    data.downloadStatus = 1;
                    MyThemesActivity.this.mAdapter.notifyItemChanged(i);
                }
            }

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtils.e("blockComplete");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // A task with no url cannot be matched to a row, so the user only sees the failure
            // toast. This check runs before the destroyed check.
            final String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show(getContext(),getString(R.string.skin_change_failure));
                return;
            }
            if (MyThemesActivity.this.isDestroyedActivity()) {
                return;
            }
            // FileUtils.fileRename is called off the UI thread with the store manager's local
            // theme file and temp download file for the url. Only after it returns is the theme
            // applied, back on the UI thread.
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    File download = getLoginAccount().getThemeStoreManager().getLocalThemeFile(url);
                    File localFile = getLoginAccount().getThemeStoreManager().getTempDownloadFile(url);
                    FileUtils.fileRename(download, localFile);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first row with this url is applied, so changeTheme runs
                            // once per completed download.
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                ThemeBean data = mAdapter.getItem(i);
                                if (data != null && url.equals(data.downloadUrl)) {
                                    changeTheme(data);
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("paused :  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            if (MyThemesActivity.this.isDestroyedActivity()) {
                return;
            }
            String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean data = mAdapter.getItem(i);
                if (data != null && url.equals(data.downloadUrl)) {
                    // Pause resets matching rows to downloadStatus 0 but keeps their
                    // downloadProgress.
                    data.downloadStatus = 0;
                    MyThemesActivity.this.mAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            // The toast runs before the null and destroyed checks, so it appears for every
            // reported error.
            ToastUtils.show(getContext(),getString(R.string.file_download_error));
            e.printStackTrace();
            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            if (MyThemesActivity.this.isDestroyedActivity()) {
                return;
            }

            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean data = mAdapter.getItem(i);
                if (data != null && task.getUrl().equals(data.downloadUrl)) {
                    data.downloadStatus = 0;
                    MyThemesActivity.this.mAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            LogUtils.e("retry ");
        }

        @Override
        public void warn(BaseDownloadTask task) {
            LogUtils.e("warn");
        }
    }


    /**
     * Marks every row with this url as started (progress 5, downloadStatus 1) before any bytes
     * arrive. It then asks the store manager to download when no task exists for the url, or
     * restarts an existing task that is in use but not running; a task that is already running is
     * left alone. Both callers make sure data.downloadUrl is non-empty first.
     */
    public void updateListDownload(ThemeBean data) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            ThemeBean temp = mAdapter.getItem(i);
            if (temp != null && data.downloadUrl.equals(temp.downloadUrl)) {
                temp.downloadProgress = 5;
                temp.downloadStatus = 1;
                mAdapter.notifyItemChanged(i);
            }
        }
        BaseDownloadTask task = getRunningTask(data.downloadUrl);
        LogUtils.e("task is running : " + (task != null ? task.isRunning() : "task is null"));
        if (task == null) {
            getLoginAccount().getThemeStoreManager().downloadTheme(data.downloadUrl);
        } else if (task.isUsing() && !task.isRunning()) {
            task.reuse();
            task.start();
        }
    }

    private void changeTheme(final ThemeBean data) {

        // The default theme needs no file: any skin is removed, every row redraws and
        // SkinChangeEvent is posted at once.
        if (data.isDefault == 1) {
            SkinManager.getInstance().removeAnySkin(getLoginAccount());
            mAdapter.notifyDataSetChanged();
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
            return;
        }

        if (StringUtils.isEmpty(data.downloadUrl)) {
            ToastUtils.show(getContext(),getString(R.string.skin_change_failure));
            return;
        }
        // A rejected version also calls delThemeFileIfExits for the url before refusing with a
        // toast.
        if(!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(data.lessVersion)){
            ToastUtils.show(getApplicationContext(),getString(R.string.curr_theme_is_deprecated));
            getLoginAccount().getThemeStoreManager().delThemeFileIfExits(data.downloadUrl);
            return;
        }
        String path = getLoginAccount().getThemeStoreManager().getLocalThemePath(data.downloadUrl);
        // changeSkin receives the local path for the url plus the bean's package name, version and
        // theme name. Rows change only in onComplete; failures show a toast.
        SkinManager.getInstance().changeSkin(getLoginAccount(), path, data.packageName,data.lessVersion, data.themeName,new ISkinChangingCallback() {
            @Override
            public void onError(Exception e) {
                ToastUtils.show(getContext(),getString(R.string.skin_change_failure));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                // On success, the first row with a matching url is set to progress 100 and
                // downloadStatus 3, which onDownLoadTheme treats as ready to apply directly. The
                // whole grid is then redrawn so the previously applied row refreshes too, and
                // SkinChangeEvent is posted on the common event bus.
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ThemeBean temp = mAdapter.getItem(i);
                    if (temp != null && !StringUtils.isEmpty(temp.downloadUrl) && temp.downloadUrl.equals(data.downloadUrl)) {
                        temp.downloadProgress = 100;
                        temp.downloadStatus = 3;
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
            }
        });
    }
}
