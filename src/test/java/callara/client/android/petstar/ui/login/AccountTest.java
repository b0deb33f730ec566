/*
 * Walks the phone-number account screens under zh-rCN, against the test server, whose state is
 * read directly to get SMS codes and to check accounts and passwords. Sign-up goes from the
 * register screen to VerificationCodeActivity, built from the Intent the register screen started,
 * and then to MainActivity. The password reset and change tests compare the account's password
 * before and after. setUp calls start() before each test.
 */
package callara.client.android.petstar.ui.login;

import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import standin.server.State;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Sign-up, login and passwords (jobs 5, 8, 10, 13) on the phone screens, against the server
 * stand-in; then the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void signUpWithPhoneAndSmsCodeOpensTheMainScreen() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "+86" must show before typing, because the code is later read under "86:" plus the
        // number.
        await(() -> "+86".equals(text(register, R.id.code_tv)));
        type(register, R.id.username_edit, mobile);
        type(register, R.id.password_edit, "secret1");
        register.findViewById(R.id.register_button).performClick();
        Intent next = started(register, VerificationCodeActivity.class);

        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, next).setup().get();
        // The code typed is the one the server stored under "86:" plus the number.
        type(verify, R.id.verify_edit, server().state.smsCodes.get("86:" + mobile));
        verify.findViewById(R.id.register_button).performClick();
        started(verify, MainActivity.class);
        // The account must exist on the server once the code is confirmed; the next test checks
        // that a bad code leaves none.
        assertNotNull(server().state.findAccount(1, mobile));
    }

    @Test
    public void signUpChecksPasswordAndCode() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        await(() -> "+86".equals(text(register, R.id.code_tv)));
        type(register, R.id.username_edit, mobile);
        // A password with a space is refused inline before any code is asked for; a valid password
        // then proceeds.
        type(register, R.id.password_edit, "sec 123");
        register.findViewById(R.id.register_button).performClick();
        assertEquals(register.getString(R.string.pet_text_367), text(register, R.id.toast_tip));

        type(register, R.id.password_edit, "secret1");
        pause();
        register.findViewById(R.id.register_button).performClick();
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, started(register, VerificationCodeActivity.class)).setup().get();
        // A two-digit code is refused inline, and the server must still have no account for the
        // number.
        type(verify, R.id.verify_edit, "12");
        verify.findViewById(R.id.register_button).performClick();
        assertEquals(verify.getString(R.string.pet_text_735), text(verify, R.id.toast_tip));
        assertNull(server().state.findAccount(1, mobile));
    }

    @Test
    public void phoneLoginOpensTheMainScreen() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> "+86".equals(text(login, R.id.code_tv)));
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, "secret1");
        login.findViewById(R.id.login_button).performClick();
        started(login, MainActivity.class);
    }

    @Test
    public void loginNeedsAPhoneAndTheRightPassword() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> "+86".equals(text(login, R.id.code_tv)));
        // An empty number is refused locally by toast.
        type(login, R.id.username_edit, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.pet_text_201), lastToast());

        // A wrong password gets the pet_text_2392 toast once the server's answer arrives, hence
        // the wait rather than an immediate check.
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, "wrong12");
        pause();
        login.findViewById(R.id.login_button).performClick();
        await(() -> login.getString(R.string.pet_text_2392).equals(lastToast()));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String mobile = newMobile();
        // The test reads account.password again after the reset and expects it to differ from the
        // value saved here.
        State.Account account = signUp(mobile, "secret1");
        String oldPassword = account.password;
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        await(() -> "+86".equals(text(find, R.id.code_tv)));
        type(find, R.id.username_edit, mobile);
        find.findViewById(R.id.verify_button).performClick();
        Map<String, String> codes = server().state.smsCodes;
        // Waits until the server has stored a code for the number before reading it into the
        // field.
        await(() -> codes.get("86:" + mobile) != null);
        type(find, R.id.verify_edit, codes.get("86:" + mobile));
        type(find, R.id.password_edit, "newpass1");
        find.findViewById(R.id.find_pwd_button).performClick();
        // Success is the screen finishing, along with the pet_text_26 toast.
        await(find::isFinishing);
        assertEquals(find.getString(R.string.pet_text_26), lastToast());
        assertNotEquals(oldPassword, account.password);
    }

    @Test
    public void passwordIsChangedWhenTheRepeatMatches() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        String oldPassword = account.password;
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        type(edit, R.id.old_password_edit, "secret1");
        type(edit, R.id.new_password_password_edit, "newpass1");
        // Repeats that differ are refused with the pet_text_922 toast and leave the password
        // unchanged.
        type(edit, R.id.again_new_password_password_edit, "newpass2");
        TitleBar titleBar = (TitleBar) edit.findViewById(R.id.titleBar);
        titleBar.getRightView().performClick();
        assertEquals(edit.getString(R.string.pet_text_922), lastToast());
        assertEquals(oldPassword, account.password);

        // With matching repeats, the change goes through: the screen finishes and the stored
        // password differs.
        type(edit, R.id.again_new_password_password_edit, "newpass1");
        pause();
        titleBar.getRightView().performClick();
        await(edit::isFinishing);
        assertNotEquals(oldPassword, account.password);
        assertEquals(edit.getString(R.string.pet_text_26), lastToast());
    }
}
