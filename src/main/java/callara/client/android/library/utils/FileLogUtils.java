/*
 * Wraps a single file-writing logger behind static wtf and e methods that forward their arguments
 * unchanged. init must run first, because until then sJLog is null. Each call then throws
 * NullPointerException, which the try/catch prints and swallows, so the message is lost but the
 * caller never crashes. The catches take Exception only, so an Error still propagates.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jiongbull.jlog.Logger;
import com.jiongbull.jlog.storage.disk.DiskConfigs;
import com.jiongbull.jlog.storage.disk.DiskStorage;

import java.util.ArrayList;
import java.util.List;

public class FileLogUtils {

    public static final String TAG_ACTIVITYLIFE = "ACTIVITYLIFE--->";
    public static final String TAG_HTTP = "HTTP--->";
    public static final String TAG_WEBVIEW = "WEBVIEW--->";
    public static final String TAG_OTHER = "OTHER--->";

    /**
     * Shared by all methods and assigned only in init. A second init call replaces the logger.
     */
    private static Logger sJLog;

    private FileLogUtils() {
    }

    /**
     * Seven levels are written to file. Disk capacity is 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    public static void init(Context ctx, boolean isDebug, String logPrefix) {
        List<String> writeLevels = new ArrayList<String>();
        writeLevels.add("ERROR");
        writeLevels.add("WTF");
        writeLevels.add("VERBOSE");
        writeLevels.add("DEBUG");
        writeLevels.add("INFO");
        writeLevels.add("JSON");
        writeLevels.add("WARN");

        DiskConfigs diskConfigs = DiskConfigs.Builder.newBuilder()
                .setCapacity(2 * 1024 * 1024)//2M
                .build();

        // The zone offset of 8 * 60 * 60 * 1000 is 28,800,000 ms, that is UTC+8, applied to
        // timestamps formatted as yyyy-MM-dd HH:mm:ss. Files go under the "yclog" directory with
        // the caller's prefix.
        sJLog = Logger.Builder.newBuilder(ctx, "jlog")
                .setDebug(isDebug)
                .setWriteToFile(true)
                .setLogDir("yclog")
                .setLogPrefix(logPrefix)
                .setLogSegment(2)
                .setLogLevelsForFile(writeLevels)
                .setZoneOffset(8 * 60 * 60 * 1000)
                .setTimeFormat("yyyy-MM-dd HH:mm:ss")
                .setPackagedLevel(1)
                .setStorage(new DiskStorage(diskConfigs))
                .build();
    }

    public static void wtf(String tag, Throwable throwable, String message) {
        try {
            sJLog.wtf(tag, throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(Throwable throwable, String message) {
        try {
            sJLog.wtf(throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull String message) {
        try {
            sJLog.wtf(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull String message) {
        try {
            sJLog.wtf(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull Throwable throwable) {
        try {
            sJLog.wtf(tag, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull Throwable throwable) {
        try {
            sJLog.wtf(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, Throwable throwable, String message) {
        try {
            sJLog.e(tag, throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(Throwable throwable, String message) {
        try {
            sJLog.e(throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull String message) {
        try {
            sJLog.e(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull String message) {
        try {
            sJLog.e(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull Throwable throwable) {
        try {
            sJLog.e(tag, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull Throwable throwable) {
        try {
            sJLog.e(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
