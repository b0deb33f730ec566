/*
 * Drives the login screens under Robolectric against the in-process server from server().
 * Installing a package through the shadow package manager makes a third-party button find its app;
 * the third test installs none and takes the no-app path. The first test clicks the same button
 * twice, with pause() in between, to show that a second sign-in reuses the account the first one
 * created. Checks read the server's state directly: accounts by a numeric type and an open id,
 * uploaded files by key, and toasts and dialogs through the session helpers.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import standin.platform.PlatformSignIn;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login and a disabled account (jobs 7, 17): a new WeChat user is registered with the
 * platform's nickname and avatar and signs in again, a new Line user of the email screen gets
 * the platform's avatar too; without their apps QQ's login fails and
 * WeChat's asks for its app; the appeal dialog of a disabled account opens the appeal page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ThirdPartyLoginTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void newWeChatUserIsRegisteredAndSignsInAgain() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A PackageInfo holding only this package name is enough for the shadow package manager to
        // list the app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weichat_login_button).performClick();
        // A new account lands on TAB_RAISE, while the repeat sign-in below expects TAB_SHOW, so
        // the tab extra tells a fresh registration from a returning user; -1 would mean the extra
        // is missing.
        assertEquals(MainActivity.TAB_RAISE, started(login, MainActivity.class).getIntExtra("tab", -1));
        // authorized returns the account that the platform sign-in gave this activity for the
        // package, which supplies the open id and nickname to look up on the server.
        PlatformSignIn.Account platform = PlatformSignIn.authorized(login, "com.tencent.mm");
        State.Account account = server().state.findAccount(4, platform.openId);
        assertEquals(platform.nickName, account.user.get("nickName").getAsString());
        // The platform's avatar, downloaded (as a JPEG) and uploaded as the account's own.
        await(() -> account.user.get("icon").getAsString().startsWith(server().url() + "/files/u"));
        String icon = account.user.get("icon").getAsString();
        // The file key is the last path segment of the icon URL: for a URL ending in /files/u12
        // the key is u12, which is the name under which the server keeps the bytes.
        byte[] uploaded = server().state.files.get(icon.substring(icon.lastIndexOf('/') + 1));
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // Compares the pixel count, 3072, rather than width and height, so the check holds for 64
        // by 48 and for 48 by 64.
        assertEquals(64 * 48, avatar.getWidth() * avatar.getHeight());

        // Counted before the second sign-in, so the final check can prove that it created no
        // further account.
        int accounts = server().state.accounts.size();
        pause();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.weichat_login_button).performClick();
        assertEquals(MainActivity.TAB_SHOW, started(again, MainActivity.class).getIntExtra("tab", -1));
        // The returning user must be logged in under the same uid that the first run registered.
        assertEquals(account.uid(), AccountManager.getInstance().getLoginAccount().getUid());
        assertEquals(accounts, server().state.accounts.size());
    }

    @Test
    public void newLineUserOfTheEmailScreenGetsThePlatformsAvatar() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        login.findViewById(R.id.line_login_button).performClick();
        started(login, MainActivity.class);
        State.Account account = server().state.findAccount(6, PlatformSignIn.authorized(login, line.packageName).openId);
        await(() -> account.user.get("icon").getAsString().startsWith(server().url() + "/files/u"));
    }

    @Test
    public void withoutTheirAppsQQLoginFailsAndWeChatAsksForItsApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_login_button).performClick();
        // With no package installed the QQ button's failure shows only as the pet_text_579 toast,
        // and await polls for it because it may arrive after the click returns.
        await(() -> login.getString(R.string.pet_text_579).equals(lastToast()));

        pause();
        login.findViewById(R.id.weichat_login_button).performClick();
        // A missing app is reported through a dialog rather than a toast, and the dialog's decor
        // view is searched for the pet_text_289 text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), login.getString(R.string.pet_text_289)));
    }

    @Test
    public void disabledAccountsDialogOpensTheAppealPage() {
        Activity from = Robolectric.buildActivity(LauncherActivity.class).get();
        // The launch intent carries the code 4103 and a JSON payload whose uid and code feed the
        // appeal URL.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                StartActivity.getLaunchIntent(from, 4103, "{\"uid\":123,\"code\":\"c-1\"}")).setup().get();
        confirmDialog();
        // The URL must equal what WebUrlConfig builds from uid 123 and code c-1, so both payload
        // fields reach the page unchanged.
        assertEquals(WebUrlConfig.getAccountAppealWebUrl(123, "c-1"), started(start, PublicWebViewActivity.class).getStringExtra("url"));

        // With a payload that is not JSON, confirming the dialog must leave no started activity.
        StartActivity malformed = Robolectric.buildActivity(StartActivity.class,
                StartActivity.getLaunchIntent(from, 4103, "not json")).setup().get();
        confirmDialog();
        assertNull(shadowOf(malformed).getNextStartedActivity());
    }
}
