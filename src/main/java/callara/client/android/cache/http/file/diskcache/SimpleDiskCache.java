/*
 * Stores each entry as one UTF-8 JSON file named by the MD5 of its key, with Gson writing and
 * reading an EntryData wrapper that holds the value and its expiry. init must run first; until
 * then every operation that resolves a file fails with IOException. Reads, writes, deletes and
 * clears all synchronize on the class. Each write ends by trimming the directory, oldest
 * modification time first, until it fits sMaxSize.
 */
package callara.client.android.cache.http.file.diskcache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import callara.client.android.cache.http.file.diskcache.model.EntryData;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A key-value cache on disk: each entry is one JSON file (named after the key's MD5) holding the
 * value and its expiry. When the files pass the size limit the least recently written ones are
 * removed. Set up once with SimpleDiskCacheBuilder.
 */
public class SimpleDiskCache {

    private static final Gson GSON = new Gson();

    /**
     * Set only by init and read through directory() and trimToSize, all under the class lock.
     */
    private static File sDirectory;
    private static long sMaxSize;

    static synchronized void init(File directory, long maxSize) {
        sDirectory = directory;
        sMaxSize = maxSize;
    }

    public static <T> Put<T> put(String key, T value) {
        return new Put<>(key, value);
    }

    /**
     * Reads the entry of key as type (a class or a generic type).
     */
    public static Get get(String key, Type type) {
        return new Get(key, type);
    }

    public static synchronized void delete(String key) throws IOException {
        File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    public static synchronized void clear() throws IOException {
        File[] files = directory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Writes into a sibling .tmp file and then renames it into place, so a Gson failure mid-write
     * leaves the previous entry intact; if the rename fails, the temp file is deleted and
     * IOException is thrown.
     */
    static synchronized <T> void internalPut(String key, EntryData<T> entryData) throws IOException {
        File file = file(key);
        File temp = new File(file.getPath() + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8);
        try {
            GSON.toJson(entryData, writer);
        } finally {
            writer.close();
        }
        // renameTo onto an existing file behaves differently across platforms, so the old entry is
        // removed before the rename.
        if (file.exists()) {
            file.delete();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write " + file);
        }
        // The new file already counts toward the limit here, but as the newest file it is the last
        // one trimming would remove.
        trimToSize();
    }

    static synchronized <T> T internalGet(String key, Type type) throws IOException {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // Builds EntryData<type> so Gson fills data with the requested type rather than a generic
        // structure; a plain Class such as String gives EntryData<String>.
        Type entryType = TypeToken.getParameterized(EntryData.class, type).getType();
        EntryData<T> entryData;
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            entryData = GSON.fromJson(reader, entryType);
        } finally {
            reader.close();
        }
        // Gson yields null for an empty file, and that counts as a miss.
        if (entryData == null) {
            return null;
        }
        // A non-positive expiry never expires. A positive expiry in the past deletes the file and
        // misses: expiry 1000 with the clock at 2000 returns null.
        if (entryData.expiry > 0 && entryData.expiry < System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        return entryData.data;
    }

    private static File directory() throws IOException {
        if (sDirectory == null) {
            throw new IOException("SimpleDiskCache is not initialized");
        }
        return sDirectory;
    }

    private static File file(String key) throws IOException {
        return new File(directory(), MD5.md5(key));
    }

    /**
     * Sums every file's size, then deletes files oldest-modified first until the total fits.
     * Example: with a limit of 100, files of 60 (older) and 50 total 110, so the 60-byte file is
     * deleted and 50 remain. A non-positive limit turns trimming off. sDirectory is non-null here
     * because internalPut already got past file().
     */
    private static void trimToSize() {
        File[] files = sDirectory.listFiles();
        if (files == null || sMaxSize <= 0) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= sMaxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (size <= sMaxSize) {
                break;
            }
            size -= file.length();
            file.delete();
        }
    }
}
