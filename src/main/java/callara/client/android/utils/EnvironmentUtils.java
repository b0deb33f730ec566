package callara.client.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentUtils {

    /**
     * True when external storage is mounted (read-only included).
     */
    public static boolean isExternalStorageExist() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageMountedReadWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
