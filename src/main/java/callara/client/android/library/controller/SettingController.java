/*
 * Provides theme-skin requests on one shared controller: the theme store list, the user's own
 * theme list, and exchanging a theme for a consume count, each wrapping an HttpSettingStore call
 * from the caller's Account. Both list methods run their results through initThemeList, which sets
 * download status and progress from local theme files and the download library's byte counts. Page
 * one of the store list saves its first theme as the default when that theme has isDefault 1, and
 * page one of the user's list reads that saved theme back and puts it first. Each network run of
 * the store list also records the red-dot check time and posts ThemeSkinRedDotMsgChangeEvent.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ThemeSkinRedDotMsgChangeEvent;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.remote.HttpSettingStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class SettingController  extends BaseControllers{
    
    public static SettingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SettingController() {
    }

    public Controller getThemeList(final Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<GetThemeList> listener) {
        // needCache feeds both cache flags, and the name travels with both paging values.
        return runDataController(new ControllerCacheParams(needCache, needCache, "ThemeList", pageNum, pageSize), account, listener, new ControllerRunnable<GetThemeList>() {

            @Override
            public void onPreCacheComplete(Controller controller, GetThemeList result) {
                super.onPreCacheComplete(controller, result);
                initThemeList(account, result);
            }
            
            @Override
            public GetThemeList run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpSettingStore.class).getThemeList(controller.getTag(), pageNum, pageSize);
            }
            
            @Override
            public void onPostRun(Controller controller, GetThemeList result) {
                super.onPostRun(controller, result);
                initThemeList(account, result);
                // Only page one can supply the default, and only its first theme is examined;
                // saveDefaultTheme then also requires isDefault == 1.
                if(pageNum == 1 && result != null && result.themes != null && !result.themes.isEmpty()) {
                    saveDefaultTheme(account, result.themes.get(0));
                }
                // Runs whether or not the page held any themes, so the red-dot check time and
                // event follow every network fetch of this list.
                RedDotMsgPreferencesStore.saveThemeSkinRedDotCheckTime(account);
                EventBusUtil.getInstance().getCommonEventBus().post(new ThemeSkinRedDotMsgChangeEvent());
            }
        });
    }
    
    private void saveDefaultTheme(Account account, ThemeBean themeBean) {
        // Also returns on a null account, so callers need not check it.
        if(themeBean == null || themeBean.isDefault != 1 || account == null) {
            return;
        }
        account.getHttpCacheStoreManager().saveCache(themeBean, "DefaultTheme");
    }
    
    private ThemeBean getDefaultTheme(Account account) {
        if(account == null) {
            return null;
        }
        // Reads the entry under the same name saveDefaultTheme writes; a miss returns null, which
        // getMyThemeList treats as having no default.
        CacheResult<ThemeBean> cacheResult = account.getHttpCacheStoreManager().getCache(ThemeBean.class, "DefaultTheme");
        if(cacheResult == null) {
            return null;
        }
        
        return cacheResult.result;
    }
    
    // Derives the download status and progress of each theme from local files and the downloader's state.
    private void initThemeList(Account account, GetThemeList getThemeList) {
        if(getThemeList == null || getThemeList.themes == null || getThemeList.themes.isEmpty()) {
            return;
        }
        for(ThemeBean themeBean : getThemeList.themes) {
            // Themes without a URL keep whatever status and progress they already had.
            if(StringUtils.isEmpty(themeBean.downloadUrl)) {
                continue;
            }
            
            File localFile = account.getThemeStoreManager().getLocalThemeFile(themeBean.downloadUrl);
            // A complete local file takes precedence: status 3 and progress 100, without asking
            // the downloader.
            if (localFile != null && localFile.exists() && localFile.isFile()) {
                themeBean.downloadStatus = 3;
                themeBean.downloadProgress = 100;
                continue;
            }

            File tempFile = account.getThemeStoreManager().getTempDownloadFile(themeBean.downloadUrl);
            if (tempFile == null) {
                continue;
            }
            
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(themeBean.downloadUrl);

            // The id comes from the URL and the temp file's path, and getSoFar and getTotal read
            // the library's recorded byte counts for that id.
            int tempId = FileDownloadUtils.generateId(themeBean.downloadUrl, tempFile.getAbsolutePath());
            long totalSize = 0;
            long soFarSize = 0;
            soFarSize = FileDownloader.getImpl().getSoFar(tempId);
            totalSize = FileDownloader.getImpl().getTotal(tempId);

            // A known total that has been fully received gives status 3 and progress 100, and
            // fileRename is called with the local and temp files.
            if (totalSize > 0 && soFarSize == totalSize) {
                themeBean.downloadStatus = 3;
                themeBean.downloadProgress = 100;
                FileUtils.fileRename(localFile, tempFile);
            } else if (totalSize > 0 && soFarSize > 0) {
                // Float division keeps the fraction: 1,500,000 of 2,000,000 bytes gives 0.75 × 100
                // = 75.
                themeBean.downloadProgress = (int) ((Float.valueOf(soFarSize) / Float.valueOf(totalSize)) * 100);
                // Only a running task sets status 1; otherwise, and when no bytes are recorded,
                // the theme keeps its existing status.
                if(task != null && task.isRunning()) {
                    themeBean.downloadStatus = 1;
                }
            }
        }
    }
    
    public Controller getMyThemeList(final Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<GetThemeList> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MyThemeList", pageNum, pageSize), account, listener, new ControllerRunnable<GetThemeList>() {

            @Override
            public void onPreCacheComplete(Controller controller, GetThemeList result) {
                super.onPreCacheComplete(controller, result);
                // Cached pages get statuses here but not the default theme, which is inserted only
                // after a network fetch.
                initThemeList(account, result);
            }
            
            @Override
            public GetThemeList run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpSettingStore.class).getMyList(controller.getTag(), pageNum, pageSize);
            }
            
            @Override
            public void onPostRun(Controller controller, GetThemeList result) {
                super.onPostRun(controller, result);
                // The default is inserted before initThemeList so its status is computed too, and
                // index 0 on page one puts it ahead of the server's themes.
                if(pageNum == 1) {
                    ThemeBean themeBean = getDefaultTheme(account);
                    if(themeBean != null && result != null && result.themes != null) {
                        result.themes.add(0, themeBean);
                    }
                }
                initThemeList(account, result);
            }
        });
    }
    
    public Controller exchangeTheme(final Account account, final long themeId, final int consumeCount, Listener<ExchangeBean> listener) {
        // No cache parameters; themeId and consumeCount go to exChange unchanged.
        return runCommandController(account, listener, new ControllerRunnable<ExchangeBean>() {

            @Override
            public ExchangeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpSettingStore.class).exChange(controller.getTag(), themeId, consumeCount);
            }
        });
    }
    
    /**
     * Holds the single instance, created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        public static final SettingController INSTANCE = new SettingController();
    }
}
