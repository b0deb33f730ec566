package callara.client.android.utils.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * True when file names an existing, non-empty regular file.
     */
    public static boolean checkFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Deletes a file or a directory with all its content; null and failures are ignored.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                deleteDirectory(file);
            }
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (directory == null || !directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Moves source to target, replacing a target that exists.
     */
    public static boolean fileRename(File target, File source) {
        if (target == null || source == null || !source.exists()) {
            return false;
        }
        if (target.exists()) {
            target.delete();
        }
        return source.renameTo(target);
    }

    /**
     * Total size in bytes of the files under the directory.
     */
    public static long sizeOfDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return 0;
        }
        if (directory.isFile()) {
            return directory.length();
        }
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? sizeOfDirectory(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Creates an empty ".nomedia" file in the directory so media scanners skip it.
     */
    public static void makeNoMediaFile(File directory) {
        if (directory == null) {
            return;
        }
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File noMedia = new File(directory, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Human readable size, e.g. 1536 gives "1.5 KB".
     */
    public static String byteCountToDisplaySize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        if (size >= 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024 * 1024)) + " GB";
        } else if (size >= 1024L * 1024) {
            return format.format(size / (1024.0 * 1024)) + " MB";
        } else if (size >= 1024L) {
            return format.format(size / 1024.0) + " KB";
        }
        return size + " bytes";
    }

    /**
     * The first bytes of the file as upper-case hex, or "" when it cannot be read.
     */
    public static String getFileHeader(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] bytes = new byte[12];
            int count = in.read(bytes);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(String.format("%02X", bytes[i] & 0xFF));
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * The image type a header from getFileHeader shows: "gif", "png", "bmp", "webp", else "jpg".
     */
    public static String getImageFileType(String fileHeader) {
        if (fileHeader == null) {
            return "jpg";
        }
        if (fileHeader.startsWith("47494638")) {
            return "gif";
        } else if (fileHeader.startsWith("89504E47")) {
            return "png";
        } else if (fileHeader.startsWith("424D")) {
            return "bmp";
        } else if (fileHeader.startsWith("52494646") && fileHeader.length() >= 24 && fileHeader.startsWith("57454250", 16)) {
            return "webp";
        }
        return "jpg";
    }
}
