// Stand-in for the jlog file logger (not served by any registry): appends log text to a file and
// starts the file over once it has reached the configured capacity.
package com.jiongbull.jlog.storage.disk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DiskStorage {
    private final DiskConfigs mConfigs;

    public DiskStorage(DiskConfigs configs) {
        mConfigs = configs;
    }

    public synchronized void write(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        boolean append = file.length() < mConfigs.mCapacity;
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
