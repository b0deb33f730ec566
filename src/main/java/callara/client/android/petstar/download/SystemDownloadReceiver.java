/*
 * Handles the system download-complete broadcast for the APK download queued by
 * SystemDownloadManager. It ignores any id other than the stored one and reads that download's row
 * from the download manager. On success it turns the row's local URI into a file URI and starts
 * the install screen.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class SystemDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // If the broadcast carries no id extra, 0 is used.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Completions of other downloads fall out here, so only the stored update download
                // can lead to an install.
                if (downloadApkId == SystemPreferencesStore.getInstance().getDownloadApkId(context)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadApkId);
                    DownloadManager systemDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = systemDownloadManager.query(query);
                    if (cursor != null) {
                        // The query filters on one id, so it matches at most one row; an empty
                        // cursor skips straight to close.
                        if (cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Only STATUS_SUCCESSFUL is handled; failed, paused or pending rows do
                            // nothing.
                            switch (status) {
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    String localPathUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    if (!TextUtils.isEmpty(localPathUri)) {
                                        Uri localUri = UriUtils.parseUri(localPathUri);
                                        Uri packageUri;
                                        // A value with no scheme, such as
                                        // "/storage/emulated/0/Download/x.apk", is used as a file
                                        // path directly. A value with a scheme is first resolved
                                        // to a path by UriUtils.getFromMediaUri.
                                        if (localUri.getScheme() == null) {
                                            packageUri = Uri.fromFile(new File(localPathUri));
                                        } else {
                                            packageUri = Uri.fromFile(new File(UriUtils.getFromMediaUri(context, localUri)));
                                        }
                                        // A failure to start the installer is swallowed here, so
                                        // the cursor below is still closed.
                                        try {
                                            Intent installIntent = IntentUtils.openApk(packageUri);
                                            // Activities started from a receiver's non-activity
                                            // context need a new task.
                                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(installIntent);
                                        } catch (Exception e) {

                                        }
                                    }
                                    break;
                            }
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure in this path is only logged.
            e.printStackTrace();
        }
    }
}
