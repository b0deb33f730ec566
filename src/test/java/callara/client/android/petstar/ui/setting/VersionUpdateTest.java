package callara.client.android.petstar.ui.setting;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update (job 18): a newer version published on the server stand-in shows the red dot, is
 * downloaded by the system's download manager after the dialog, and its installer opens when the
 * download completes; a forced update whose download cannot start says so and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    /**
     * Signs up, stores the version, builds the settings screen, waits for the red dot
     * new_version_icon, opens the update dialog, checks that it shows the content text, and
     * confirms. The version row is stored before the screen is built, and the wait for the dot
     * follows at once. The screen is returned for the caller's own checks.
     */
    private static SettingActivity settingsWithNewVersion(int flag, String url) throws Exception {
        signUp(newMobile(), "secret1");
        JsonObject version = new JsonObject();
        version.addProperty("flag", flag);
        version.addProperty("title", "Version 4.4.3");
        version.addProperty("content", "Faster and friendlier");
        version.addProperty("url", url);
        version.addProperty("openType", 0);
        // One row under key 0 holds the version that this test publishes.
        server().state.table("appVersion").put(0L, version);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        await(() -> setting.findViewById(R.id.new_version_icon).getVisibility() == View.VISIBLE);
        setting.findViewById(R.id.check_app_version_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Faster and friendlier"));
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        return setting;
    }

    @Test
    public void newVersionIsDownloadedAndItsInstallerOpened() throws Exception {
        String url = server().url() + "/files/app-443.apk";
        SettingActivity setting = settingsWithNewVersion(2, url);
        assertEquals(setting.getString(R.string.pet_text_643), lastToast());
        DownloadManager downloads = (DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Confirming the dialog queues exactly one download request.
        assertEquals(1, shadowDownloads.getRequestCount());

        // The system finishes the download and tells the app.
        Application app = RuntimeEnvironment.getApplication();
        // The app kept the request id in preferences; the test looks up the same request with it,
        // so a stored id that differs from the queued one fails on the next line.
        long id = SystemPreferencesStore.getInstance().getDownloadApkId(app);
        assertEquals(url, shadowOf(shadowDownloads.getRequest(id)).getUri().toString());
        shadowOf(shadowDownloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The same broadcast the system sends when a download ends, carrying the finished
        // request's id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> {
            Intent install = shadowOf(app).peekNextStartedActivity();
            // The installer is recognised by the APK MIME type; peek leaves the intent in place so
            // that the next check can take it.
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
        // The installer opens a file whose path ends in Dravidor.apk.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("Dravidor.apk"));
    }

    @Test
    public void forcedUpdateThatCannotDownloadSaysSoAndCloses() throws Exception {
        // DownloadManager.Request accepts only http and https URIs, so a download for an ftp: URL
        // cannot start.
        SettingActivity setting = settingsWithNewVersion(3, "ftp://127.0.0.1/app-443.apk");
        assertEquals(setting.getString(R.string.pet_text_750), lastToast());
        assertTrue(setting.isFinishing());
    }
}
