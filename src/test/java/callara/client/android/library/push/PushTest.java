/*
 * Drives the push receivers directly with hand-built SDK messages under Robolectric. It checks the
 * effects in three places: the server state's settings table, the shadowed NotificationManager,
 * and the activities that get started. Each test first signs up a new mobile account. Waiting is
 * done either by await, which waits on a condition, or by idling the main looper for a fixed span
 * of looper time.
 */
package callara.client.android.library.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.inBackground;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (jobs 55, 56), as the push SDKs' stand-ins hand it to the app's receivers: the XG token and
 * the Xiaomi registration are sent to the server stand-in (not a failed registration); a pushed
 * app link is notified in the background, a repeat of it is not, and its notification opens the
 * launcher and then the link's screen; a clicked Xiaomi push goes through the same bridge; a link
 * the app does not know says so and a push without one opens the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Returns the account's row in the server's settings table, keyed by uid; the row is null
     * until something has been stored for that account, hence the null check in the first await.
     */
    private static JsonObject settings(State.Account account) {
        return server().state.table("settings").get(account.uid());
    }

    @Test
    public void pushTokensAreSentToTheServer() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // A result code of 0 with a token; the token ends up in the account's settings under
        // pushToken1.
        new XGPushReceiver().onRegisterResult(app, 0, new XGPushRegisterResult("xg-token-1"));
        await(() -> settings(account) != null && settings(account).has("pushToken1"));
        assertEquals("xg-token-1", settings(account).get("pushToken1").getAsString());

        // A nonzero result code: after a second of looper time no pushToken2 exists, and only the
        // later call with 0 stores one.
        new XiaoMiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", 70000001L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(settings(account).has("pushToken2"));
        new XiaoMiPushReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", 0L));
        await(() -> settings(account).has("pushToken2"));
    }

    @Test
    public void pushedLinkIsNotifiedOnceAndOpensItsScreen() throws Exception {
        signUp(newMobile(), "secret1");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The phone plays the message beep (half a second).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The custom content is a JSON object whose p1 holds the link; the Xiaomi message further
        // down reuses p1, p3 and p4 with a different p5.
        XGPushTextMessage push = new XGPushTextMessage("Themes", "A new theme is out",
                "{\"p1\":\"youchong://theme/list\",\"p2\":0,\"p3\":\"1\",\"p4\":\"operator\",\"p5\":\"m1\"}");
        // Delivered while inBackground holds, where a link push is expected to show a
        // notification; 700 ms of looper time outlasts the 500 ms the media player reports for the
        // beep.
        inBackground(() -> {
            new XGPushReceiver().onTextMessage(app, push);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        });
        // Looked up by the notification id 2320 that the receiver posts under.
        Notification shown = shadowOf(notifications).getNotification(2320);
        assertEquals("A new theme is out", shadowOf(shown).getContentText().toString());
        // Clearing first means the null check below can only pass if the repeated push posted
        // nothing.
        notifications.cancelAll();
        inBackground(() -> {
            new XGPushReceiver().onTextMessage(app, push);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        });
        assertNull(shadowOf(notifications).getNotification(2320));

        // The saved intent of the notification's PendingIntent is what a tap would start, so the
        // bridge activity is built from it directly.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, tap).setup().get();
        // The bridge starts LauncherActivity first, and the link's ThemeListActivity only after
        // 600 ms more of looper time.
        started(bridge, LauncherActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(bridge, ThemeListActivity.class);

        // A clicked Xiaomi message starts the bridge straight away, with p1 carried as the
        // PET_LINK extra and no notification step.
        new XiaoMiPushReceiver().onNotificationMessageClicked(app, new MiPushMessage("Themes", "A new theme is out",
                "{\"p1\":\"youchong://theme/list\",\"p3\":\"1\",\"p4\":\"operator\",\"p5\":\"m2\"}"));
        Intent clicked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotifitionBridgeActivity.class.getName(), clicked.getComponent().getClassName());
        assertEquals("youchong://theme/list", clicked.getStringExtra(NotifitionBridgeActivity.PET_LINK));
    }

    @Test
    public void unknownLinkSaysSoAndAPushWithoutALinkOpensTheLauncher() throws Exception {
        signUp(newMobile(), "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // getDraviDorIntent builds the bridge intent for a link; for a link the app does not
        // handle, the no_support_petlink toast appears once 600 ms of looper time have run.
        Activity unknown = Robolectric.buildActivity(NotifitionBridgeActivity.class,
                NotifitionBridgeActivity.getDraviDorIntent(app, "youchong://nosuch/link")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(unknown.getString(R.string.no_support_petlink), lastToast());

        // With an empty link string the bridge starts LauncherActivity instead.
        Activity none = Robolectric.buildActivity(NotifitionBridgeActivity.class,
                NotifitionBridgeActivity.getDraviDorIntent(app, "")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(none, LauncherActivity.class);
    }
}
