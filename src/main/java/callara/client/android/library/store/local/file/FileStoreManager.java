/*
 * Maps each kind of cached or downloaded file for one account to a directory, creating it when
 * asked for, and keeps a short-lived estimate of temporary-storage size. Most cache folders hang
 * off getTmpDir, which prefers external storage, falls back to internal storage, and nests
 * everything under "youchong" and the account's UUID. Face, sticker, music and theme folders sit
 * in the app's internal files directory instead. The clear methods rename a folder before deleting
 * it, then reset the size cache so the next calculateCacheSize call measures again.
 */
package callara.client.android.library.store.local.file;

import android.os.Environment;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class FileStoreManager {

    private Account mAccount;

    /**
     * Time in milliseconds of the last measurement; together with mLastCalculateCacheSize it forms
     * a five-minute cache.
     */
    private long mLastCalculateCacheTime = 0;
    private long mLastCalculateCacheSize = 0;

    public FileStoreManager(Account account) {
        this.mAccount = account;
    }

    public long calculateCacheSize(boolean cache) {
        long now = System.currentTimeMillis();
        // With cache true, a nonzero size measured within 300000 ms (five minutes) is reused; a
        // stored size of zero always forces a new measurement.
        if(cache && mLastCalculateCacheSize > 0 && now - mLastCalculateCacheTime <= 300000) {
            return mLastCalculateCacheSize;
        }

        File tmpFile = getTmpDir(false, true, null);
        if(tmpFile != null && tmpFile.exists()) {
            long size = FileUtils.sizeOfDirectory(tmpFile);
            // The reported figure is one third of the directory's byte count, so 9,000,000 bytes
            // gives 3,000,000, and this reduced value is the one cached.
            size = size / 3;

            mLastCalculateCacheTime = now;
            mLastCalculateCacheSize = size;
            return size;
        }else {
            // A missing directory yields zero without touching the cache, so the next call
            // measures again.
            return 0;
        }
    }

    public void clearFileCache() {
        File tmpDir = getTmpDir(false, true, null);
        if(tmpDir != null) {
            // Renaming to a timestamped sibling frees the original path at once, so new files can
            // go there while the renamed copy is deleted; if the rename fails, nothing is deleted
            // and the size cache is kept.
            File file = new File(tmpDir.getAbsolutePath()+"_"+System.currentTimeMillis());
            if(tmpDir.renameTo(file)) {
                FileUtils.deleteQuietly(file);
                mLastCalculateCacheTime = 0;
                mLastCalculateCacheSize = 0;
            }
        }
    }

    public void clearImageFileCache() {
        File tmpDir = getImageProcessCacheDir();
        if(tmpDir != null) {
            File file = new File(tmpDir.getAbsolutePath()+"_"+System.currentTimeMillis());
            if(tmpDir.renameTo(file)) {
                FileUtils.deleteQuietly(file);

                // Zeroing the timestamp alone is enough to expire the size cache, since now minus
                // zero is far beyond the five-minute window.
                mLastCalculateCacheTime = 0;
            }
        }
    }

    public File makeSystemCameraOutputFile() {
        boolean exist = EnvironmentUtils.isExternalStorageExist();
        boolean writable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        if(exist && writable) {
            // The camera output goes to a "DraviDor" folder at the root of external storage; null
            // is returned when that storage is missing or read-only.
            File path = new File(Environment.getExternalStorageDirectory(), "DraviDor");
            if (!path.exists()) path.mkdirs();
            // System.nanoTime gives a distinct name on each call, and any existing file with that
            // name is deleted so the camera writes to a fresh path.
            File realFile = new File(path, "system_camera_capture_" + System.nanoTime() + ".jpg");
            if(realFile.exists()) {
                realFile.delete();
            }
            return realFile;
        }
        return null;
    }

    public File getHttpCacheDir() {
        // Passes must as true, so getTmpDir returns null here unless external storage exists and
        // is writable.
        File dir = new File(getTmpDir(true, true, null), "http_cache");
        if (!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getImageProcessCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "image_cache");
        if (!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getHttpImageCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_image_cache");
        if(!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getSimpleHttpImageCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_image_cache_simple");
        if(!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getHttpMediaCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_video_cache");
        if(!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getVideoRecordCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "video_record_cache");
        if(!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getVoiceRecordCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "voice_record_cache");
        if(!dir.exists()) dir.mkdirs();
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    public File getDownloadAppCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "download_app");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public File getWalkPetCacheDir(){
        File dir = new File(getTmpDir(false,true,null),"walk_pet");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public File getFaceCacheDir() {
        // This per-account folder sits inside getFaceDownloadDir's "faces" folder, so zips and
        // unpacked packages share one tree.
        File file = new File(BaseApplication.app.getFilesDir(), "faces/" + mAccount.getUuid());
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getStickerCacheDir() {
        File file = new File(BaseApplication.app.getFilesDir(), "VideoSticker/" + mAccount.getUuid());
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getFaceDownloadDir() {
        File file = new File(BaseApplication.app.getFilesDir(), "faces");
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getStickerDownloadDir() {
        File file = new File(BaseApplication.app.getFilesDir(), "VideoSticker");
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getMusicDownloadDir() {
        File file = new File(BaseApplication.app.getFilesDir(), "VideoMusic/" + mAccount.getUuid());
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getMusicLocalDir() {
        // This fixed path under internal storage is the same for every account.
        File file = new File(BaseApplication.app.getFilesDir(), "assets/video_music/videomusic/");
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public File getThemeDownloadDir() {
        File file = new File(BaseApplication.app.getFilesDir(), "themes");
        if (!file.exists()) file.mkdirs();
        return file;
    }

    // 优先使用外部存储，不可用时（非 must）退回到内部存储目录。
    private File getTmpDir(boolean must, boolean cache, String type) {
        boolean exist = EnvironmentUtils.isExternalStorageExist();
        boolean writable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        // With must false this branch always runs; with must true it runs only when external
        // storage exists and is writable, and otherwise null is returned.
        if(!must || (exist && writable)) {
            File dir = null;
            if(cache) {
                dir = EnvironmentUtils.getExternalCacheDir(BaseApplication.app);
            }else {
                dir = EnvironmentUtils.getExternalFilesDir(BaseApplication.app, type);
            }
            // If the external directory can't be created, one retry swaps "/sdcard/" for
            // "/sdcard-ext/" in its path, and that path is used only if mkdirs succeeds.
            if(dir != null && !dir.exists() && !dir.mkdirs()) {
                File newDir = new File(dir.getPath().replace("/sdcard/", "/sdcard-ext/"));
                if(newDir.mkdirs()) {
                    dir = newDir;
                }
            }
            // The empty branch keeps a usable external directory; otherwise must gives null, and
            // without must the app's internal cache or files directory is used.
            if(dir != null && dir.exists() && dir.canRead() && dir.canWrite()) {
            } else if(must) {
                return null;
            } else {
                dir = cache ? BaseApplication.app.getCacheDir() : BaseApplication.app.getFilesDir();
            }

            // Only "youchong" is created here; the account subfolder is returned uncreated, and
            // callers' mkdirs on their child folders creates it along the way.
            File youchongDir = new File(dir, "youchong");
            if(!youchongDir.exists()) youchongDir.mkdirs();
            youchongDir = new File(youchongDir, mAccount.getUuid());
            return youchongDir;
        }else {
            return null;
        }
    }

}
