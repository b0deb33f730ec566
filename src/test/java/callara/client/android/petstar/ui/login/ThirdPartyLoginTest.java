package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login and a disabled account (jobs 7, 17): QQ's login answers through the share
 * stand-in, which has no platform SDK (the failure toast), WeChat needs its app, and the appeal
 * dialog of a disabled account opens the appeal page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ThirdPartyLoginTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void qqLoginFailsWithoutThePlatformAndWeChatNeedsItsApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_login_button).performClick();
        await(() -> login.getString(R.string.pet_text_579).equals(lastToast()));

        pause();
        login.findViewById(R.id.weichat_login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), login.getString(R.string.pet_text_289)));
    }

    @Test
    public void disabledAccountsDialogOpensTheAppealPage() {
        Activity from = Robolectric.buildActivity(LauncherActivity.class).get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                StartActivity.getLaunchIntent(from, 4103, "{\"uid\":123,\"code\":\"c-1\"}")).setup().get();
        confirmDialog();
        assertEquals(WebUrlConfig.getAccountAppealWebUrl(123, "c-1"), started(start, PublicWebViewActivity.class).getStringExtra("url"));

        StartActivity malformed = Robolectric.buildActivity(StartActivity.class,
                StartActivity.getLaunchIntent(from, 4103, "not json")).setup().get();
        confirmDialog();
        assertNull(shadowOf(malformed).getNextStartedActivity());
    }
}
