/*
 * Runs StartActivity, the welcome screen, under an en-US locale, where its login and register
 * buttons open the email screens. Each test calls start() first. The tablet test adds the xlarge
 * qualifier on its own method and launches the screen with a logout reason, then reads the latest
 * toast and the latest dialog.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The welcome screen (job 4) outside China: its three guide pages, then login and sign-up by
 * email; on a tablet it says the app is made for phones, and the reason of a logout is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void guidePagesLeadToTheEmailLoginAndSignUp() throws Exception {
        StartActivity welcome = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.viewPager);
        // The guide must have exactly three pages; setCurrentItem(2) moves to the last one before
        // the buttons are clicked.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        welcome.findViewById(R.id.login_button).performClick();
        // started returns the intent the welcome screen sent, and here it must target
        // LoginEmailActivity rather than the mobile login.
        started(welcome, LoginEmailActivity.class);
        pause();
        welcome.findViewById(R.id.register_button).performClick();
        started(welcome, RegisterEmailActivity.class);
    }

    /**
     * The xlarge qualifier makes Robolectric report a tablet-sized screen, which should raise the
     * use_tablet_tip toast as soon as the screen is set up.
     */
    @Test
    @Config(qualifiers = "en-rUS-xlarge")
    public void tabletIsToldTheAppIsForPhonesAndTheLogoutReasonIsShown() {
        Activity from = Robolectric.buildActivity(LauncherActivity.class).get();
        // This overload of getLaunchIntent passes a logout reason, and the screen must show that
        // text in a dialog.
        StartActivity welcome = Robolectric.buildActivity(StartActivity.class,
                StartActivity.getLaunchIntent(from, "Your password was changed")).setup().get();
        assertEquals(welcome.getString(R.string.use_tablet_tip), lastToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Your password was changed"));
    }
}
