/*
 * Checks what the app does with chat-socket pushes. setUp signs up a new account and connects its
 * socket, so every test starts with that account online. Each push names the account's uid, a
 * numeric id and a JSON body, and goes through server().chat(). The test then waits for the result
 * on the device side: a toast, a dialog, a notification, a started activity, or a file in
 * server().state.files. Pushes are made only after setUp has connected the socket, because push()
 * fails the test when the server reports that it could not deliver.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.connect;
import static callara.client.android.petstar.ShellSession.inBackground;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat socket brings (jobs 16, 53, 54, 57-60): the socket logged in with the user's
 * session, the stand-in's pushes (a kick, a notice, a pet reminder, a pop-up, coins, a log
 * request) and what the app's event handlers make of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketEventsTest {

    /**
     * The account from setUp; its uid is the address of every push and every isOnline check.
     */
    private State.Account mAccount;

    @Before
    public void setUp() throws Exception {
        // newMobile() gives each test its own account, so no test reuses a login or a session from
        // another.
        mAccount = signUp(newMobile(), "secret1");
        // connect takes the account that signUp returned, so it has to run after signUp; the later
        // pushes need this socket to be online.
        connect(mAccount);
    }

    /**
     * Builds a flat JSON body from alternating name and value strings and pushes it to this
     * account. For example, push(81027, "title", "Spring event", "content", "Join now",
     * "redirectUrl", "") sends {"title":"Spring event","content":"Join now","redirectUrl":""}, and
     * push(81008) sends "{}". Every value goes in as a string, so tests that need JSON numbers
     * build their own JsonObject instead.
     */
    private void push(int id, String... fields) {
        JsonObject body = new JsonObject();
        // Steps by two, pairing fields[i] as the name with fields[i + 1] as the value; an odd
        // count of fields throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        // Fails the test at once when the server's chat().push returns false, so a later wait
        // never runs against a push that was never delivered.
        assertTrue(server().chat().push(mAccount.uid(), id, body.toString()));
    }

    @Test
    public void socketIsLoggedInAndALogoutClosesIt() {
        // The socket is already online here because setUp's connect logged it in with the user's
        // session.
        assertTrue(server().chat().isOnline(mAccount.uid()));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logout_layout).performClick();
        // The logout asks for confirmation first, so the click alone changes nothing until
        // confirmDialog accepts. The socket going offline is then awaited rather than asserted
        // straight away.
        confirmDialog();
        await(() -> !server().chat().isOnline(mAccount.uid()));
    }

    @Test
    public void kickShowsItsReasonAndLeadsToTheWelcomeScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The text in "content" is the reason this test expects to see word for word as the last
        // toast. After that, the login account has to be a visitor again.
        push(81017, "content", "Closed by the operator");
        started(setting, StartActivity.class);
        assertEquals("Closed by the operator", lastToast());
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void expiredSessionWhosePasswordChangedElsewhereLogsOut() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The password changes only in the server's record of the account. The app keeps its old
        // credentials, so the login it makes after this push cannot succeed, and the test expects
        // the welcome screen and a visitor account.
        mAccount.password = "changed1";
        push(81008);
        started(setting, StartActivity.class);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void noticeInTheBackgroundIsNotifiedAndOpensTheNotices() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 1);
        notice.addProperty("content", "started following you");
        // The notice is pushed while the app is in the background. The wait ends only when
        // notification id 2304 has been posted; the content text is checked after inBackground
        // returns.
        inBackground(() -> {
            server().chat().notice(mAccount.uid(), notice);
            await(() -> shadowOf(notifications).getNotification(2304) != null);
        });
        Notification shown = shadowOf(notifications).getNotification(2304);
        assertEquals("started following you", shadowOf(shown).getContentText().toString());
        // The saved intent of the notification's PendingIntent is what a tap would deliver.
        // Building the bridge activity from it checks that the bridge goes on to
        // NoticeMessagesActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, tap).setup().get();
        started(bridge, NoticeMessagesActivity.class);
    }

    @Test
    public void petReminderInTheForegroundOffersToOpenIt() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // displayType, petId and type must be JSON numbers, so this body is built here instead of
        // through push(), which adds only strings.
        JsonObject body = new JsonObject();
        body.addProperty("displayType", 1);
        body.addProperty("petId", 7);
        body.addProperty("type", 1);
        body.addProperty("content", "Time for the vaccine");
        assertTrue(server().chat().push(mAccount.uid(), 81021, body.toString()));
        // In the foreground the reminder appears as a dialog. The wait passes once the latest
        // dialog exists and its decor view shows the reminder text; confirmDialog then accepts it.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Time for the vaccine"));
        confirmDialog();
        Intent bridge = started(setting, NotifitionBridgeActivity.class);
        // The bridge is started with the final target named in its CLASS_NAME extra, which has to
        // be DisplayNoticeActivity.
        assertEquals(DisplayNoticeActivity.class.getName(), bridge.getStringExtra(NotifitionBridgeActivity.CLASS_NAME));
    }

    @Test
    public void popUpAndCoinRewardShowOverTheScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        push(81027, "title", "Spring event", "content", "Join now", "redirectUrl", "");
        View decor = setting.getWindow().getDecorView();
        await(() -> shows(decor, "Spring event"));
        JsonObject coins = new JsonObject();
        coins.addProperty("message", "Daily login");
        // score is added as a number. The coin toast has its own view, so the wait checks that
        // getView() is non-null before it looks in that view for "+5".
        coins.addProperty("score", 5);
        assertTrue(server().chat().push(mAccount.uid(), 81016, coins.toString()));
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && shows(ShadowToast.getLatestToast().getView(), "+5"));
    }

    @Test
    public void closingThePopUpLeavesTheScreensOwnSheetOpen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View decor = setting.getWindow().getDecorView();
        // The screen's own ActionSheet is shown first, so the pop-up that comes later lies over
        // it.
        ActionSheet.createBuilder(setting, setting.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles("Share").show();
        await(() -> shows(decor, "Share"));
        push(81027, "title", "Spring event", "content", "Join now", "redirectUrl", "");
        await(() -> shows(decor, "Spring event"));
        // R.id.close is looked up from the decor view, where the pop-up shows; once the pop-up is
        // gone, the sheet must still be shown.
        decor.findViewById(R.id.close).performClick();
        await(() -> !shows(decor, "Spring event"));
        // Runs the main looper's pending work, so any delayed dismissal of the sheet happens
        // before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(decor, "Share"));
    }

    @Test
    public void logRequestUploadsTheLogs() {
        // The count is taken before the push, because uploadedLogs() counts every matching file,
        // including any that were already there.
        int before = uploadedLogs();
        push(81025);
        await(() -> uploadedLogs() > before);
    }

    /**
     * Counts the server's files whose key matches u<digits>-9-<anything>. For example,
     * "u42-9-app.log" counts and "u42-3-app.log" does not. The uid in a key is not compared with
     * this account's.
     */
    private int uploadedLogs() {
        int count = 0;
        for (String key : server().state.files.keySet()) {
            count += key.matches("u\\d+-9-.*") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void restartRequestBringsTheMainScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Posted straight on the common event bus rather than pushed through the socket; the
        // settings screen must then start MainActivity.
        EventBusUtil.getInstance().getCommonEventBus().post(new RestartMainActivityEvent());
        started(setting, MainActivity.class);
    }
}
