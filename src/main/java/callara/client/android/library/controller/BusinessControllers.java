/*
 * Runs account-scoped work off the calling thread and reports results through a Controller and
 * Listener pair: local cache clearing, archive extraction, reverse geocoding, and remote calls for
 * configuration, version checks, verification codes, reports, adverts, sign-in and sharing.
 * Hand-written methods create a Controller and call callStart, then on a worker thread call
 * callNext and callComplete on success or callError on failure. The other methods hand that
 * sequence to runDataController or runCommandController from BaseControllers, with a
 * ControllerRunnable that calls HttpBusinessStore. One shared instance comes from getInstance, and
 * the only mutable state is a static timestamp that throttles version checks.
 */
package callara.client.android.library.controller;

import android.app.Activity;
import android.net.Uri;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.SignRecommendGoodsListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.http.bean.SignScoreTaskListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;

public final class BusinessControllers extends BaseControllers {
    /**
     * Wall-clock time in milliseconds of the last version check that reached onPostRun; the
     * initial 0 lets the first throttled check run. It is static, so every account and every
     * caller shares it.
     */
    private static long mLastCheckVersionTime = 0;

    /**
     * Private so that the only instance is the one built by SingletonHolder.
     */
    private BusinessControllers() {
    }

    /**
     * The first call triggers SingletonHolder's initialisation, and every later call returns that
     * same instance.
     */
    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 解压文件
     *
     * @param destinationUri 压缩文件
     * @param unZipUri       解压目录
     */
    public void unZipFolder(final Account account, final Uri destinationUri, final Uri unZipUri, Listener<Boolean> listener) {
        // Unlike most methods here, the Controller is not returned, so the caller can follow this
        // job only through the listener.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Extraction is queued on AsyncQueueExecutorWithIO rather than on runToAsyncThread, which
        // the other methods in this class use.
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both Uris are read only through getPath, so each must be a file Uri whose
                    // path is a local filesystem path.
                    ZipFile zipFile = new ZipFile(destinationUri.getPath());
                    // An invalid archive becomes a ClientException, so it takes the same cleanup
                    // path as a failure inside extractAll.
                    if (zipFile.isValidZipFile()) {
                        zipFile.extractAll(unZipUri.getPath());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        throw new ClientException("unzip error");
                    }
                } catch (Exception e) {
                    // On any failure the source archive is deleted before the error is reported,
                    // so a later call cannot reuse a corrupt download. Files that were already
                    // extracted into the target directory are left in place.
                    File file = new File(destinationUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // Every caught exception, including the ClientException thrown above, is
                    // wrapped again in a new ClientException.
                    callError(controller, new ClientException(e));
                }
            }
        });
    }

    /**
     * 清除所有缓存
     */
    public Controller clearAllCache(final Account account, final Activity activity, Listener<String> listener) {
        // Returns the Controller at once; the clearing runs on a worker thread.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The steps run in a fixed order inside one try block. An exception from any
                    // step skips every later step, and the listener then gets only the error,
                    // never a partial success.
                    account.getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                    account.getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                    account.getHttpCacheStoreManager().getMemoryCacheManager().removeAll();
                    account.getHttpCacheStoreManager().getFileCacheManager().removeAll();
                    account.getVideoResourceStoreManager().removeAll();
                    account.getFileStoreManager().clearFileCache();
                    // The WebView cache needs an Activity. With null it is skipped, and all other
                    // caches are still cleared.
                    if (activity != null) {
                        Helper.clearWebViewCache(activity);
                    }
                    // Theme downloads are pruned last, keeping the plugin path saved in
                    // ThemePreferencesStore.
                    clearThemeFile(account);
                    // The String result carries no data; an empty string only signals success.
                    callNext(controller, "");
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(dravidor.client.android.controller.R.string.pet_text_2246)));
                    // The listener sees a localised message, while the original exception goes to
                    // the Bugly crash report.
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }

    /**
     * Deletes the whole theme download directory, or, when a plugin path is saved, each top-level
     * entry whose absolute path differs from it. For example, with entries a.zip and b.zip and a
     * saved path to a.zip, only b.zip is deleted. A saved path that points inside a subfolder
     * matches no top-level entry, so every entry is deleted.
     */
    private void clearThemeFile(Account account) {
        File themeDownloadDir = account.getFileStoreManager().getThemeDownloadDir();
        // A missing directory, or a plain file at that path, leaves nothing to prune.
        if (!themeDownloadDir.exists() || !themeDownloadDir.isDirectory()) {
            return;
        }
        String keepPluginPath = ThemePreferencesStore.getPluginPath(account);
        File[] files = themeDownloadDir.listFiles();
        // listFiles returns null on an I/O error, and that case is handled like an empty
        // directory.
        if (files == null) {
            return;
        }
        if (StringUtils.isEmpty(keepPluginPath)) {
            try {
                // When no plugin path is saved, the directory is removed. A failure is only
                // printed and never reaches the caller, because clearAllCache still reports
                // success.
                FileUtils.deleteDirectory(themeDownloadDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 保留当前使用中的主题插件
            for (File file : files) {
                // The match is exact string equality on absolute paths, so a saved path in any
                // other form, such as a relative one, keeps nothing.
                if (!keepPluginPath.equals(file.getAbsolutePath())) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * 清除缓存文件夹
     */
    public Controller clearFileCache(final Account account, Listener<Boolean> listener) {
        // Clears only the file-store cache, unlike clearAllCache, and delivers true on success.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getFileStoreManager().clearFileCache();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(dravidor.client.android.controller.R.string.pet_text_2245)));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }

    /**
     * Same flow as clearFileCache, but it clears only the image file cache and reports the same
     * error string on failure.
     */
    public Controller clearImageFileCache(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getFileStoreManager().clearImageFileCache();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(dravidor.client.android.controller.R.string.pet_text_2245)));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }

    /**
     * 计算缓存大小,耗时操作是放在异步线程执行
     */
    public Controller calculateCacheSize(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The size is computed on the worker thread and delivered as the single
                    // callNext value. The true argument is passed to calculateCacheSize unchanged.
                    callNext(controller, account.getFileStoreManager().calculateCacheSize(true));
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil
                            .getString(dravidor.client.android.controller.R.string.pet_text_2247)));
                    // Here the exception is wrapped in a ClientException before posting, whereas
                    // the clearing methods post it raw.
                    CrashReport.postCatchedException(new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Reverse-geocodes one point and delivers only the formatted address string;
     * getRegeocodeAddress does the same lookup but delivers the whole RegeocodeAddress.
     */
    public Controller getAddress(final Account account, final double latitude, final double longitude, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                    // getFromLocation blocks on the network, which is why the search is built and
                    // run here on a worker thread. A new GeocodeSearch is created for each call,
                    // using the application context.
                    GeocodeSearch search = new GeocodeSearch(BaseApplication.app);
                    // The query uses a 1.0f radius and the coordinate type given as the third
                    // argument, so latitude and longitude must be in that coordinate system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1.0f, "autonavi");
                    RegeocodeAddress address = search.getFromLocation(query);
                    // A null result is turned into the same localised error as a failed lookup.
                    if (address != null) {
                        callNext(controller, address.getFormatAddress());
                        callComplete(controller);
                    } else {
                        throw new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2248));
                    }
                } catch (ClientException e) {
                    // A ClientException, including the one thrown just above, is passed on
                    // unchanged. Any other exception, such as an SDK network failure, is replaced
                    // by the same message, and its cause is dropped.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2248)));
                }
            }
        });
        return controller;
    }

    /**
     * Same query and error handling as getAddress; only the delivered type differs.
     */
    public Controller getRegeocodeAddress(final Account account, final double latitude, final double longitude, Listener<RegeocodeAddress> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                    GeocodeSearch search = new GeocodeSearch(BaseApplication.app);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1.0f, "autonavi");
                    RegeocodeAddress address = search.getFromLocation(query);
                    if (address != null) {
                        callNext(controller, address);
                        callComplete(controller);
                    } else {
                        throw new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2248));
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2248)));
                }
            }
        });
        return controller;
    }

    /**
     * 获取配置信息, 不使用缓存
     */
    public Controller getConfigure(final Account account, Listener<ConfigureInfoBean> listener) {

        // A null first argument gives an uncached run. Compare signRecommendTaskList, which passes
        // ControllerCacheParams with a key.
        return runDataController(null, account, listener, new ControllerRunnable<ConfigureInfoBean>() {
            @Override
            public ConfigureInfoBean run(Controller controller) {
                // The request carries the controller's tag and the screen DPI read through
                // ScreenUtils from the application context.
                ConfigureInfoBean configureInfoBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).getConfigure(
                        controller.getTag(), ScreenUtils.getDpi(BaseApplication.app));
                // The fetched configuration is saved to SystemPreferencesStore on the worker
                // thread before it is returned, so it is stored even if the listener ignores it.
                SystemPreferencesStore.getInstance().saveLaunchConfigure(BaseApplication.app, configureInfoBean);
                return configureInfoBean;
            }
        }, dravidor.client.android.controller.R.string.pet_text_2249);
    }

    /**
     * 检测更新
     *
     * @param limitInterval 是否限制间隔检测
     */
    public Controller checkVersion(final Account account, final boolean limitInterval, Listener<CheckVersionBean> listener) {
        // With limitInterval true, a call within 30 * 60 * 1000 = 1,800,000 ms of the last
        // recorded check returns a fresh Controller without callStart or any request, so the
        // listener receives no callback. For example, if a check finishes at t, a call at t + 10
        // minutes is skipped and one at t + 31 minutes runs. Math.abs also treats a clock moved
        // back by less than 30 minutes as inside the window.
        if (limitInterval && Math.abs(System.currentTimeMillis() - mLastCheckVersionTime) < 30 * 60 * 1000) {
            Controller controller = new Controller(account, listener);
            return controller;
        }
        return runCommandController(account, listener, new ControllerRunnable<CheckVersionBean>() {
            @Override
            public CheckVersionBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVersion(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, CheckVersionBean data) {
                super.onPostRun(controller, data);
                // The time is stamped in onPostRun, after run has returned data, so the window
                // counts from when a check finishes. Calls with limitInterval false update it too.
                mLastCheckVersionTime = System.currentTimeMillis();
            }
        }, dravidor.client.android.controller.R.string.pet_text_2250);
    }

    /**
     * 获取短信验证码
     *
     * @param countryCode 国家区号
     * @param telNum      手机号
     */
    public Controller getVerifyCode(final Account account, final String countryCode, final String telNum, final int smsType, final long verifyAccountId, Listener<GetVerifyCodeBean> listener) {

        // The phone number, country code, smsType and verifyAccountId are packed into GetSmsReq
        // and sent with the controller's tag.
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {
            @Override
            public GetVerifyCodeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getVerifyCode(
                        controller.getTag(),
                        new GetSmsReq(countryCode, telNum, smsType,
                                verifyAccountId));
            }
        }, dravidor.client.android.controller.R.string.pet_text_2251);
    }

    /**
     * Email counterpart of getVerifyCode; it reuses the same error string resource.
     */
    public Controller getEmailVerifyCode(final Account account, final int emailType, final String emailNum, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getEmailVerifyCode(controller.getTag(), emailType, emailNum);
            }
        }, dravidor.client.android.controller.R.string.pet_text_2251);
    }

    /**
     * 验证短信验证码
     *
     * @param countryCode 国家区号
     * @param telNum      手机号
     * @param verifyCode  短信验证码
     */
    public Controller checkVerifyCode(final Account account,
                                      final String countryCode, final String telNum, final int smsType,
                                      final String verifyCode, final long verifyAccountId, Listener<Boolean> listener) {

        // Note the CheckSmsReq argument order: verifyCode comes before telNum, unlike this
        // method's own parameter order.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVerifyCode(
                        controller.getTag(),
                        new CheckSmsReq(countryCode, verifyCode, telNum,
                                smsType, verifyAccountId));
            }
        }, dravidor.client.android.controller.R.string.pet_text_2252);
    }

    /**
     * Unlike the other command calls here, no error string resource is passed. verifyAccountId is
     * an int here, while checkVerifyCode takes a long.
     */
    public Controller checkEmailCode(final Account account, final String email, final int emailType, final String verifyCode, final int verifyAccountId, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkEmailCode(controller.getTag(), email, emailType, verifyCode, verifyAccountId);
            }
        });
    }

    /**
     * Sign-in as a command through runCommandController, whereas sign below goes through
     * runDataController.
     */
    public Controller daySign(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).daySign(controller.getTag());
            }
        }, dravidor.client.android.controller.R.string.pet_text_2250);
    }

    /**
     * The language value is sent to the store as the given int, with no mapping in this method.
     */
    public Controller languageUpdate(final Account account, final int language, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).languageUpdate(controller.getTag(), language);
            }
        }, dravidor.client.android.controller.R.string.pet_text_2250);
    }

    /**
     * 举报
     */
    public Controller report(final Account account, final int reportType, final long objectId,
                             final String reason, final int type, final ArrayList<ReportMessageBean> chatMessages, Listener<Boolean> listener) {

        // The chat message list is handed to the store as given; this method neither copies nor
        // checks it.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(
                        HttpBusinessStore.class).report(controller.getTag(),
                        reportType, objectId, reason, type, chatMessages);
            }
        }, dravidor.client.android.controller.R.string.pet_text_994);
    }

    /**
     * Delivers adverts for one flag in up to three stages. First, a memory-cache hit is reported
     * on the caller's thread. Second, a file-cache lookup runs on the IO queue if memory missed.
     * Third, a network fetch runs on the HTTP thread unless fromCacheOnly is set. The cache key is
     * "Adverts" with the flag, the same key clearAdverts uses.
     */
    public Controller getAdverts(final Account account, final boolean fromCache, final boolean fromCacheOnly, final int flag, Listener<AdListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Records whether the memory cache already answered, so the worker skips the file lookup.
        // The flag is read on another thread.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (fromCache) {
            // This lookup runs on the calling thread, so a memory hit reaches callCacheComplete
            // before getAdverts returns.
            CacheResult<AdListBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(AdListBean.class, "Adverts", flag);
            if (cacheResult != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // With fromCache set, only a memory miss gets here. A file miss reports
                    // callCacheFail and still goes on to the network unless fromCacheOnly is set.
                    if (!isCallCache.get() && fromCache) {
                        CacheResult<AdListBean> cacheResult = account
                                .getHttpCacheStoreManager().getFileCache(AdListBean.class,
                                        "Adverts", flag);
                        if (cacheResult != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    // With fromCacheOnly, the job ends here whether or not a cache answered. If
                    // fromCacheOnly is true and fromCache is false, no cache is read, and
                    // completion is reported with no data.
                    if (fromCacheOnly) {
                        callComplete(controller);
                        return;
                    }

                    // The request is posted to another thread, so this outer task returns at once
                    // and its catch blocks never see network errors; the inner try handles those.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdListBean adListBean = account
                                        .getHttpStoreManager()
                                        .getStore(HttpBusinessStore.class)
                                        .getAdvertising(controller.getTag(), flag);
                                callNext(controller, adListBean);
                                callComplete(controller);
                                // The fresh result is written back to the cache only when
                                // fromCache is set, and only after completion has been reported.
                                if (fromCache) {
                                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", flag);
                                }

                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callError(controller, new ClientException(e));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Removes the cached adverts for one flag, using the same key that getAdverts reads and
     * writes.
     */
    public void clearAdverts(final Account account, int flag) {
        account.getHttpCacheStoreManager().clearCache(AdListBean.class, "Adverts", flag);
    }

    /**
     * 签到活动
     */
    public Controller signRewardList(final Account account, Listener<GetSignRewardListBean> listener) {
        // Passes no cache parameters, as getConfigure does.
        return runDataController(null, account, listener, new ControllerRunnable<GetSignRewardListBean>() {
            @Override
            public GetSignRewardListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRewardList(controller.getTag());
            }
        });
    }

    public Controller sign(final Account account, Listener<SignResultBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<SignResultBean>() {
            @Override
            public SignResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signIn(controller.getTag());
            }
        });
    }

    public Controller signRecommendTaskList(Account account, Listener<SignScoreTaskListBean> listener) {
        // Cached under the key signRecommendTaskList, with both flags passed as true. The key must
        // differ from the one used by signRecommendCoinGoodsList, or the two lists would share
        // cache entries.
        return runDataController(new ControllerCacheParams(true, true, "signRecommendTaskList"), account, listener, new ControllerRunnable<SignScoreTaskListBean>() {
            @Override
            public SignScoreTaskListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRecommendTaskList(controller.getTag());
            }
        });
    }

    public Controller signRecommendCoinGoodsList(Account account, Listener<SignRecommendGoodsListBean> listener) {
        // Same flow as signRecommendTaskList, with its own cache key.
        return runDataController(new ControllerCacheParams(true, true, "signRecommendCoinGoodsList"), account, listener, new ControllerRunnable<SignRecommendGoodsListBean>() {
            @Override
            public SignRecommendGoodsListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRecommendCoinGoodsList(controller.getTag());
            }
        });
    }

    /**
     * account and itemId are captured by the runnable without final; this compiles because neither
     * is reassigned.
     */
    public Controller shareToThird(Account account, final int shareId, long itemId, final String beSharedUrl, final int shareType, Listener<Boolean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).shareToThird(controller.getTag(), shareId, itemId, beSharedUrl, shareType);
            }

        });
    }


    /**
     * Holds the single instance. The JVM initialises this class once, on its first use from
     * getInstance, so INSTANCE is created lazily and thread-safely without locks.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }
}
