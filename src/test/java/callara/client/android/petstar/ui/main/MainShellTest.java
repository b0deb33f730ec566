/*
 * Tests the launcher's routing and MainActivity's tabs. The launcher's choice of next screen is
 * checked only after wait has advanced the main looper by four seconds. MainActivity is built from
 * the intent that launchToMe starts on an unstarted launcher, captured by getMeIntent, so the Me
 * tab is open from the first frame. Tab state is read through isSelected on tab_me and tab_show,
 * and a JumpToShowEvent posted on the common event bus must move the selection.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.support.EventBusUtil;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and its main screen (jobs 1, 4, 37): the launcher picks the first screen, the
 * welcome screen leads to login, the Me tab shows the user centre from the server stand-in, and a
 * jump event brings the Show tab forward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainShellTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Runs the main looper's queued tasks across the given span of simulated time, so delayed
     * posts come due without any real waiting.
     */
    private static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void launcherSendsAVisitorToTheWelcomeScreenAndTheWelcomeScreenToLogin() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        wait(Duration.ofSeconds(4));
        // The intent the launcher recorded is used to build StartActivity, whose login button must
        // then start LoginActivity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, started(launcher, StartActivity.class)).setup().get();
        start.findViewById(R.id.login_button).performClick();
        started(start, LoginActivity.class);
    }

    @Test
    public void launcherOpensTheMainScreenForAUser() throws Exception {
        // With an account signed up, the same launcher must route to MainActivity instead of
        // StartActivity.
        signUp(newMobile(), "secret1");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        wait(Duration.ofSeconds(4));
        started(launcher, MainActivity.class);
    }

    @Test
    public void meTabShowsTheCoinsOfTheUserCentre() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        // Setting coin on the server's account record lets the test check the value the Me tab
        // fetches, which should show as the text 42.
        account.coin = 42;
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, getMeIntent(launcher)).setup().get();
        assertTrue(main.findViewById(R.id.tab_me).isSelected());
        // frame() runs on every poll, and the gold view may be absent until the user centre's data
        // arrives, hence the null check before its text is read.
        await(() -> {
            frame();
            return main.findViewById(R.id.gold) != null && "42".equals(text(main, R.id.gold));
        });
    }

    @Test
    public void jumpToShowEventBringsTheShowTab() throws Exception {
        signUp(newMobile(), "secret1");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, getMeIntent(launcher)).setup().get();
        // Opened through launchToMe, the Show tab starts unselected, so a later selection can only
        // come from the event.
        assertFalse(main.findViewById(R.id.tab_show).isSelected());
        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
        await(() -> main.findViewById(R.id.tab_show).isSelected());
        // The selection moves rather than adds, so the Me tab must lose its selection.
        assertFalse(main.findViewById(R.id.tab_me).isSelected());
    }

    /**
     * launchToMe only records the start on the launcher's shadow, and getNextStartedActivity takes
     * that intent off the queue.
     */
    private static android.content.Intent getMeIntent(Activity from) {
        MainActivity.launchToMe(from);
        return shadowOf(from).getNextStartedActivity();
    }
}
