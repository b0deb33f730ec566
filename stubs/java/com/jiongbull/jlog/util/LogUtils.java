// Stand-in for the jlog file logger (not served by any registry): where log folders live.
package com.jiongbull.jlog.util;

import android.os.Environment;

import java.io.File;

public class LogUtils {

    private LogUtils() {
    }

    /**
     * The log folder of that name on the external storage.
     */
    public static String genDirPath(String dirName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName;
    }
}
