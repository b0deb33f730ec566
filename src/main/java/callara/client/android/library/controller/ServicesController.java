/*
 * Exposes pet-service requests (breed introductions, disease, medicine and knowledge lists, weight
 * and age calculators, nearby pets and users, app and game lists) as Controller-returning calls on
 * one shared instance. Most public methods wrap a single HttpServicesStore call, taken from the
 * caller's Account, in runDataController with cache parameters or in runCommandController without
 * them, and pass the controller's tag to the store. getAppList runs its own two-stage flow
 * instead: a cache read on the IO queue, then a network fetch on an HTTP thread. Game results pass
 * through private helpers that set each bean's status and progress from installed packages, local
 * files and the download library's recorded byte counts.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpServicesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the run* helpers and the call* listener notifications used throughout; the private
 * constructor and the holder class below keep a single shared instance.
 */
public class ServicesController  extends BaseControllers{
    
    /**
     * Uses the holder idiom: SingletonHolder is initialized on the first call, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    public static ServicesController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ServicesController() {
    }

    public Controller getPetIntroduce(final Account account, final long breedId,
            Listener<PetIntroduceBean> listener) {
        // Passes null where the list methods pass ControllerCacheParams, so this request carries
        // no cache settings; breedId is captured as final for use inside the runnable.
        return runDataController(null, account, listener, new ControllerRunnable<PetIntroduceBean>() {

            @Override
            public PetIntroduceBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getPetIntroduce(controller.getTag(), breedId);
            }
        });
    }

    public Controller getDiseaseList(final Account account, final boolean needCache, final long raceId, Listener<GetDiseasesBean> listener) {
        // needCache feeds both cache flags, and the name "DiseaseList" travels with raceId in the
        // cache parameters.
        return runDataController(new ControllerCacheParams(needCache, needCache, "DiseaseList", raceId), account, listener, new ControllerRunnable<GetDiseasesBean>() {

            @Override
            public GetDiseasesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getDiseaseList(controller.getTag(), raceId);
            }
        });
    }

    public Controller weightTest(final Account account, final int petType, final long breedId, final int gender, final int month, final int weight, Listener<WeightTestBean> listener) {
        // Calculator requests use runCommandController, which receives no ControllerCacheParams;
        // all five inputs go to the store unchanged.
        return runCommandController(account, listener, new ControllerRunnable<WeightTestBean>() {

            @Override
            public WeightTestBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).weightTest(controller.getTag(), petType, breedId, gender, month, weight);
            }
        });
    }

    public Controller ageConvert(final Account account, final int petType, final int bodySize, final int petAge, Listener<AgeConvertBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<AgeConvertBean>() {

            @Override
            public AgeConvertBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).ageConvert(controller.getTag(), petType, bodySize, petAge);
            }
        });
    }

    public Controller getAppList(final Account account, final boolean needCache, final long time, final int pageSize, final Listener<GetAppsBean> listener) {
        // The controller is created and callStart fires on the caller's thread, so the listener
        // hears the start before any background work; the returned controller is the one whose
        // isCancel flag both background steps check.
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // Checked before touching the cache, so a controller cancelled while queued
                    // does no work and sends no callbacks.
                    if(controller.isCancel()) {
                        return;
                    }
                    
                    if (needCache) {
                        // The name and the (time, pageSize) pair here match the saveCache call
                        // below, so a page is read back only under the same arguments it was
                        // stored with.
                        CacheResult<GetAppsBean> result = account.getHttpCacheStoreManager().getFileCache(GetAppsBean.class, "AppList", time, pageSize);
                        if(result == null) {
                            callCacheFail(controller);
                        } else {
                            // Install flags are recomputed from the device on every read, so a
                            // cached page reflects apps installed or removed after it was saved.
                            List<AppBean> apps = result.result.apps;
                            for(AppBean appBean : apps) {
                                if (APKUtils.isInstall(BaseApplication.app, appBean.packageName)) {
                                    appBean.isInstall = true;
                                } else {
                                    appBean.isInstall = false;
                                }
                            }
                            callCacheComplete(controller, result.result);
                        }
                    }
                    
                    // The network fetch is scheduled whether or not the cache was requested or
                    // found; the cache stage only gives the listener an earlier result.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again because cancellation can happen while the task
                                // moves from the IO queue to the HTTP thread.
                                if(controller.isCancel()) {
                                    return;
                                }
                                GetAppsBean getAppsBean = account.getHttpStoreManager().getStore(HttpServicesStore.class).getAppList(controller.getTag(), time, pageSize);
                                if (getAppsBean == null) {
                                    // A null response becomes a ClientException, so it reaches the
                                    // catch below and the listener gets callError instead of
                                    // callNext.
                                    throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                                } else {
                                    List<AppBean> apps = getAppsBean.apps;
                                    for(AppBean appBean : apps) {
                                        if (APKUtils.isInstall(BaseApplication.app, appBean.packageName)) {
                                            appBean.isInstall = true;
                                        } else {
                                            appBean.isInstall = false;
                                        }
                                    }
                                    
                                    // callNext and callComplete fire before the cache write, so
                                    // the listener does not wait on disk IO; an exception from
                                    // saveCache would still reach the generic catch after
                                    // completion was reported.
                                    callNext(controller, getAppsBean);
                                    callComplete(controller);
                                    if (needCache) {
                                        account.getHttpCacheStoreManager().saveCache(getAppsBean, "AppList", time, pageSize);
                                    }
                                }
                            } catch (ClientException clientException) {
                                callError(controller, clientException);
                            } catch (Exception e) {
                                // Any other exception is replaced by a ClientException with the
                                // generic fetch-failure message, so callError in this method
                                // always receives a ClientException.
                                ClientException clientException = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                                callError(controller, clientException);
                            }
                        }
                    });
                } catch (ClientException clientException) {
                    // Exceptions raised in the cache stage, for example from a cached bean with no
                    // apps list, end here before the HTTP step is scheduled, so no network request
                    // follows.
                    callError(controller, clientException);
                } catch (Exception e) {
                    ClientException clientException = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                    callError(controller, clientException);
                }
            }
        });
        return controller;
    }
    
    public Controller getGameList(final Account account, final boolean needCache, final long time, final int pageSize, final Listener<GetGamesBean> listener) {
        // Every game in the network result is set to status 5 by initWebGameBeanSync, without the
        // file or download checks the other game lists use; onPreCacheComplete is not overridden
        // here, so cached pages are delivered without that step.
        return runDataController(new ControllerCacheParams(needCache, needCache, "GameList", time, pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {

            @Override
            public GetGamesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameList(controller.getTag(), time, pageSize);
            }
            
            @Override
            public void onPostRun(Controller controller, GetGamesBean result) {
                super.onPostRun(controller, result);
                initWebGameBeanSync(result);
            }
        });
    }
    
    public Controller getFineGameList(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<GetGamesBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "FineGameList", pageNum, pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {

            @Override
            public void onPreCacheComplete(Controller controller, GetGamesBean result) {
                super.onPreCacheComplete(controller, result);
                // Both the cached and the network result get their games replaced by the list
                // initGameBeanSync returns, which is never null and has statuses filled in.
                result.games = initGameBeanSync(account, result.games);
            }
            
            @Override
            public GetGamesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getFineGameList(controller.getTag(), pageNum, pageSize);
            }
            
            @Override
            public void onPostRun(Controller controller, GetGamesBean result) {
                super.onPostRun(controller, result);
                result.games = initGameBeanSync(account, result.games);
            }
        });
    }

    public Controller getGameDetail(final Account account, final boolean needCache, final long id, final Listener<GameDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "GameDetail", id), account, listener, new ControllerRunnable<GameDetailBean>() {

            @Override
            public void onPreCacheComplete(Controller controller, GameDetailBean result) {
                super.onPreCacheComplete(controller, result);
                // Cached and network results both go through initGameDetailSync, so status
                // reflects the device when the result is delivered, not when it was cached.
                initGameDetailSync(account, result);
            }
            
            @Override
            public GameDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getGameDetail(controller.getTag(), id);
            }
            
            @Override
            public void onPostRun(Controller controller, GameDetailBean result) {
                super.onPostRun(controller, result);
                initGameDetailSync(account, result);
            }
        });
    }
    
    // Derives the status and progress of a game from the installed apps, local files and the downloader's state.
    private void initGameDetailSync(Account account, GameDetailBean gameDetailBean) {
        if(gameDetailBean == null) {
            return ;
        }
        
        // Type 2 is checked before anything else, so those games get status 5 even without a
        // download URL.
        if (gameDetailBean.type == 2) {
            gameDetailBean.status = 5;
            return;
        }
        
        // With no download URL there is nothing to look up locally, so status and progress keep
        // whatever the bean already carried.
        if(StringUtils.isEmpty(gameDetailBean.downloadUrl)) {
            return ;
        }
        
        // An installed package takes precedence over any file on disk.
        if(APKUtils.isInstall(BaseApplication.app, gameDetailBean.packageName)) {
            gameDetailBean.status = 4;
            return ;
        }

        File localFile = account.getGameStoreManager().getLocalApkFile(gameDetailBean.downloadUrl);
        // A finished APK at the local path gives status 3 without consulting the downloader.
        if (localFile != null && localFile.exists() && localFile.isFile()) {
            gameDetailBean.status = 3;
            return ;
        }

        File tempFile = account.getGameStoreManager().getTempDownloadFile(gameDetailBean.downloadUrl);
        // Unlike initGameBeanSync, a null temp file returns here without resetting status or
        // progress.
        if (tempFile == null) {
            return ;
        }
        
        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(gameDetailBean.downloadUrl);

        // The id is generated from the URL and the temp file's path, and getSoFar and getTotal
        // read the library's recorded byte counts for that id.
        int tempId = FileDownloadUtils.generateId(gameDetailBean.downloadUrl, tempFile.getAbsolutePath());
        long totalSize = 0;
        long soFarSize = 0;
        soFarSize = FileDownloader.getImpl().getSoFar(tempId);
        totalSize = FileDownloader.getImpl().getTotal(tempId);

        // A known total that has been fully received counts as finished: status 3, progress 100,
        // and fileRename is called with the local and temp files.
        if (totalSize > 0 && soFarSize == totalSize) {
            gameDetailBean.status = 3;
            gameDetailBean.downloadProgress = 100;
            FileUtils.fileRename(localFile, tempFile);
        } else if (totalSize > 0 && soFarSize > 0) {
            // Converting to float before dividing avoids integer division: 3,000,000 of 4,000,000
            // bytes gives 0.75 × 100 = 75, and 1 of 3 gives 33.33, truncated to 33 by the cast.
            gameDetailBean.downloadProgress = (int) ((Float.valueOf(soFarSize) / Float.valueOf(totalSize)) * 100);
            // Partial bytes with no running task give status 2; a running task gives status 1.
            if(task == null || !task.isRunning()) {
                gameDetailBean.status = 2;
            } else {
                gameDetailBean.status = 1;
            }
        } else{
            // No recorded total, or no bytes yet, resets to status 0 and progress 0.
            gameDetailBean.status = 0;
            gameDetailBean.downloadProgress = 0;
        }
    }
    
    /**
     * Returns a new list holding the same GameBean objects, or an empty list for null input;
     * statuses are written onto those shared beans, so the input list's beans change too. Each
     * bean goes through the same checks as initGameDetailSync, except that a null temp file resets
     * status and progress to 0.
     */
    private List<GameBean> initGameBeanSync(Account account, List<GameBean> gameBeans) {
        List<GameBean> list = null;
        if (gameBeans == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>(gameBeans);
        }
        
        for (GameBean gameBean : list) {
            if (gameBean.type == 2) {
                gameBean.status = 5;
                continue;
            }
            
            if(StringUtils.isEmpty(gameBean.downloadUrl)) {
                continue ;
            }
            
            if(APKUtils.isApkInstalled(BaseApplication.app, gameBean.packageName)) {
                gameBean.status = 4;
                continue;
            }
            
            File localFile = account.getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
            if (localFile != null && localFile.exists() && localFile.isFile()) {
                gameBean.status = 3;
                continue;
            }

            File tempFile = account.getGameStoreManager().getTempDownloadFile(gameBean.downloadUrl);
            if (tempFile == null) {
                gameBean.status = 0;
                gameBean.downloadProgress = 0;
                continue;
            }
            
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(gameBean.downloadUrl);

            int tempId = FileDownloadUtils.generateId(gameBean.downloadUrl, tempFile.getAbsolutePath());
            long totalSize = 0;
            long soFarSize = 0;
            soFarSize = FileDownloader.getImpl().getSoFar(tempId);
            totalSize = FileDownloader.getImpl().getTotal(tempId);

            if (totalSize > 0 && soFarSize == totalSize) {
                gameBean.status = 3;
                gameBean.downloadProgress = 100;
                FileUtils.fileRename(localFile, tempFile);
            } else if (totalSize > 0 && soFarSize > 0) {
                gameBean.downloadProgress = (int) ((Float.valueOf(soFarSize) / Float.valueOf(totalSize)) * 100);
                if(task == null || !task.isRunning()) {
                    gameBean.status = 2;
                } else {
                    gameBean.status = 1;
                }
            } else{
                gameBean.status = 0;
                gameBean.downloadProgress = 0;
            }
        }
        return list;
    }
    
    private void initWebGameBeanSync(GetGamesBean getGamesBean) {
        // A null or empty list is left untouched; otherwise every game gets status 5 regardless of
        // URL or install state.
        if (getGamesBean == null || getGamesBean.games == null || getGamesBean.games.isEmpty()) {
            return;
        }
        for (GameBean gameBean: getGamesBean.games) {
            gameBean.status = 5;
        }
    }

    
    public Controller getNearPets(final Account account, final boolean needCache, final int pageNum, final int pageSize, final int gender, final long breedId, final long raceId, final Listener<NearPetListBean> listener) {
        // The last known location is read once, on the caller's thread, when the request is built;
        // without one both coordinates are sent as 0. The coordinates are not in the cache
        // parameters, which carry only paging and filter values.
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        final long longLat = location == null ? 0 : location.getLongLat();
        final long longLng = location == null ? 0 : location.getLongLng();
        return runDataController(new ControllerCacheParams(needCache, needCache, "NearPets", pageNum, pageSize, gender, breedId, raceId), account, listener, new ControllerRunnable<NearPetListBean>() {

            @Override
            public NearPetListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getNearPets(controller.getTag(), pageNum, pageSize, longLat, longLng, gender, breedId, raceId);
            }
        });
    }

    public Controller getNearUsers(final Account account, final boolean needCache, final int pageNum, final int pageSize, final Listener<NearUserListBean> listener) {
        // Same location handling as getNearPets: 0 and 0 without a location, and the cache
        // parameters hold only the paging values.
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        final long longLat = location == null ? 0 : location.getLongLat();
        final long longLng = location == null ? 0 : location.getLongLng();
        return runDataController(new ControllerCacheParams(needCache, needCache, "NearUsers", pageNum, pageSize), account, listener, new ControllerRunnable<NearUserListBean>() {

            @Override
            public NearUserListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getNearUsers(controller.getTag(), pageNum, pageSize, longLat, longLng);
            }
        });
    }

    public Controller getKnowledgeList(final Account account, final boolean needCache, final Listener<KnowledgeListBean> listener) {
        // The request takes no arguments, so the cache parameters carry just the name.
        return runDataController(new ControllerCacheParams(needCache, needCache, "KnowledgeList"), account, listener, new ControllerRunnable<KnowledgeListBean>() {

            @Override
            public KnowledgeListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getKnowledgeList(controller.getTag());
            }
        });
    }

    public Controller calculateMedicine(final Account account, final int weight, final int type, final float adultDosage, Listener<MedicineCalculateBean> listener) {
        // weight, type and adultDosage go straight to getMedicineCalculate through
        // runCommandController, with no cache parameters.
        return runCommandController(account, listener, new ControllerRunnable<MedicineCalculateBean>() {

            @Override
            public MedicineCalculateBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineCalculate(controller.getTag(), weight, type, adultDosage);
            }
        });
    }

    public Controller getMedicineList(final Account account, final int type, final boolean needCache, final Listener<MedicineListBean> listener) {
        // type goes into the cache parameters alongside the name, next to needCache for both
        // flags.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MedicineList", type), account, listener, new ControllerRunnable<MedicineListBean>() {

            @Override
            public MedicineListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineList(controller.getTag(), type);
            }
        });
    }
    
    /**
     * Holds the single instance, created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        public static final ServicesController INSTANCE = new ServicesController();
    }
}
