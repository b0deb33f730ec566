// Stand-in for the jlog file logger (not served by any registry): writes each log line to logcat
// when debugging, and to <external storage>/<log dir>/<prefix>_<day>.log for the levels chosen for
// files.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import com.jiongbull.jlog.storage.disk.DiskStorage;
import com.jiongbull.jlog.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class Logger {
    private static final String WTF = "WTF";
    private static final String ERROR = "ERROR";

    private final String mDefaultTag;
    private final boolean mDebug;
    private final boolean mWriteToFile;
    private final String mLogDir;
    private final String mLogPrefix;
    private final List<String> mLevelsForFile;
    private final SimpleDateFormat mTimeFormat;
    private final SimpleDateFormat mDayFormat;
    private final DiskStorage mStorage;

    private Logger(Builder builder) {
        mDefaultTag = builder.mDefaultTag;
        mDebug = builder.mDebug;
        mWriteToFile = builder.mWriteToFile;
        mLogDir = builder.mLogDir;
        mLogPrefix = builder.mLogPrefix;
        mLevelsForFile = builder.mLevelsForFile;
        mTimeFormat = new SimpleDateFormat(builder.mTimeFormat, Locale.US);
        mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleTimeZone zone = new SimpleTimeZone(builder.mZoneOffset, "jlog");
        mTimeFormat.setTimeZone(zone);
        mDayFormat.setTimeZone(zone);
        mStorage = builder.mStorage;
    }

    public void wtf(String tag, Throwable throwable, String message) {
        log(WTF, tag, throwable, message);
    }

    public void wtf(Throwable throwable, String message) {
        log(WTF, mDefaultTag, throwable, message);
    }

    public void wtf(String tag, String message) {
        log(WTF, tag, null, message);
    }

    public void wtf(String message) {
        log(WTF, mDefaultTag, null, message);
    }

    public void wtf(String tag, Throwable throwable) {
        log(WTF, tag, throwable, null);
    }

    public void wtf(Throwable throwable) {
        log(WTF, mDefaultTag, throwable, null);
    }

    public void e(String tag, Throwable throwable, String message) {
        log(ERROR, tag, throwable, message);
    }

    public void e(Throwable throwable, String message) {
        log(ERROR, mDefaultTag, throwable, message);
    }

    public void e(String tag, String message) {
        log(ERROR, tag, null, message);
    }

    public void e(String message) {
        log(ERROR, mDefaultTag, null, message);
    }

    public void e(String tag, Throwable throwable) {
        log(ERROR, tag, throwable, null);
    }

    public void e(Throwable throwable) {
        log(ERROR, mDefaultTag, throwable, null);
    }

    private synchronized void log(String level, String tag, Throwable throwable, String message) {
        String text = (message == null ? "" : message)
                + (throwable == null ? "" : (message == null ? "" : "\n") + Log.getStackTraceString(throwable));
        if (mDebug) {
            Log.println(WTF.equals(level) ? Log.ASSERT : Log.ERROR, tag, text);
        }
        if (!mWriteToFile || !mLevelsForFile.contains(level) || mStorage == null) {
            return;
        }
        Date now = new Date();
        File file = new File(LogUtils.genDirPath(mLogDir), mLogPrefix + "_" + mDayFormat.format(now) + ".log");
        try {
            mStorage.write(file, mTimeFormat.format(now) + " " + level + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.w(mDefaultTag, "log file not written", e);
        }
    }

    public static class Builder {
        private final String mDefaultTag;
        private boolean mDebug;
        private boolean mWriteToFile;
        private String mLogDir = "jlog";
        private String mLogPrefix = "";
        private List<String> mLevelsForFile = new ArrayList<>();
        private int mZoneOffset;
        private String mTimeFormat = "yyyy-MM-dd HH:mm:ss";
        private DiskStorage mStorage;

        private Builder(String defaultTag) {
            mDefaultTag = defaultTag;
        }

        public static Builder newBuilder(Context context, String defaultTag) {
            return new Builder(defaultTag);
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setWriteToFile(boolean writeToFile) {
            mWriteToFile = writeToFile;
            return this;
        }

        public Builder setLogDir(String logDir) {
            mLogDir = logDir;
            return this;
        }

        public Builder setLogPrefix(String logPrefix) {
            mLogPrefix = logPrefix;
            return this;
        }

        /**
         * The stand-in does not split files within a day, so the segment length is not used.
         */
        public Builder setLogSegment(int logSegment) {
            return this;
        }

        public Builder setLogLevelsForFile(List<String> levels) {
            mLevelsForFile = levels;
            return this;
        }

        public Builder setZoneOffset(int zoneOffset) {
            mZoneOffset = zoneOffset;
            return this;
        }

        public Builder setTimeFormat(String timeFormat) {
            mTimeFormat = timeFormat;
            return this;
        }

        /**
         * The stand-in adds no package names to its lines, so the level is not used.
         */
        public Builder setPackagedLevel(int packagedLevel) {
            return this;
        }

        public Builder setStorage(DiskStorage storage) {
            mStorage = storage;
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
