/*
 * Acts as the application delegate. When the base context attaches, it first waits for dex
 * optimization in the main process on pre-Lollipop devices. It then installs MultiDex outside the
 * ":mini" process and sets the Bugly patch flags before installing Tinker. After main-process
 * creation it sets up the crash screen, skin and language on the calling thread, and then runs
 * payment, event-bus and resource setup on a background executor. Login, visitor-login and logout
 * update the skin, post bus events and send the user to StartActivity. Trim-memory callbacks can
 * switch on a static low-memory flag. The dex wait compares SHA1 digests of the dex entries in the
 * APK manifest with a digest stored in SharedPreferences named after the app's versionName.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.switfpass.pay.handle.PayHandlerManager;
import com.switfpass.pay.lib.PayHandler;
import com.tencent.bugly.beta.Beta;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.eventhandler.AccountEventHandler;
import callara.client.android.petstar.eventhandler.DownloadEventHandler;
import callara.client.android.petstar.eventhandler.MessageEventHandler;
import callara.client.android.petstar.eventhandler.OtherEventHandler;
import callara.client.android.petstar.service.LowMemoryService;
import callara.client.android.petstar.ui.exception.CustomActivityOnCrash;
import callara.client.android.petstar.ui.LoadDexActivity;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.event.LoginEvent;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.DraviDorPullToRefreshHeader;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StartActivitysUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.yearclass.YearClass;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ProxyApplication extends MessagingApplication {

    public static final String LOADDEXTAG = "LoadDex";

    /**
     * Counts trim callbacks that pass the process, version and background filters, whatever their
     * level.
     */
    private int mTrimMemoryCount = 0;

    public ProxyApplication(Application app, int flavor, boolean debugMode, long initStartTimestamp, long initTimestamp, Intent tinkerResultIntent) {
        super(app, flavor, debugMode, initStartTimestamp, initTimestamp, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Only the process named exactly as the package checks the dex digest.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(app), getPackageName())) {
            String dex2SHA1 = getDexSHA1(base);
            // An empty or null digest, for example when the manifest could not be read, skips the
            // wait entirely.
            if (!TextUtils.isEmpty(dex2SHA1)) {
                if (!AndroidUtils.hasLollipop()) {
                    if (needWait(base, dex2SHA1)) {
                        waitForDexopt(base, dex2SHA1);
                    }
                }
            }
        }

        // MultiDex is installed in every process whose name does not contain ":mini".
        if (!StringUtils.contains(AndroidUtils.getCurProcessName(app), ":mini")) {
            MultiDex.install(app);
        }

        // The patch download and auto-patch flags follow the package channel, and they are set
        // before installTinker reads them.
        if (getPackageChannel().isInstallPatch) {
            Beta.canAutoDownloadPatch = true;
            Beta.canAutoPatch = true;
        } else {
            Beta.canAutoDownloadPatch = false;
            Beta.canAutoPatch = false;
        }

        Beta.canNotifyUserRestart = false;

        Beta.installTinker(appLike);
    }

    @Override
    protected void onPostCreateMainProcess() {
        super.onPostCreateMainProcess();
        CustomActivityOnCrash.install(app);
        initSkinModule();
        initLanguage();

        // Skin and language are set up on the calling thread. Payment, event handlers, header
        // bitmaps and the bundled media resources (sounds, bubbles) are loaded on a background executor.
        asyncLoadCache();
    }

    /**
     * The account and other handlers go on both buses, the message handler only on the message
     * bus, and the download handler only on the common bus.
     */
    private void registerEventHandler() {
        MessageEventHandler messageEventHandler = new MessageEventHandler(this);
        DownloadEventHandler downloadEventHandler = new DownloadEventHandler(this);
        AccountEventHandler accountEventHandler = new AccountEventHandler(this);
        OtherEventHandler otherEventHandler = new OtherEventHandler(this);
        EventBusUtil.getInstance().getMessageEventBus().register(messageEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(downloadEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(accountEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(accountEventHandler);

        EventBusUtil.getInstance().getMessageEventBus().register(otherEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(otherEventHandler);
    }

    private void initLanguage() {
        Account account = AccountManager.getInstance().getLoginAccount();
        String curLanguage = LanguageUtil.getCurrentLanguage();
        LanguageUtil.swapLanguage(app, curLanguage);
        // The current language is applied locally for everyone, but it is reported to the server
        // only for non-visitor accounts, as a language code.
        if (!account.isVistor()) {
            BusinessControllers.getInstance().languageUpdate(account, LanguageUtil.getLanguageCode(curLanguage), null);
        }

    }

    /**
     * Runs off the calling thread, so pay callbacks and bus handlers are not registered until this
     * task runs.
     */
    private void asyncLoadCache() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initPayModule();
                registerEventHandler();
                DraviDorPullToRefreshHeader.loadBitmaps(BaseApplication.app);
                ResourceController.getInstance().unZipAssetsRes();
            }
        });
    }

    private void initPayModule() {
        PayHandler.getInstance().setPayHandlerCallback(new PayHandler.PayHandlerCallback() {
            @Override
            public void paySuccess(long orderId) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PaySuccessEvent(orderId));
            }

            @Override
            public void payError(long orderId, int errorCode) {
                // The error code is logged before the fail event goes to subscribers of the common
                // bus.
                ExceptionLogUtils.postCatchedException("Pay", "pay fail:" + errorCode);
                EventBusUtil.getInstance().getCommonEventBus().post(new PayFailEvent(orderId));
            }
        });
        // The handler is registered under key 1 with the pay library's manager.
        PayHandlerManager.registerHandler(1, PayHandler.getInstance());
    }

    private void initSkinModule() {
        SkinManager.getInstance().init(AccountManager.getInstance().getLoginAccount());
    }

    @Override
    public void vistorLogin(final boolean openLoginActivity) {
        super.vistorLogin(openLoginActivity);

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // StartActivity is launched only when none is found by getTopTargetActivity and
                // some top activity exists to launch from.
                if (openLoginActivity) {
                    Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(StartActivity.class);
                    if (activity == null) {
                        activity = ActivitiesHelper.getInstance().getTopActivity();
                        if (activity != null) {
                            StartActivity.launch(activity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void login(final boolean relogin) {
        super.login(relogin);

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A relogin skips reinitializing the skin and posting the skin, check-data and
                // login events.
                if (!relogin) {
                    SkinManager.getInstance().init(AccountManager.getInstance().getLoginAccount());
                    EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new CheckDataEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new LoginEvent());
                }
            }
        });
    }

    @Override
    public void logout(ClientException exception) {
        if (exception != null) {
            LogUtils.d("demo", "logout tip:" + exception.getDetail());
        }
        //步数游戏相关
        WalkPetManager.getInstance().stopWalk(AccountManager.getInstance().getLoginAccount());

        super.logout(exception);
        SkinManager.getInstance().restoreToDefaultSkin();
        EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
        Activity activity = ActivitiesHelper.getInstance().getTopActivity();
        if (activity != null) {
            // If StartActivity is already on top, nothing is closed or launched.
            if (!(activity instanceof StartActivity)) {
                ActivitiesHelper.getInstance().closeAll();
                // Code 4103 passes both code and detail to StartActivity. Another non-zero code
                // with non-empty detail passes only the detail, and anything else, including a
                // null exception, uses the plain launch intent.
                if (exception != null && exception.getCode() == 4103) {
                    StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                    startActivitysUtil.addIntent(StartActivity.getLaunchIntent(activity, exception.getCode(), exception.getDetail()));
                    startActivitysUtil.start(activity);
                } else {
                    if (exception != null && exception.getCode() != 0 && !TextUtils.isEmpty(exception.getDetail())) {
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(StartActivity.getLaunchIntent(activity, exception.getDetail()));
                        startActivitysUtil.start(activity);
                    } else {
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(StartActivity.getLaunchIntent(activity));
                        startActivitysUtil.start(activity);
                    }
                }
            }
        }
    }

    /**
     * Static and never cleared in this class, so once set it keeps isLowmemoryOperationMode true
     * for the rest of the process.
     */
    private static boolean isTriggeredMemoryWarning = false;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the main process reacts; other processes return after the superclass handling.
        if (!getPackageName().equals(AndroidUtils.getCurProcessName(app))) {
            return;
        }

        // From JELLY_BEAN_MR2 upward the method returns here, so only older systems reach the
        // low-memory handling.
        if (AndroidUtils.hasJellyBeanMr2()) {
            //只在系统较低版本关注内存警告
            return;
        }

        if (!isBackground()) {
            //只关注后台内存警告
            return;
        }

        //最多处理前几次内存警告
        if (mTrimMemoryCount++ > 3) {
            return;
        }

        // The post-increment lets the qualifying calls seeing 0 through 3 continue, so only the
        // first four get this far. Only TRIM_MEMORY_COMPLETE sets the flag and starts
        // LowMemoryService, which is stopped on the main thread 5000 ms later.
        if (level == TRIM_MEMORY_COMPLETE) {
            isTriggeredMemoryWarning = true;
            Intent startIntent = new Intent(app, LowMemoryService.class);
            app.startService(startIntent);
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent stopIntent = new Intent(BaseApplication.app, LowMemoryService.class);
                    BaseApplication.app.stopService(stopIntent);
                }
            }, 5*1000);
        }
    }

    public static boolean isLowmemoryOperationMode() {
        // Low-memory mode applies when the device year class is below 2014 or a complete trim
        // warning was seen.
        return YearClass.get(app) < 2014 || isTriggeredMemoryWarning;
    }

    //****************************dex start
    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    /**
     * 根据dex文件sha1值判断是否需要等待dexopt
     *
     * @return 是否需要dexopt
     */
    private boolean needWait(Context context, String sha1) {
        LogUtils.d(LOADDEXTAG,"dex-sha1 " + sha1);
        // Preferences are keyed by versionName, so a new version starts with no stored digest; the
        // empty default never equals a non-empty digest, so needWait returns true.
        // MODE_MULTI_PROCESS makes each call re-read the file, so a write made in another process
        // can be seen.
        String flag = context.getSharedPreferences(
                AndroidUtils.getPackageInfo(context).versionName,
                ProxyApplication.MODE_MULTI_PROCESS).getString(KEY_DEX2_SHA1, "");
        return !StringUtils.equals(sha1, flag);
    }

    /**
     * 获取当前的dex sha1 值
     */
    private String getDexSHA1(Context context) {
        // Looks up manifest entries named "classes" + suffix + ".dex" for i from 0 to the entry
        // count minus 1. i = 0 gives "classes.dex" and i = 2 gives "classes2.dex". Names without
        // an entry or without a SHA1-Digest are skipped, and the digests found are joined in index
        // order. Any throwable yields null, and finding no digest yields "".
        JarFile jarFile = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String source = ai.sourceDir;
            jarFile = new JarFile(source);
            Manifest mf = jarFile.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < map.size(); i++) {
                Attributes a = map.get("classes" + (i == 0 ? "" : "" + i) + ".dex");
                if (a != null) {
                    String value = a.getValue("SHA1-Digest");
                    if (value != null) {
                        sb.append(value);
                    }
                }
            }
            return sb.toString();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception th) {
                    th.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Stores the current digest, after which needWait returns false for it and the polling loop in
     * waitForDexopt ends. commit writes synchronously.
     */
    public void installFinish(Context context) {
        String dexSHA1 = getDexSHA1(context);
        context.getSharedPreferences(
                AndroidUtils.getPackageInfo(context).versionName,
                ProxyApplication.MODE_MULTI_PROCESS).edit().putString(KEY_DEX2_SHA1, dexSHA1).commit();
    }

    /**
     * Starts LoadDexActivity in a new task, then blocks the calling thread, re-checking every 200
     * ms. It returns once the stored digest matches or 30000 ms have passed. An interrupt is only
     * logged, and polling continues.
     */
    private void waitForDexopt(Context context, String sha1) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, LoadDexActivity.class);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        long startWait = System.currentTimeMillis();

        // 超过最大等待时间（毫秒）后不再等待，直接启动
        long waitTime = 30 * 1000;

        while (needWait(context, sha1)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.d(LOADDEXTAG,"wait ms :" + nowWait);
                if (nowWait >= waitTime) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //************************************************dex end
}
