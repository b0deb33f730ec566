/*
 * Runs as a task of its owner b, using the owner's fields. b() asks a new a for a file covering
 * c_3 to d in a .logcache folder under the owner's external files directory. c() then adds that
 * file, with the title, content and upload flag, to the owner's list a, and calls b.access$21100
 * with 0.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    final b h;
    final int b_3;
    final Date c_3;
    final Date d;
    final String e;
    final String f;
    final boolean g;
    /**
     * Null until b() gets a result; c() checks it.
     */
    File a;

    c(b owner, int days, Date startTime, Date endTime, String title, String content, boolean upload) {
        owner.super();
        this.h = owner;
        this.b_3 = days;
        this.c_3 = startTime;
        this.d = endTime;
        this.e = title;
        this.f = content;
        this.g = upload;
    }

    @Override
    public void b() {
        if (!com.xiaomi.channel.commonutils.file.c.d()) {
            return;
        }
        try {
            File dir = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
            dir.mkdirs();
            // mkdirs returns false when the folder already exists, so isDirectory decides.
            if (dir.isDirectory()) {
                a collector = new a();
                collector.a(this.b_3);
                this.a = collector.a(this.h.b_3, this.c_3, this.d, dir);
            }
        } catch (NullPointerException ignored) {
            // log collection is skipped when the storage is not usable
        }
    }

    @Override
    public void c() {
        File file = this.a;
        if (file != null && file.exists()) {
            this.h.a.add(this.h.new c(this.e, this.f, this.a, this.g));
        }
        // Runs even when no file was produced.
        b.access$21100(this.h, 0L);
    }
}
