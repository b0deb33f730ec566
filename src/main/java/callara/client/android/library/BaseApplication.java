/*
 * Serves as the Tinker application delegate and keeps process-wide static state that other code
 * reads directly: the Application, service hosts, registration page flags, the auth flag, the
 * server clock offset, the last login session time and a started-activity count. onCreate
 * registers the activity counter and starts Fresco, FileDownloader, Universal Image Loader and
 * file logging in every process. Only in the main process does it load the stored account's hosts,
 * start a background visitor login for a visitor account, and call onPostCreateMainProcess. login,
 * vistorLogin and logout reload hosts or reset the auth flag as the account changes.
 */
package callara.client.android.library;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.entry.DefaultApplicationLike;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.videocache.HttpProxyCacheServer;

import java.util.UUID;

/**
 * The application delegate that the manifest's Tinker application creates and hands the
 * lifecycle to. It holds the process-wide state the library reads statically: the application,
 * the hosts the login answer names, the server clock offset, the auth flag and whether the app is
 * in the background.
 */
public abstract class BaseApplication extends DefaultApplicationLike implements ComponentCallbacks2 {

    public static final int MODE_MULTI_PROCESS = Context.MODE_MULTI_PROCESS;

    /**
     * Set in the constructor, so static readers see them from the moment the delegate is created;
     * a new delegate overwrites them.
     */
    public static Application app;
    public static BaseApplication appLike;

    // Filled from the host cache that the login answer writes (SystemPreferencesStore); empty
    // until then, which makes a request re-authenticate first.
    public static String HOST_BIZ = "";
    public static String HOST_UPLOAD = "";
    public static String HOST_STATICMAP = "";
    public static String HOST_WEB = "";
    public static String HOST_STORE = "";
    public static String HOST_SHOP = "";
    public static String HOST_DEVICE = "";
    public static String HOST_NEWS = "";
    public static String HOST_MOMENTS = "";

    // Set by registration from the server's page hint, read by the register screens.
    public static boolean REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
    public static boolean REGISTER_OPEN_ADD_PET = false;
    public static boolean REGISTER_OPEN_RECOMMEND_USER = false;

    /**
     * volatile so a write on one thread is seen by readers on others without locking.
     */
    private static volatile boolean sAuthSuccess = false;
    private static volatile long sServerTimeDifference = 0;
    private static volatile long sLastLoginSessionTime = 0;
    /**
     * Changed only by ActivityCounter, whose callbacks Android delivers on the main thread.
     */
    private static int sStartedActivityCount = 0;
    // True until an entry point (launcher, notification, push) clears it: the first screen that
    // resumes with it still set was restored by the system and asks for the main screen again.
    private static boolean sNeedRestartMainActivityEvent = true;

    private final PackageChannel mPackageChannel = new PackageChannel(1, false, false);
    private HttpProxyCacheServer mVideoCacheProxy;

    public BaseApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                           long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        app = application;
        appLike = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in every process, so each process counts only its own activities.
        app.registerActivityLifecycleCallbacks(new ActivityCounter());
        Fresco.initialize(app);
        FileDownloader.setup(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        FileLogUtils.init(app, getTinkerLoadVerifyFlag(), AndroidUtils.getCurProcessName(app));
        // The main process is the one whose name equals the package name; any other process skips
        // account and host set-up.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(app), app.getPackageName())) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // Hosts from the cache are loaded before any visitor login starts, so requests made
            // meanwhile use them.
            loadHosts(account);
            if (account.isVistor()) {
                startVistorLogin(account);
            }
            onPostCreateMainProcess();
        }
    }

    /**
     * Someone not logged in browses with a visitor session, which also names the hosts.
     */
    private void startVistorLogin(final Account account) {
        // Runs the blocking visitor login off the calling thread, so onCreate does not wait on the
        // network.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserController.getInstance().vistorLoginSync(account);
                } catch (ClientException e) {
                    // The failure is only logged and is not retried here.
                    LogUtils.e("BaseApplication", "vistor login failed", e);
                }
            }
        });
    }

    /**
     * Runs once in the main process, after the common set-up.
     */
    protected void onPostCreateMainProcess() {
    }

    /**
     * A login (or a silent relogin) succeeded: the hosts it returned are taken up and requests no
     * longer re-authenticate.
     */
    public void login(boolean relogin) {
        // Hosts are written before the volatile auth flag, so a reader that sees the flag true
        // also sees the new hosts.
        loadHosts(AccountManager.getInstance().getLoginAccount());
        setAuthSuccess(true);
    }

    public void vistorLogin(boolean openLoginActivity) {
        // Only the hosts are reloaded; the auth flag keeps its value.
        loadHosts(AccountManager.getInstance().getLoginAccount());
    }

    public void logout(ClientException exception) {
        // The flag drops first, the stored account is cleared, and then a visitor session starts
        // for whatever account the manager now returns.
        setAuthSuccess(false);
        AccountManager.getInstance().clearLoginAccount();
        startVistorLogin(AccountManager.getInstance().getLoginAccount());
    }

    private void loadHosts(Account account) {
        // Positional, as SystemPreferencesStore.getHostCache returns them.
        String[] hosts = SystemPreferencesStore.getInstance().getHostCache(app, account);
        // The array must hold at least ten entries, or this line throws
        // ArrayIndexOutOfBoundsException.
        HOST_BIZ = hosts[0];
        HOST_UPLOAD = hosts[2];
        HOST_STATICMAP = hosts[3];
        HOST_WEB = hosts[4];
        HOST_STORE = hosts[5];
        HOST_SHOP = hosts[6];
        HOST_DEVICE = hosts[7];
        HOST_NEWS = hosts[8];
        HOST_MOMENTS = hosts[9];
        // Runs after all the statics are written, so the factory's refresh reads the new values.
        HttpProtocolFactory.getInstance().refreshHostCache();
    }

    public String getPackageName() {
        return app.getPackageName();
    }

    public PackageChannel getPackageChannel() {
        return mPackageChannel;
    }

    public String getInstallationId() {
        // Created once: the first call stores a random UUID and later calls read it back; an empty
        // stored value counts as missing.
        String installationId = SystemPreferencesStore.getInstance().getInstallationId(app);
        if (TextUtils.isEmpty(installationId)) {
            installationId = UUID.randomUUID().toString();
            SystemPreferencesStore.getInstance().saveInstallationId(app, installationId);
        }
        return installationId;
    }

    public long getStatisticsId() {
        return SystemPreferencesStore.getInstance().getStatisticsId(app);
    }

    public int getBuildCode() {
        PackageInfo info = AndroidUtils.getPackageInfo(app);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Built on first use and kept for the delegate's life; synchronized so concurrent first calls
     * create a single proxy.
     */
    public synchronized HttpProxyCacheServer getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            mVideoCacheProxy = new HttpProxyCacheServer(app);
        }
        return mVideoCacheProxy;
    }

    public static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }

    public static boolean isGetAuthSuccess() {
        return sAuthSuccess;
    }

    public static void setAuthSuccess(boolean authSuccess) {
        sAuthSuccess = authSuccess;
    }

    /**
     * @param serverTime the server's clock in milliseconds, as the login answer gives it
     */
    public static void setServerTimeDifference(long serverTime) {
        // Offset is the server clock minus the local clock: server 10,000 and local 9,000 give
        // +1,000, which getServerTime adds to the local clock. A non-positive serverTime keeps the
        // old offset.
        if (serverTime > 0) {
            sServerTimeDifference = serverTime - System.currentTimeMillis();
        }
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + sServerTimeDifference;
    }

    public static long getLastLoginSessionTime() {
        return sLastLoginSessionTime;
    }

    public static void setLastLoginSessionTime(long loginSessionTime) {
        sLastLoginSessionTime = loginSessionTime;
    }

    /**
     * True when no activity is between onStart and onStop, including before any activity has
     * started.
     */
    public static boolean isBackground() {
        return sStartedActivityCount <= 0;
    }

    public static void setNeedRestartMainActivityEvent(boolean needRestartMainActivityEvent) {
        sNeedRestartMainActivityEvent = needRestartMainActivityEvent;
    }

    /**
     * The release channel this build was packaged for.
     */
    public static class PackageChannel {
        public final int channelCode;
        public final boolean isInstallPatch;
        public final boolean isIgnoreWebViewSSL;

        public PackageChannel(int channelCode, boolean isInstallPatch, boolean isIgnoreWebViewSSL) {
            this.channelCode = channelCode;
            this.isInstallPatch = isInstallPatch;
            this.isIgnoreWebViewSSL = isIgnoreWebViewSSL;
        }
    }

    /**
     * Counts started activities for isBackground and posts RestartMainActivityEvent on the first
     * resume while the flag is set.
     */
    private static class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            sStartedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (sNeedRestartMainActivityEvent) {
                // Cleared before posting, so only one event goes out until an entry point sets the
                // flag again.
                sNeedRestartMainActivityEvent = false;
                EventBusUtil.getInstance().getCommonEventBus().post(new RestartMainActivityEvent());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
