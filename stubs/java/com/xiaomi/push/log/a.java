// Stand-in for an internal part of the Xiaomi push SDK (not served by any registry), as its log
// collector task (com.xiaomi.push.log.c) calls it: gathers the SDK's logs of a period into one
// file. The stand-in SDK keeps no logs, so there is never a file.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.Date;

class a {
    private int mDays;

    void a(int days) {
        mDays = days;
    }

    File a(Context context, Date start, Date end, File dir) {
        return null;
    }
}
