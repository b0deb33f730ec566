/*
 * Stateless static helpers that read facts about the device, the running process and the app's own
 * package, plus a test for characters in CJK blocks. Each call queries the platform afresh.
 */
package callara.client.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {

    /**
     * The name of the process this code runs in (e.g. "pkg" or "pkg:message"), or null.
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Fallback when the activity manager lists no process with this pid. The kernel's cmdline
        // file for the pid holds the process name, and trim strips the NUL characters that end it
        // because trim drops every character at or below a space.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                return line.trim();
            }
        } catch (Exception e) {
            // not readable
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return null;
    }

    /**
     * The locale the system is set to.
     */
    public static Locale getLanguage(Context context) {
        // From Android N the configuration holds a locale list whose first entry is the preferred
        // one. Earlier versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The app's own package info, or null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The Android version, e.g. "9".
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True for CJK ideographs, CJK punctuation and full-width forms.
     */
    public static boolean isChinese(char c) {
        // Full-width forms also hold full-width Latin letters and digits and half-width katakana,
        // so those count as true here too.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean isMainThread() {
        // Compares loopers, so a thread with no looper gets null and is never taken for the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
