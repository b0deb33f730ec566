/*
 * Posts download events onto the app's common EventBus and watches the results: activities started
 * on the application and ChangeChatBackgroundEvents caught by a ChatScreen subscriber. The game
 * test puts fake APK bytes in the account's temp download file for a URL. It checks that a failed
 * event and one without a URL start nothing, then that a good event starts the package installer
 * on the local APK file, which then exists. The background test saves a chosen background for one
 * chat and expects a change only when that background's download event arrives.
 */
package callara.client.android.petstar.eventhandler;

import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What finished downloads do (job 61), as the download layer reports them: a game's APK goes to
 * its place and the installer opens (not for a failed download or one without a URL); the chat
 * background chosen for a chat is shown once downloaded, another one is not.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEventsTest {

    public static class ChatScreen {
        final List<ChangeChatBackgroundEvent> changes = new ArrayList<ChangeChatBackgroundEvent>();

        @Subscribe
        public void onEvent(ChangeChatBackgroundEvent event) {
            changes.add(event);
        }
    }

    private static void post(Object event) {
        EventBusUtil.getInstance().getCommonEventBus().post(event);
    }

    @Test
    public void downloadedGameIsInstalledUnlessItsDownloadFailed() throws Exception {
        signUp(newMobile(), "secret1");
        Account account = AccountManager.getInstance().getLoginAccount();
        GameBean game = new GameBean();
        game.downloadUrl = "http://127.0.0.1/games/pet-run.apk";
        // The four bytes P, K, 3, 4 are the zip local-header signature an APK starts with, written
        // where the download layer leaves a finished download.
        File downloaded = account.getGameStoreManager().getTempDownloadFile(game.downloadUrl);
        downloaded.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }

        // Both rejected events are posted before one second of main-looper idling, so a single
        // empty check covers both of them.
        GameDownloadEvent failed = new GameDownloadEvent(game);
        failed.isError = true;
        post(failed);
        GameBean noUrl = new GameBean();
        noUrl.downloadUrl = "";
        post(new GameDownloadEvent(noUrl));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // peek is awaited so no intent is consumed early; the installer's data path must be the
        // local APK file, and that file must now exist.
        post(new GameDownloadEvent(game));
        File apk = account.getGameStoreManager().getLocalApkFile(game.downloadUrl);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertTrue(apk.exists());
    }

    @Test
    public void chosenChatBackgroundIsShownOnceDownloaded() throws Exception {
        signUp(newMobile(), "secret1");
        Account account = AccountManager.getInstance().getLoginAccount();
        BackgroundBean chosen = new BackgroundBean();
        chosen.id = 7;
        // Chat type 1 and target 42 are the values the events below carry; only a background with
        // id 7 is saved for that chat.
        ChatPreferencesStore.saveChatBackground(account, 1, 42L, chosen);
        BackgroundBean other = new BackgroundBean();
        other.id = 8;
        ChatScreen chat = new ChatScreen();
        EventBusUtil.getInstance().getCommonEventBus().register(chat);
        try {
            // Id 8 differs from the saved 7, so after idling the main looper no change may have
            // arrived.
            post(new ChatBackgroundDownloadEvent(1, 42L, other));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(chat.changes.isEmpty());
            post(new ChatBackgroundDownloadEvent(1, 42L, chosen));
            await(() -> !chat.changes.isEmpty());
            // The change names the chat's target 42.
            assertEquals(42L, chat.changes.get(0).targetId);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared bus for later tests in
            // the same JVM, even when an assertion fails.
            EventBusUtil.getInstance().getCommonEventBus().unregister(chat);
        }
    }
}
