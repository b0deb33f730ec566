/*
 * Queues an APK download with the system download manager into the public Downloads directory. It
 * then saves the returned download id in system preferences so SystemDownloadReceiver can
 * recognise the finished download, and shows a toast on success or failure.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SystemDownloadManager {

    /**
     * Any exception from the service lookup, URI parsing or enqueue ends here as a long failure
     * toast; nothing is rethrown to the caller.
     */
    public static void downloadUpdateApkFile(Context context, String url) {
        try {
            DownloadManager systemDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = UriUtils.parseUri(url);
            DownloadManager.Request systemDownloadRequest = new DownloadManager.Request(uri);
            // The file name is fixed, so every update download is written under the same name in
            // Downloads.
            systemDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Dravidor.apk");
            systemDownloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            systemDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            systemDownloadRequest.setVisibleInDownloadsUi(true);
            // Setting the package-archive MIME type lets the finished file open as an installable
            // package from the downloads UI.
            systemDownloadRequest.setMimeType("application/vnd.android.package-archive");

            long downloadApkId = systemDownloadManager.enqueue(systemDownloadRequest);
            // SystemDownloadReceiver starts an install only for a completion whose id equals this
            // stored value. The preference is written through BaseApplication.app rather than the
            // caller's context.
            SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadApkId);
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        } catch (Exception e) {
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }
}
