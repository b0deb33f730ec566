/*
 * Checks for, installs and launches apps by package name or apk file. Each call returns quietly
 * when the context, name or file is missing.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class APKUtils {

    /**
     * True when a package of that name is installed.
     */
    public static boolean isInstall(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for basic info only; a NameNotFoundException from the lookup is what
            // means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        return isInstall(context, packageName);
    }

    /**
     * Starts the installer for the apk file.
     */
    public static void installApk(File apkFile, Context context) {
        if (apkFile == null || !apkFile.exists() || context == null) {
            return;
        }
        Intent intent = IntentUtils.openApk(Uri.fromFile(apkFile));
        // NEW_TASK lets the activity start from a context that need not be an activity; without it
        // such a start throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches the installed app; nothing happens when it has no launcher activity.
     */
    public static void openApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // This is null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
