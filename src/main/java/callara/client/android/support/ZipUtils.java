/*
 * Gzip compression and decompression of byte arrays, and extraction of a zip stream into a folder.
 * All three move bytes through the private copy loop. The gzip methods work fully in memory and
 * return new arrays. unZipFolder writes files to disk and skips entries that resolve outside the
 * target folder.
 */
package callara.client.android.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * The data gzip-compressed.
     */
    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip output wraps an in-memory buffer, so the compressed bytes are only in out.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // Closing finishes the gzip stream and writes its trailer. Reading out before this
            // would give truncated data.
            gzip.close();
        }
        return out.toByteArray();
    }

    /**
     * The gzip data decompressed.
     */
    public static byte[] unGZip(byte[] data) throws IOException {
        // The constructor reads the gzip header at once, so data that is not gzip throws an
        // IOException here.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(gzip, out);
            return out.toByteArray();
        } finally {
            gzip.close();
        }
    }

    /**
     * Extracts the zip archive read from in into the folder, keeping its directory structure.
     * Entries that would land outside the folder are skipped.
     */
    public static void unZipFolder(InputStream in, String outPath) throws IOException {
        File root = new File(outPath);
        // The trailing separator makes the prefix test exact. With root "/data/x", a sibling
        // "/data/xy/a" does not pass. An entry that resolves to the root itself ("/data/x") is
        // also skipped.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(root, entry.getName());
            // Canonical paths resolve "..", so an entry "../y/a.txt" becomes "/data/y/a.txt" and
            // is skipped.
            if (!file.getCanonicalPath().startsWith(rootPath)) {
                continue;
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                File parent = file.getParentFile();
                // Archives may list a file before its directory entry, so missing parents are
                // created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // this copies one file only.
                    copy(zip, out);
                } finally {
                    out.close();
                }
            }
            zip.closeEntry();
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream. It closes neither stream; the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
