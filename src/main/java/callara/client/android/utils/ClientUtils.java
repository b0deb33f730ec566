package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Per-account flags, each stored in the preferences named CLIENT + account. Values are saved
 * inverted under "not_first_..." keys and negated again on read, so a setter's isFirst is what the
 * matching getter returns.
 */
public class ClientUtils {
    public final static String CLIENT = "app";

    /**
     * Static caches of the last value set, with the account (and version) it was set for. Once
     * set, isFirstOpenApp and isFirstOpenAppVersion return them for that same account (and
     * version) without reading preferences until reset() clears them.
     */
    private static Boolean isFirstOpenApp;
    private static String isFirstOpenAppAccount;
    private static Boolean isFirstOpenAppVersion;
    private static String isFirstOpenAppVersionKey;

    private ClientUtils() {
    }

    /**
     * Clears only the in-memory caches. Stored preferences are kept.
     */
    public static void reset() {
       isFirstOpenApp = null;
       isFirstOpenAppVersion = null;
    }

    /**
     * 设置用户是否第一次登陆APP
     * @param context
     * @param account
     * @param isFirst
     */
    public static void setFirstLoginApp(Context context,String account, boolean isFirst) {
        if (context == null || account == null) return;
        new LocalPreferencesHelper(context, CLIENT + account).saveOrUpdate("not_first_login", !isFirst);
    }

    /**
     * 获取用户是否第一次登陆APP
     * @param context
     * @param account
     * @return
     */
    public static boolean isFirstLoginApp(Context context,String account) {
        if (context == null || account == null) return false;
        return !new LocalPreferencesHelper(context, CLIENT + account).getBoolean("not_first_login");
    }

    /**
     * 设置APP是否第一次启动
     * @param context
     * @param isFirst
     */
    public static void setFirstOpenApp(Context context,String account, boolean isFirst) {
        // The cache is assigned before the null check, so the in-memory answer changes even when
        // nothing is persisted.
        isFirstOpenApp = isFirst;
        isFirstOpenAppAccount = account;
        if (context == null || account == null) return;
        new LocalPreferencesHelper(context, CLIENT + account).saveOrUpdate("not_first_open", !isFirst);
    }

    /**
     * 获取APP是否第一次启动
     * @param context
     * @return
     */
    public static boolean isFirstOpenApp(Context context,String account) {
        // The cached value is returned only for the account it was set for.
        if (isFirstOpenApp != null && TextUtils.equals(isFirstOpenAppAccount, account)) return isFirstOpenApp;
        if (context == null || account == null) return false;
        return !new LocalPreferencesHelper(context, CLIENT + account).getBoolean("not_first_open");
    }

    /**
     * 设置当前版本是否第一次启动
     * @param context
     * @param account
     * @param isFirst
     */
    public static void setFirstOpenAppCurrentVersion(Context context,String account, boolean isFirst) {
        if (context == null || account == null) return;
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, CLIENT + account);
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            // The key matches the one setFirstOpenAppVersion builds for the same versionCode, so
            // both methods write the same flag.
            helper.saveOrUpdate("not_first_open_" + versionCode, !isFirst);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * 检测当前版本是否是第一次启动
     * @param context
     * @return
     */
    public static boolean isFirstOpenAppCurrentVersion(Context context,String account) {
        if (context == null || account == null) return false;
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, CLIENT + account);
        boolean hasOpenVersionBefore = false;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            hasOpenVersionBefore = helper.getBoolean("not_first_open_" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup reports "not first" instead of throwing.
            return false;
        }
        return !hasOpenVersionBefore;
    }

    /**
     * 设置APP版本是否第一次启动
     * @param context
     * @param versionCode
     * @param isFirst
     */
    public static void setFirstOpenAppVersion(Context context,String account, int versionCode, boolean isFirst) {
        isFirstOpenAppVersion = isFirst;
        isFirstOpenAppVersionKey = account + "_" + versionCode;
        if (context == null || account == null) return ;
        new LocalPreferencesHelper(context, CLIENT + account).saveOrUpdate("not_first_open_" + versionCode, !isFirst);
    }

    /**
     * 检测版本是否是第一次启动
     * @param context
     * @param versionCode
     * @return
     */
    public static boolean isFirstOpenAppVersion(Context context,String account, int versionCode) {
        // The cached value is returned only for the account and version it was set for.
        if (isFirstOpenAppVersion != null && TextUtils.equals(isFirstOpenAppVersionKey, account + "_" + versionCode)) return isFirstOpenAppVersion;
        if (context == null || account == null) return false;
        return !new LocalPreferencesHelper(context, CLIENT + account).getBoolean("not_first_open_" + versionCode);
    }

    /**
     * 设置今天是否第一次启动
     * @param context
     * @param isFirst
     */
    public static void setFirstOpenToday(Context context,String account, boolean isFirst) {
        if (context == null || account == null) return;
        // The key uses the day number 1–366, e.g. "not_first_open_today_45". That number recurs
        // every year, so a flag saved on day 45 is also found on day 45 of a later year.
        new LocalPreferencesHelper(context, CLIENT + account).saveOrUpdate("not_first_open_today_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), !isFirst);
    }

    /**
     * 检测今天是否第一次启动
     * @param context
     * @return
     */
    public static boolean isFirstOpenToday(Context context,String account ) {
        if (context == null || account == null) return false;
        return !new LocalPreferencesHelper(context, CLIENT + account).getBoolean("not_first_open_today_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

}
