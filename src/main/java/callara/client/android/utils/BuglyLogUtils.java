package callara.client.android.utils;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports caught exceptions to the crash report service and the log.
 */
public class BuglyLogUtils {

    private static final String TAG = "BuglyLogUtils";

    public static void postCatchedException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e(TAG, "caught exception", throwable);
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable t) {
            // crash reporting not available
        }
    }
}
