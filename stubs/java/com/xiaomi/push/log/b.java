// Stand-in for an internal part of the Xiaomi push SDK (not served by any registry), as its log
// collector task (com.xiaomi.push.log.c) calls it: the owner that runs such tasks and queues the
// log files they produce for upload. The stand-in never uploads (push reaches no network).
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class b {
    final Context b_3;
    final List<c> a = new ArrayList<>();

    b(Context context) {
        b_3 = context;
    }

    /** Schedules the next queued upload after the delay; the stand-in uploads nothing. */
    static void access$21100(b owner, long delayMs) {
    }

    /** A task: b() does the work, c() follows it up. */
    abstract class b_2 {
        public abstract void b();

        public abstract void c();
    }

    /** A log file waiting for upload. */
    class c {
        final String mTitle;
        final String mContent;
        final File mFile;
        final boolean mUpload;

        c(String title, String content, File file, boolean upload) {
            mTitle = title;
            mContent = content;
            mFile = file;
            mUpload = upload;
        }
    }
}
