/*
 * Checks the InterceptUtils guards and the screens that hand the user onward. A visitor guard that
 * returns true starts StartActivity from the top activity, and the avatar guard's MaterialDialog
 * is read after the looper idles. There is no @Before, so each test sets up its session with
 * start() or signUp before building any activity. The guide test idles three seconds before
 * clicking enter. The crash test gives DefaultErrorActivity its restart class through the
 * crash_restart_activity_class extra.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.exception.DefaultErrorActivity;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins of the shell (jobs 62, 66, 68): a visitor's guarded action leads to the welcome screen,
 * a user without an avatar is asked to complete the profile, the version guide leads a user to the main screen, and the crash screen restarts the app from
 * its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJoinsTest {

    @Test
    public void visitorIsSentToTheWelcomeScreen() throws Exception {
        start();
        // A built SettingActivity serves as the foreground activity from which the guard's start
        // is observed.
        Activity top = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // true means the visitor was intercepted, whereas the version-guide test expects false
        // once an account is signed up.
        assertTrue(InterceptUtils.interceptVistor());
        started(top, StartActivity.class);
    }

    @Test
    public void aUserWithoutAnAvatarIsAskedToCompleteTheProfile() throws Exception {
        signUp(newMobile(), "secret1");
        Activity top = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(InterceptUtils.interceptAvatar());
        // Idling the main looper first lets anything the guard posted run before getLatestDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.pet_text_716), dialog.getTitleView().getText().toString());
        // The dialog's positive action must lead from the top activity to AccountInfoActivity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        started(top, AccountInfoActivity.class);
    }

    @Test
    public void versionGuideLeadsAUserToTheMainScreen() throws Exception {
        signUp(newMobile(), "secret1");
        GuideVersionActivity guide = Robolectric.buildActivity(GuideVersionActivity.class).setup().get();
        // Three seconds of looper time pass before the enter button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        guide.findViewById(R.id.enter_button).performClick();
        started(guide, MainActivity.class);
        // The guide finishes after starting MainActivity, and with an account logged in the
        // visitor guard no longer fires.
        assertTrue(guide.isFinishing());
        assertFalse(InterceptUtils.interceptVistor());
    }

    @Test
    public void crashScreenRestartsFromTheLauncher() throws Exception {
        start();
        // The restart button should start whichever class is passed in
        // crash_restart_activity_class, here LauncherActivity.
        Intent crash = new Intent().putExtra("crash_stack_trace", "java.lang.IllegalStateException: test")
                .putExtra("crash_restart_activity_class", LauncherActivity.class);
        DefaultErrorActivity error = Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup().get();
        error.findViewById(R.id.customactivityoncrash_error_activity_restart_button).performClick();
        started(error, LauncherActivity.class);
    }
}
