/*
 * Shows a paged two-column grid of themes in which the user can spend coins on a theme, download
 * its file and apply it as the app skin. PageDataLoader asks for pages through the two overridden
 * load methods, and each reply goes to mDataRespListener, which fills RecycleAdapter and turns
 * load-more on or off. A tap on an item or a call from the preview fragment leads to an exchange
 * request, then to updateListDownload, then to DownloadController callbacks on the adapter, and
 * finally to changeTheme, which hands the file to SkinManager and posts a SkinChangeEvent.
 * mLastController holds the one page request in flight. The adapter must be registered as a
 * download listener in onSafePostCreate and removed in onSafeRelease.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.setting.adapteritem.EmptyFootItem;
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
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.util.List;

/**
 * Activity for the theme list; it also receives preview-fragment callbacks through onDownLoadTheme
 * and onBack.
 */
public class ThemeListActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener {
    /**
     * Created in initPageDataLoader, which initView calls, so it is non-null by the time
     * onSafeCheckData or any list callback reads it.
     */
    private PageDataLoader<GetThemeList> mPageDataLoader;
    /**
     * The newest page request; each new page load cancels it before replacing it, so replies from
     * an older request cannot mix into the list.
     */
    private Controller mLastController;
    private RecyclerView mRecyclerView;
    /**
     * Holds the theme beans and is also the DownloadController listener, so download callbacks
     * change the same bean objects the grid draws.
     */
    private RecycleAdapter mAdapter;
    /**
     * Starts with the account's cached coin count; later the wallet and exchange replies overwrite
     * it.
     */
    private TextView mTvCoinCount;
    /**
     * Bar that the scroll listener slides 300 px down while the list moves and back up when
     * scrolling stops.
     */
    private View mBottomLayout;

    /**
     * A null activity is ignored, so callers need not check it first.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        initTitleBar();
        initView();
    }

    /**
     * Binds the views and builds the adapter before initPageDataLoader, because the loader's
     * footer logic and the span lookup both read mAdapter.
     */
    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Item spacing is given in dp and changed to pixels for this screen's density.
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 20), ScreenUtils.dp2px(getContext(), 11)).needFirstLine());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // No item animator, so the frequent notifyItemChanged calls from download progress redraw
        // cells without running change animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh passes false, which marks it as not the initial load, unlike
                // the first fill from onSafeCheckData.
                initData(false);
            }
        });
        // Starts with no data; the first page reply fills it through setData.
        mAdapter = new RecycleAdapter(null);
        gridLayoutManager.setSpanSizeLookup(new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager));
        mRecyclerView.setAdapter(mAdapter);
        initPageDataLoader(loadingView, pullToRefreshView);
        mTvCoinCount = (TextView) findViewById(R.id.tv_balance_coin);
        mTvCoinCount.setText(String.valueOf(getLoginAccount().getCoin()));
        findViewById(R.id.btn_do_task).setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                UmengStatistics.addStatisticEvent(30462005);
                CoinTasksActivity.launch(getActivity());
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.me_fragment_skin_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // The right-hand title button opens the owned-themes screen for a result, and
        // onSafeActivityResult handles what comes back.
        titleBar.setRightView(getString(R.string.my_theme));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                UmengStatistics.addStatisticEvent(30462002);
                // The literal request code 1 has the same value as the requestCode constant below.
                MyThemesActivity.launchForResult(ThemeListActivity.this, 1);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            initData(true);
        }
        getWalletInfoRequest();
    }


    /**
     * Fetches the current coin balance; a reply that comes after the activity is destroyed, or
     * with null data, leaves the label unchanged.
     */
    private void getWalletInfoRequest() {
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onNext(Controller controller, UserWalletInfo data) {
                super.onNext(controller, data);
                if (isDestroyedActivity()) {
                    return;
                }
                if (data != null) {
                    mTvCoinCount.setText(String.valueOf(data.coin));
                }
            }
        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        //暂停正在下载的主题
        for (ThemeBean themeBean : mAdapter.getData()) {
            if (StringUtils.isEmpty(themeBean.downloadUrl)) {
                continue;
            }
            BaseDownloadTask baseDownloadTask = getRunningTask(themeBean.downloadUrl);
            if (baseDownloadTask != null) {
                baseDownloadTask.pause();
            }
        }
        DownloadController.getInstance().removeListener(mAdapter);
        cancelController(mLastController);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        // The adapter is released only here, after onSafeRelease has already removed it as a
        // download listener.
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * The flag is passed on as isFirstLoad to onLoadFirstPageData and from there to getThemeList.
     */
    private void initData(boolean isFrist) {
        mPageDataLoader.loadFirstPageData(isFrist);
    }


    /**
     * Builds the paging loader; the scroll listener built by ScrollerUtils animates the bottom
     * bar, and the last constructor argument is 5 on Wi-Fi and 2 otherwise.
     */
    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
            }
        }, null), true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> dataResponseListener, boolean isFirstLoad, long sinceId, int loadedDataCount, int pageSize) {
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), isFirstLoad, sinceId, pageSize, dataResponseListener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> dataResponseListener, long maxId, int loadedDataCount, int pageSize) {
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), false, maxId, pageSize, dataResponseListener);
                registController(mLastController);
            }
        };
        // The loader takes over the loading view and the pull-to-refresh view, so the listener
        // below changes their state only through setUILoading, setUINoDataVisible and
        // setUILoadFail.
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    /**
     * Receives every page reply; isLoadFirstData tells whether the list is replaced (first page)
     * or appended to (later pages).
     */
    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {
        @Override
        public void onCacheComplete(Controller controller, GetThemeList data) {
            if (data.themes != null && !data.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(data.themes);
                } else {
                    mAdapter.addDatas(data.themes);
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // With no cache, the loader shows its loading state until the network reply comes.
            mPageDataLoader.setUILoading();
        }

        @Override
        public void onNext(Controller controller, GetThemeList data) {
            if (data.themes != null && !data.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(data.themes);
                } else {
                    mAdapter.addDatas(data.themes);
                }
            }

            //判断是否有更多数据进行相应的操作
            if (data.themes == null || data.themes.isEmpty() || mAdapter.getDataCount() >= (data.count)) {
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    // The footer depends on the load-more flag, so it is rebuilt each time the
                    // flag changes.
                    mAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                // If the first page gave fewer items than a full page while the server still has
                // more, the next page is requested at once, so a short list still fills the
                // screen.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() == null) {
                return;
            }
            //如果数据为空则显示无数据页面
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // A failure with nothing shown replaces the list with the loader's fail state; with
            // data already shown, it only shows a toast, so the loaded items stay.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };


    /**
     * Grid adapter for ThemeBean items; as DownloadController's listener it finds beans by
     * download URL and updates their progress and status fields in place.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener {

        protected RecycleAdapter(List<ThemeBean> list) {
            super(list);
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            if (mPageDataLoader != null
                    && mPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0
                    && mPageDataLoader.isLoadingData()) {
                return new LoadMoreFootItem(getActivity(), mRecyclerView);
            }
            return new EmptyFootItem(getActivity(), mRecyclerView) {

                @Override
                public int getFlagHeight() {
                    return 53;
                }
            };
        }

        @Override
        public AdapterItem<ThemeBean> onCreateItem(int viewType) {
            return new ThemeItem() {
                @Override
                public Account getLoginAccount() {
                    return ThemeListActivity.this.getLoginAccount();
                }

                @Override
                public void onClickChangeTheme(ThemeBean themeBean) {
                    changeTheme(themeBean);
                }

                @Override
                public void onClickImageTheme(ThemeBean themeBean) {
                    showDialog(themeBean);
                }

                @Override
                public void onClickDownloadTheme(ThemeBean themeBean) {
                    if (themeBean == null || StringUtils.isEmpty(themeBean.downloadUrl)) {
                        return;
                    }
                    if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                        ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                        return;
                    }
                    if (themeBean.status == 1) {
                        updateListDownload(themeBean);
                    } else {
                        // A consumeType other than 1 asks for confirmation before the exchange;
                        // consumeType 1 sends the exchange request at once.
                        if (themeBean.consumeType != 1) {
                            showExchangeDialog(themeBean);
                        } else {
                            exChangeThemeRequest(themeBean);
                        }
                    }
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
            if (isDestroyedActivity()) {
                return;
            }
            String downloadUrl = task.getUrl();
            if (StringUtils.isEmpty(downloadUrl)) {
                return;
            }
            for (int index = 0; index < mAdapter.getDataCount(); index++) {
                ThemeBean themeBean = mAdapter.getItem(index);
                if (themeBean != null && downloadUrl.equals(themeBean.downloadUrl)) {
                    themeBean.downloadProgress = (int) (((float) soFarBytes / (float) totalBytes) * 100f);
                    themeBean.downloadStatus = 1;
                    mAdapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtils.e("blockComplete");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            LogUtils.e("completed");
            final String downloadUrl = task.getUrl();
            if (StringUtils.isEmpty(downloadUrl)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            if (isDestroyedActivity()) {
                return;
            }
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // The rename has to finish before changeTheme runs, because changeTheme reads
                    // the local theme path for the same URL.
                    FileUtils.fileRename(getLoginAccount().getThemeStoreManager().getLocalThemeFile(downloadUrl), getLoginAccount().getThemeStoreManager().getTempDownloadFile(downloadUrl));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int index = 0; index < mAdapter.getDataCount(); index++) {
                                ThemeBean themeBean = mAdapter.getItem(index);
                                if (themeBean != null && downloadUrl.equals(themeBean.downloadUrl)) {
                                    changeTheme(themeBean);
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
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            if (isDestroyedActivity()) {
                return;
            }
            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            for (int index = 0; index < mAdapter.getDataCount(); index++) {
                ThemeBean themeBean = mAdapter.getItem(index);
                if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                    //下载失败状态
                    themeBean.downloadStatus = 0;
                    mAdapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            e.printStackTrace();
            if (isDestroyedActivity()) {
                return;
            }
            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            for (int index = 0; index < mAdapter.getDataCount(); index++) {
                ThemeBean themeBean = mAdapter.getItem(index);
                if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                    //下载失败状态
                    themeBean.downloadStatus = 0;
                    mAdapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            LogUtils.e("retry ");
        }

        @Override
        public void warn(BaseDownloadTask task) {
            LogUtils.e("warn");
        }

        @Override
        public boolean hasFootView() {
            return true;
        }
    }

    @Override
    public void onBack() {
    }

    private void showDialog(ThemeBean themeBean) {
        // Opens the preview fragment for the bean; its choices come back through onDownLoadTheme.
        ThemePreviewFragment themePreviewFragment = ThemePreviewFragment.newInstance(themeBean);
        themePreviewFragment.show(getSupportFragmentManager(), "fragment_preview");
    }

    private void showExchangeDialog(final ThemeBean themeBean) {
        // The confirmation text is built from the theme name and its display count; confirming
        // sends the exchange request, cancelling does nothing.
        String countSplit = String.format(getString(R.string.download_theme_exchange_tip),
                themeBean.themeName,
                String.valueOf(themeBean.getDisplayCount()));
        getDialogModule().showTwoBtnDialog(countSplit,
                getString(R.string.sure),
                getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        exChangeThemeRequest(themeBean);
                        UmengStatistics.addStatisticEvent(36023012);
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
    }

    /**
     * Spends coins on the theme with a blocking progress dialog; a non-null reply sets status to
     * 1, starts the download and shows the coin balance from the reply. A null reply only closes
     * the dialog.
     */
    private void exChangeThemeRequest(final ThemeBean themeBean) {
        registController(SettingController.getInstance().exchangeTheme(getLoginAccount(), themeBean.themeId, themeBean.getDisplayCount(), new Listener<ExchangeBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(getString(R.string.data_requesting), true);
            }

            @Override
            public void onNext(Controller controller, ExchangeBean data) {
                getDialogModule().dismissDialog();
                if (data != null) {
                    themeBean.status = 1;
                    updateListDownload(themeBean);
                    mTvCoinCount.setText(String.valueOf(data.coin));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                ToastUtils.show(ThemeListActivity.this, clientException.getDetail());
                getDialogModule().dismissDialog();
            }
        }));

    }


    /**
     * Has the same value as the literal passed to MyThemesActivity.launchForResult.
     */
    public static final int requestCode = 1;

    /**
     * downloadTheme.downloadUrl must be non-null, because equals is called on it. Matching beans
     * get progress 5, the passed status and downloadStatus 1 before the download starts.
     */
    public void updateListDownload(ThemeBean downloadTheme) {
        for (int index = 0; index < mAdapter.getDataCount(); index++) {
            ThemeBean themeBean = mAdapter.getItem(index);
            if (themeBean != null && downloadTheme.downloadUrl.equals(themeBean.downloadUrl)) {
                themeBean.downloadProgress = 5;
                themeBean.status = downloadTheme.status;
                themeBean.downloadStatus = 1;
                mAdapter.notifyItemChanged(index);
            }
        }
        BaseDownloadTask task = getRunningTask(downloadTheme.downloadUrl);
        LogUtils.e("task is running : " + (task != null ? task.isRunning() : "task is null"));
        // With no running task the theme store starts a new download; a task that exists, is in
        // use and is not running is reused and started again; a task that is running is left
        // alone.
        if (task == null) {
            getLoginAccount().getThemeStoreManager().downloadTheme(downloadTheme.downloadUrl);
        } else {
            if (task.isUsing() && !task.isRunning()) {
                task.reuse();
                task.start();
            }
        }
    }

    /**
     * Looks up the active download task for a URL; null means none is active.
     */
    public BaseDownloadTask getRunningTask(String downloadUrl) {
        return DownloadController.getInstance().getRunningDownloadTask(downloadUrl);
    }

    @Override
    public void onDownLoadTheme(ThemeBean downloadTheme) {
        if (downloadTheme != null && (downloadTheme.isDefault == 1 || !StringUtils.isEmpty(downloadTheme.downloadUrl))) {
            if (SkinManager.getInstance().isCurrTheme(getLoginAccount(), downloadTheme)) {
                return;
            }
            // Only non-default themes are checked against the theme store's version rule; the
            // default theme never is.
            if (downloadTheme.isDefault != 1) {
                if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(downloadTheme.lessVersion)) {
                    ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                    return;
                }
            }
            // The default theme, or one with status 1 and downloadStatus 3 (the value onComplete
            // below sets), is applied at once; status 1 alone means download; anything else goes
            // through exchange.
            if (downloadTheme.isDefault == 1 || (downloadTheme.status == 1 && downloadTheme.downloadStatus == 3)) {
                changeTheme(downloadTheme);
            } else if (downloadTheme.status == 1) {
                updateListDownload(downloadTheme);
            } else {
                if (downloadTheme.consumeType != 1) {
                    showExchangeDialog(downloadTheme);
                } else {
                    exChangeThemeRequest(downloadTheme);
                }
            }
        }
    }

    /**
     * The default theme clears every skin, redraws the list and posts a SkinChangeEvent at once;
     * other themes need a URL and an accepted version, and their file is loaded from the local
     * theme path.
     */
    private void changeTheme(final ThemeBean themeBean) {
        if (themeBean.isDefault == 1) {
            SkinManager.getInstance().removeAnySkin(getLoginAccount());
            mAdapter.notifyDataSetChanged();
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
            return;
        }
        //主要进行更换主题的操作
        if (StringUtils.isEmpty(themeBean.downloadUrl)) {
            ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
            return;
        }
        // A theme whose version is no longer accepted also has its local file deleted, so it
        // cannot be applied from that file later.
        if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
            ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            getLoginAccount().getThemeStoreManager().delThemeFileIfExits(themeBean.downloadUrl);
            return;
        }
        UmengStatistics.addStatisticEvent(30462003, themeBean.themeId);
        final String downloadUrl = themeBean.downloadUrl;
        final String cachePath = getLoginAccount().getThemeStoreManager().getLocalThemePath(downloadUrl);
        // SkinManager takes the local file path, package name, version and name; its callback
        // updates only the first bean whose URL matches.
        SkinManager.getInstance().changeSkin(getLoginAccount(), cachePath, themeBean.packageName, themeBean.lessVersion, themeBean.themeName, new ISkinChangingCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                for (int index = 0; index < mAdapter.getDataCount(); index++) {
                    ThemeBean themeBean = mAdapter.getItem(index);
                    if (themeBean != null && !StringUtils.isEmpty(themeBean.downloadUrl)) {
                        if (themeBean.downloadUrl.equals(downloadUrl)) {
                            themeBean.downloadProgress = 0;
                            themeBean.downloadStatus = 0;
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                for (int index = 0; index < mAdapter.getDataCount(); index++) {
                    ThemeBean themeBean = mAdapter.getItem(index);
                    if (themeBean != null && !StringUtils.isEmpty(themeBean.downloadUrl)) {
                        if (themeBean.downloadUrl.equals(downloadUrl)) {
                            themeBean.downloadProgress = 100;
                            themeBean.downloadStatus = 3;
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
            }
        });

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (resultCode == 1011) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
