// Stand-in for an internal helper of the Xiaomi push SDK (not served by any registry), as the
// SDK's log collector (com.xiaomi.push.log.c) calls it: whether external storage is writable.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {

    private c() {
    }

    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
