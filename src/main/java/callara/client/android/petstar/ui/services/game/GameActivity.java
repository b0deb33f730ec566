/*
 * Shows a game catalogue screen in one RecyclerView: an ad banner header, a block of featured
 * games that can be shown as three rows or in full, and a paged list of further games. Two request
 * streams fill mNativeGameBeanList and mWebGameBeanList. Whenever a first page or a featured list
 * arrives, both lists are joined, featured block first, and handed to the adapter whole; later
 * pages are only appended. The adapter is also a download listener and matches callbacks to rows
 * by download URL, and a package broadcast receiver updates rows on install or removal. Requests
 * start in onSafeCheckData or from pull-to-refresh and are cancelled in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.game.adapteritem.FineGameArrowItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameTypeItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;

    private GameAdapter mGameAdapter;

    /**
     * Drives paging of the second block; its overrides call getGameList with the offset and count
     * it supplies.
     */
    private PageDataLoader<GetGamesBean> mPageDataLoader;

    /**
     * Kept from onCreateItem so pull-to-refresh can reset the arrow row; it stays null until that
     * row is created.
     */
    private FineGameArrowItem mFineGameArrowItem;

    /**
     * Latest request of each stream; each is cancelled before a replacement starts and again on
     * release.
     */
    private Controller mLastFineGameListController;
    private Controller mLastGameController;

    /**
     * Displayed featured block: a uiType 1 header, then three games or all of them, plus a uiType
     * 3 arrow row when there are more than three.
     */
    private List<GameBean> mNativeGameBeanList = new ArrayList<>();

    /**
     * Full featured list from the last response; setGetFindGameList cuts the displayed block from
     * it.
     */
    private List<GameBean> mAllNativeGameBeanList;

    /**
     * Paged block: a uiType 2 header followed by every loaded game, so its size minus one is the
     * count of loaded games.
     */
    private List<GameBean> mWebGameBeanList = new ArrayList<>();
    /**
     * Assigned only when the header row is bound, so every use checks it for null.
     */
    private AdsView mAdsView;
    /**
     * Runs the list scan on the main thread, where the adapter's list is changed, then
     * notifyDataSetChanged. Only a matching package causes a redraw.
     */
    private BroadcastReceiver apkInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry the package name as the scheme-specific part of a package:
            // URI; without data there is nothing to match.
            if (intent == null || intent.getData() == null) return;
            final String packageName = intent.getData().getSchemeSpecificPart();
            final String action = intent.getAction();

            LogUtils.e("GameActivity action : " + intent.getAction() + "  packageName : " + packageName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (updateGameList(packageName, action)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGameAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }, 0);

        }
    };

    /**
     * A null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, GameActivity.class));
    }

    /**
     * Builds the list, sets up paging and refresh, and registers the package receiver; data
     * requests wait for onSafeCheckData.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the notifyItemChanged calls made during downloads redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            // Pull-to-refresh skips caches for both streams, resets the arrow row and reloads the
            // ads.
            @Override
            public void onRefresh() {
                getFineGameList(false);
                mPageDataLoader.loadFirstPageData(false);
                if (mFineGameArrowItem != null) {
                    mFineGameArrowItem.onRefresh();
                }
                if (mAdsView != null) {
                    mAdsView.refreshData();
                }
            }
        });
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, read once when the
        // screen is created.
        mPageDataLoader = new PageDataLoader<GetGamesBean>(mRecyclerView, null, false, 20, (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {

            @Override
            protected void onLoadFirstPageData(Listener<GetGamesBean> listener, boolean usingCache, long offset, int index, int count) {
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), usingCache, offset, count, listener);
                registController(mLastGameController);

            }

            @Override
            protected void onLoadNextPageData(Listener<GetGamesBean> listener, long offset, int index, int count) {
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), false, offset, count, listener);
                registController(mLastGameController);

            }

        };

        // The loader receives the refresh and loading views to show its state, and forwards
        // results to the listener from getGameListListener.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getGameListListener());
        // The adapter starts empty; rows arrive through setData.
        mGameAdapter = new GameAdapter(null);
        mRecyclerView.setAdapter(mGameAdapter);
        // Registered here and unregistered in onSafeDestroy.
        initApkInstallReceiver();

    }

    /**
     * Matches install and removal of any package; without the package data scheme these actions
     * would not match the filter.
     */
    private void initApkInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        registerReceiver(apkInstallReceiver, intentFilter);
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter gets download callbacks from here until onSafeRelease removes it.
        DownloadController.getInstance().addListener(mGameAdapter);
    }

    private Listener<GetGamesBean> getGameListListener() {
        return new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean bean) {
                if (bean.games != null && !bean.games.isEmpty()) {
                    // A first page replaces the paged block, re-adds its header and rebuilds the
                    // whole list with the featured block in front; later pages are appended to the
                    // block and to the adapter.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);

                        mWebGameBeanList.addAll(bean.games);
                        List<GameBean> beanList = new ArrayList<>();
                        beanList.addAll(mNativeGameBeanList);
                        beanList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(beanList);
                    } else {
                        mWebGameBeanList.addAll(bean.games);
                        mGameAdapter.addDatas(bean.games);
                    }
                }

            }

            @Override
            public void onNext(Controller controller, GetGamesBean datas) {
                if (datas.games != null && !datas.games.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(datas.games);

                        List<GameBean> beanList = new ArrayList<>();
                        beanList.addAll(mNativeGameBeanList);
                        beanList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(beanList);
                    } else {
                        mWebGameBeanList.addAll(datas.games);
                        mGameAdapter.addDatas(datas.games);
                    }
                }
                // More pages exist while the loaded games (size minus the header) are fewer than
                // the server count. Example: count 50 and 20 loaded gives size 21, and 20 < 50, so
                // load-more is turned on; at 50 loaded, or on an empty page, it is turned off.
                if (datas.games != null && !(datas.games.isEmpty()) && (mWebGameBeanList.size() - 1) < datas.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mGameAdapter.updateFooter();
                    }

                    // A first page shorter than the page size, e.g. 12 of 20 with count 50,
                    // triggers the next page at once.
                    if (mPageDataLoader.isLoadFirstData() && (mWebGameBeanList.size() - 1) < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mGameAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows shown, the loader's failure view carries the message; otherwise a
                // toast shows it and the existing rows stay.
                if (mGameAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mNativeGameBeanList.isEmpty()) {
            getFineGameList(true);
        }
        if (mWebGameBeanList.isEmpty()) {
            mPageDataLoader.loadFirstPageData(true);
        }

    }

    /**
     * Requests page 1 with 40 featured games. Cached and network results both replace the full
     * list and show the short form; an error leaves the current block as it is.
     */
    private void getFineGameList(boolean usingCache) {
        cancelController(mLastFineGameListController);
        mLastFineGameListController = ServicesController.getInstance().getFineGameList(getLoginAccount(), usingCache, 1, 40, new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean datas) {
                mAllNativeGameBeanList = datas.games;
                setGetFindGameList(false);
            }

            @Override
            public void onNext(Controller controller, GetGamesBean datas) {
                mAllNativeGameBeanList = datas.games;
                setGetFindGameList(false);

            }

            @Override
            public void onError(Controller controller, ClientException e) {
            }
        });
        registController(mLastFineGameListController);
    }

    /**
     * Rebuilds the featured block from mAllNativeGameBeanList and republishes the combined list.
     * Example: 5 games in short form give header, games 0 to 2 and arrow (5 rows); with isAllList
     * true they give header, 5 games and arrow (7 rows). A null or empty full list leaves the
     * block unchanged.
     */
    private void setGetFindGameList(boolean isAllList) {
        if (mAllNativeGameBeanList == null || mAllNativeGameBeanList.isEmpty()) {
            return;
        }
        mNativeGameBeanList.clear();
        GameBean typeBean = new GameBean();
        typeBean.uiType = 1;
        mNativeGameBeanList.add(typeBean);
        if (isAllList) {
            mNativeGameBeanList.addAll(mAllNativeGameBeanList);
            if (mAllNativeGameBeanList.size() > 3) {
                GameBean bean = new GameBean();
                bean.uiType = 3;
                mNativeGameBeanList.add(bean);
            }
        } else {

            if (mAllNativeGameBeanList.size() > 3) {
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(0));
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(1));
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(2));
                GameBean bean = new GameBean();
                bean.uiType = 3;
                mNativeGameBeanList.add(bean);
            } else {
                mNativeGameBeanList.addAll(mAllNativeGameBeanList);
            }

        }

        // The paged block always follows the featured block, so web rows keep their order
        // whichever stream answers first.
        List<GameBean> beanList = new ArrayList<>();
        beanList.addAll(mNativeGameBeanList);
        beanList.addAll(mWebGameBeanList);
        mGameAdapter.setData(beanList);
    }

    /**
     * Pauses the running task for this game's URL and does nothing if no task is running; the
     * paused callback then sets the row to status 2.
     */
    private void stopDownload(GameBean gameBean) {
        if (gameBean == null || StringUtils.isEmpty(gameBean.downloadUrl)) {
            return;
        }
        BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.pause();
        }
    }

    /**
     * Starts or resumes a game download. With no task for the URL, the matching row is marked
     * status 1 and a new download starts into the account's temporary file, carrying a
     * GameDownloadEvent for the game. A task that is in use but not running is reused and
     * restarted; a running one is left alone.
     */
    private void downloadUpdateUi(GameBean gameBean) {

        if (gameBean == null || StringUtils.isEmpty(gameBean.downloadUrl)) {
            return;
        }
        BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);

        if (downloadTask == null) {
            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean bean = mGameAdapter.getItem(i);
                if (bean == null) {
                    continue;
                }
                if (gameBean.downloadUrl.equals(bean.downloadUrl)) {
                    if (bean.downloadProgress == 0) {
                        bean.downloadProgress = 0;
                    }

                    bean.status = 1;
                    mGameAdapter.notifyItemChanged(i);
                    break;
                }
            }
            // A null temporary file ends the method with no download started.
            File tempDownloadFile = getLoginAccount().getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
            if (tempDownloadFile == null) {
                return;
            }
            DownloadController.getInstance().download(gameBean.downloadUrl, tempDownloadFile.getAbsoluteFile(), new GameDownloadEvent(gameBean));
        } else if (downloadTask.isUsing()) {
            // resume a paused task
            if (!downloadTask.isRunning()) {

                downloadTask.reuse();
                downloadTask.start();
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_674));
        // The back button closes the screen.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastGameController);
        cancelController(mLastFineGameListController);
        DownloadController.getInstance().removeListener(mGameAdapter);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGameAdapter);
        unregisterReceiver(apkInstallReceiver);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    /**
     * Applies a package broadcast to the matching row and returns true only when a row changed, so
     * the receiver redraws only then. The scan stops at the first bean whose type is 2, so only
     * rows before it are checked. On removal, a local APK that still exists gives status 3
     * (installable); otherwise the row goes back to status 0 with zero progress. On addition the
     * row becomes status 4, which the download button opens as an app.
     */
    private boolean updateGameList(String packageName, String action) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        List<GameBean> allDatas = mGameAdapter.getData();
        for (GameBean bean : allDatas) {
            if (bean.type == 2) {
                break;
            }
            if (packageName.equals(bean.packageName)) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    File localPath = AccountManager.getInstance().getLoginAccount().getGameStoreManager().getLocalApkFile(bean.downloadUrl);
                    if (localPath != null && localPath.exists() && localPath.isFile()) {
                        bean.status = 3;
                    } else {
                        bean.status = 0;
                        bean.downloadProgress = 0;
                    }
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    bean.status = 4;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Maps GameBean rows to three view types and applies download callbacks by finding rows whose
     * downloadUrl equals the task URL; each search stops at the first match, so only one row per
     * URL is updated.
     */
    private class GameAdapter extends CommonRcvAdapter<GameBean> implements DownloadController.DownloadListener {

        protected GameAdapter(List<GameBean> dataList) {
            super(dataList);
        }

        @Override
        public int getItemType(int position, GameBean data) {
            if (data.uiType == 1 || data.uiType == 2) {
                return 1;
            } else if (data.uiType == 3) {
                return 2;
            }
            return 3;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {

            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.adview_item;
                }

                @Override
                public void onBindViews(View view) {
                    mAdsView = (AdsView) view.findViewById(R.id.ad_view);
                }

                @Override
                public void onSetViews() {
                    // Each click records a banner_click event with place and banner id, then opens
                    // the target by openType: 1 in the in-app web view, 2 as a command through
                    // DraviDorCommandHandlers, 3 through launchExternal. Any other openType only
                    // records the statistics.
                    mAdsView.loadData(13, new AdsView.OnAdsViewClickListener() {
                        @Override
                        public void onClick(AdBean adBean) {
                            Map<String, Object> map = new ArrayMap<>();
                            map.put("place", adBean.placeType);
                            map.put("bannerId", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", map));
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if (adBean.openType == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                            } else if (adBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);

                            }
                            UmengStatistics.addStatisticEvent(32012017, adBean.id);
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<GameBean> onCreateItem(int viewType) {
            if (viewType == 1) {
                return new GameTypeItem();
            } else if (viewType == 2) {
                mFineGameArrowItem = new FineGameArrowItem() {
                    @Override
                    public void onClickArrow(boolean isAll) {
                        setGetFindGameList(isAll);
                    }
                };
                return mFineGameArrowItem;
            } else if (viewType == 3) {
                return new GameItem() {
                    @Override
                    public void onClickItem(GameBean bean, int position) {
                        GameDetailActivity.launch(getActivity(), bean.id);
                    }

                    @Override
                    public boolean isShowLine() {
                        boolean isShow = true;
                        if (mAllNativeGameBeanList != null && !mAllNativeGameBeanList.isEmpty()) {
                            if (mAllNativeGameBeanList.size() > 3 && position == mNativeGameBeanList.size() - 2) {
                                return false;
                            } else if ((position) == mNativeGameBeanList.size() - 1) {
                                return false;
                            }
                        }

                        if ((position) == mNativeGameBeanList.size() + mWebGameBeanList.size() - 1) {
                            return isShow = false;
                        }

                        return isShow;
                    }

                    @Override
                    public void onClickDownloadButton(GameBean bean) {
                        if (bean.status == 4) {
                            APKUtils.openApp(getContext(), bean.packageName);
                        } else if (bean.status == 5) {
                            UmengStatistics.addStatisticEvent(3050001, 2L);
                            PublicWebViewActivity.launchGame(getActivity(), bean.url, bean.icon, bean.name, bean.introduce);
                        } else if (bean.status == 2) {
                            downloadUpdateUi(bean);
                        } else if (bean.status == 1) {
                            stopDownload(bean);
                        } else if (bean.status == 3) {
                            APKUtils.installApk(getLoginAccount().getGameStoreManager().getLocalApkFile(bean.downloadUrl), getApplicationContext());
                        } else {
                            UmengStatistics.addStatisticEvent(3050001, 1L);
                            downloadUpdateUi(bean);
                        }
                    }

                    @Override
                    public void onClickProgressBar(GameBean bean) {
                        stopDownload(bean);
                    }
                };
            }
            return null;
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (isDestroyedActivity()) {
                return;
            }
            String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }

            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean bean = mGameAdapter.getItem(i);
                if (bean == null) {
                    continue;
                }
                if (url.equals(bean.downloadUrl)) {
                    bean.downloadProgress = totalBytes != 0 ? (int) ((float) soFarBytes / totalBytes * 100) : 0;
                    bean.status = 1;
                    mGameAdapter.updateItem(url, bean.downloadProgress);
                    break;
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(final BaseDownloadTask task) {
            if (isDestroyedActivity()) {
                return;
            }
            if (task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                    GameBean bean = mGameAdapter.getItem(i);
                    if (bean == null) {
                        continue;
                    }
                    if (task.getUrl().equals(bean.downloadUrl)) {
                        bean.downloadProgress = 100;
                        bean.status = 3;
                        mGameAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (isDestroyedActivity()) {
                return;
            }
            if (task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                    GameBean bean = mGameAdapter.getItem(i);
                    if (bean == null) {
                        continue;
                    }
                    if (task.getUrl().equals(bean.downloadUrl)) {
                        bean.status = 2;
                        mGameAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            ToastUtils.show(getApplicationContext(), getString(R.string.game_net_work_bad));
            if (isDestroyedActivity()) {
                return;
            }
            if (task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                    GameBean bean = mGameAdapter.getItem(i);
                    if (bean == null) {
                        continue;
                    }
                    if (task.getUrl().equals(bean.downloadUrl)) {
                        bean.status = 2;
                        mGameAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        // Updates the progress of the visible item for the given download url
        public void updateItem(String downloadUrl, int progress) {
            // Child i on screen maps to position startPos + i, and positions that are not data
            // rows are skipped. For the first bean with this URL the bean is updated and
            // updateProgress is called on its bound GameItem directly. Rows off screen are not
            // redrawn here; their beans already hold the new progress for the next bind.
            int startPos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int pos = startPos + i;
                if (isDataPosition(pos)) {
                    if (pos >= mGameAdapter.getDataCount()) {
                        break;
                    }
                    GameBean item = mGameAdapter.getItem(pos);
                    if (item != null) {
                        if (downloadUrl.equals(item.downloadUrl)) {
                            item.downloadProgress = progress;
                            item.status = 1;
                            View view = mRecyclerView.getChildAt(i);
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                            if (viewHolder != null && viewHolder instanceof RcvAdapterItem) {
                                RcvAdapterItem recyclerViewHolder = (RcvAdapterItem) viewHolder;
                                if (recyclerViewHolder.getItem() instanceof GameItem) {
                                    ((GameItem) recyclerViewHolder.getItem()).updateProgress(progress);
                                    return;
                                }
                            }

                        }
                    }
                }
            }


        }
    }


}
