/*
 * Exercises the refusals of the account screens under the zh-rCN qualifier, against the test
 * server. setUp calls start() before each test, and tests that sign up an account call start()
 * again before opening a screen. The phone screens are first awaited until they show "+86". The
 * tests then type into fields and press buttons, comparing the toast or the inline toast_tip text
 * with string resources.
 */
package callara.client.android.petstar.ui.login;

import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;

/**
 * The checks of the account screens (jobs 5-10, 13): the captcha the server asks for after three
 * wrong passwords (empty: refused), a registered number and a fourth sign-up code refused, a
 * malformed number and an empty old password, and the email address checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Every request types the same valid password, so only the number differs from one request to
     * the next.
     */
    private static void askForCode(RegisterActivity register, String mobile) throws Exception {
        pause();
        type(register, R.id.username_edit, mobile);
        type(register, R.id.password_edit, "secret1");
        register.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void signUpRefusesARegisteredNumberAndAFourthCode() throws Exception {
        String registered = newMobile();
        signUp(registered, "secret1");
        start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waiting for "+86" makes sure the country code is loaded before anything is typed.
        await(() -> "+86".equals(text(register, R.id.code_tv)));
        askForCode(register, registered);
        // A number that already has an account is refused with a toast.
        await(() -> register.getString(R.string.pet_text_1008).equals(lastToast()));

        // Three fresh numbers in a row each get a code and open VerificationCodeActivity. A fourth
        // request from the same screen is then refused with a different toast, which is checked at
        // once.
        for (int i = 0; i < 3; i++) {
            askForCode(register, newMobile());
            started(register, VerificationCodeActivity.class);
        }
        askForCode(register, newMobile());
        assertEquals(register.getString(R.string.pet_text_160), lastToast());
    }

    @Test
    public void afterThreeWrongPasswordsTheCaptchaIsAskedFor() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> "+86".equals(text(login, R.id.code_tv)));
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, "wrong12");
        // The wrong password is typed once. Each pass resets the toast shadow and waits for a new
        // toast, so each failed login is answered before the next press.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            pause();
            login.findViewById(R.id.login_button).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
        }
        // The captcha's row and picture, from the stand-in.
        await(() -> ((ImageView) login.findViewById(R.id.verifyCode_img)).getDrawable() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.verifycode_layout).getVisibility());

        // With the right password but no captcha typed, the login is refused locally with the
        // input_verifycode toast.
        type(login, R.id.password_edit, "secret1");
        pause();
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.input_verifycode), lastToast());

        // The captcha answer is read from the server's smsCodes under "captcha:" plus the number.
        // With it and the right password, the main screen opens.
        type(login, R.id.verifyCode_edit, server().state.smsCodes.get("captcha:" + mobile));
        pause();
        login.findViewById(R.id.login_button).performClick();
        started(login, MainActivity.class);
    }

    @Test
    public void malformedNumberAndEmptyOldPasswordAreRefused() throws Exception {
        // "12345" is refused inline in the toast_tip view, not by a toast, and no account is
        // needed for this check.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        await(() -> "+86".equals(text(find, R.id.code_tv)));
        type(find, R.id.username_edit, "12345");
        find.findViewById(R.id.verify_button).performClick();
        assertEquals(find.getString(R.string.pet_text_526), text(find, R.id.toast_tip));

        // The old password is left empty while both new fields match, so only the empty old
        // password can cause the refusal checked below.
        signUp(newMobile(), "secret1");
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        type(edit, R.id.new_password_password_edit, "newpass1");
        type(edit, R.id.again_new_password_password_edit, "newpass1");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();
        assertEquals(edit.getString(R.string.pet_text_154), lastToast());
    }

    @Test
    public void emailScreensCheckTheAddress() {
        // Login with a password but no email address is refused by toast.
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.password_edit, "secret1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.email_account_not_empty), lastToast());

        // An address without "@" is refused inline in toast_tip.
        RegisterEmailActivity register = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        type(register, R.id.username_edit, "someone.example.com");
        type(register, R.id.password_edit, "secret1");
        register.findViewById(R.id.register_button).performClick();
        assertEquals(register.getString(R.string.check_email_format), text(register, R.id.toast_tip));
    }
}
