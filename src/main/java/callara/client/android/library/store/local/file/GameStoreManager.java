/*
 * Works out where a downloaded app package and its in-progress temporary file live in the
 * account's download_app cache directory. Both are named by the last path segment of the download
 * URL, and an empty URL yields a null file.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;
import callara.client.android.utils.StringUtils;

import java.io.File;

public class GameStoreManager {

    private Account mAccount;

    public static final String TEMP_FILE_SUFFIX = ".temp";

    public GameStoreManager(Account account) {
        this.mAccount = account;
    }

    private static String getFileName(String url) {
        String[] strings = url.split("/");
        return strings[strings.length - 1];
    }

    /**
     * Appends ".temp" to the last segment, so ".../game.apk" gives "game.apk.temp" and a partial
     * download sits beside the final file.
     */
    private static String getTempFileName(String url) {
        String[] strings = url.split("/");
        return strings[strings.length - 1] + TEMP_FILE_SUFFIX;
    }

    private static String getLocalApkPath(Account account, String url) {
        // The directory is fetched, and so created, before the empty check, so it exists even when
        // "" is returned.
        File dir = account.getFileStoreManager().getDownloadAppCacheDir();
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        String fileName = getFileName(url);
        return dir + "/" + fileName;
    }

    public File getLocalApkFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return new File(getLocalApkPath(mAccount, url));
    }

    public File getTempDownloadFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File dir = mAccount.getFileStoreManager().getDownloadAppCacheDir();
        String fileName = getTempFileName(url);
        return new File(dir + "/" + fileName);
    }

}
