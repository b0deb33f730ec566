/*
 * Locates theme archives in the shared themes directory by the last segment of their URL, starts
 * downloads into a ".temp" sibling, and deletes finished files. Downloads go through the shared
 * DownloadController with the temporary file as the target. The finished file's path differs only
 * by lacking that suffix.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;

public class ThemeStoreManager {
    private Account mAccount;

    public static final String TEMP_FILE_SUFFIX = ".temp";

    public ThemeStoreManager(Account account) {
        this.mAccount = account;
    }

    private static String getFileName(String url) {
        String[] strings = url.split("/");
        return strings[strings.length - 1];
    }

    private static String getTempFileName(String url) {
        String[] strings = url.split("/");
        return strings[strings.length - 1] + TEMP_FILE_SUFFIX;
    }

    /**
     * A null or empty URL counts as not downloaded.
     */
    public boolean isLocalThemeExists(String url){
        if(StringUtils.isEmpty(url)){
            return false;
        }else{
            return new File(getLocalThemePath(url)).exists();
        }
    }

    /**
     * Returns "" for an empty URL, though the themes directory is still created first.
     */
    public String getLocalThemePath(String url) {

        File dir = mAccount.getFileStoreManager().getThemeDownloadDir();
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        String fileName = getFileName(url);
        return dir + "/" + fileName;
    }

    public File getLocalThemeFile(String url){
        if(StringUtils.isEmpty(url))
            return null;
        else
            return new File(getLocalThemePath(url));
    }

    public File getTempDownloadFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File dir = mAccount.getFileStoreManager().getThemeDownloadDir();
        String fileName = getTempFileName(url);
        return new File(dir + "/" + fileName);
    }


    public void downloadTheme(String url){
        File tempFile = getTempDownloadFile(url);
        // No download is started for an empty URL.
        if(tempFile == null) return;
        LogUtils.e("download file Path : " + tempFile.getAbsolutePath());
        // The download targets the temporary name, so ".../blue.zip" is written to
        // themes/blue.zip.temp; this method does not move it to the final path.
        DownloadController.getInstance().download(url, tempFile.getAbsoluteFile());
    }


    public void delThemeFileIfExits(String url){
        if(StringUtils.isEmpty(url)) return;
        File themeFile = getLocalThemeFile(url);
        // The result of delete is not checked.
        if(themeFile != null && themeFile.exists())
            themeFile.delete();
    }

    public boolean isThemeVersionEnable(int version){
        // Only version 310 is accepted; any other value gives false.
        return version == 310;
    }
}
