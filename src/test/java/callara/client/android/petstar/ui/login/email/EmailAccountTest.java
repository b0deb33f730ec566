/*
 * Exercises the email sign-up, login and password-reset screens against the test server.
 * Verification codes are read from state.smsCodes under the key "email:" followed by the address.
 * Each address is built from newMobile() in the form u<number>@example.com. Tests that need an
 * existing account create it with signUpEmail and call start() again before opening the login
 * screen. The reset test keeps the server's account object and checks that its password field
 * changed.
 */
package callara.client.android.petstar.ui.login.email;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.VerificationCodeActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUpEmail;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The email account screens (jobs 6, 9, 11): signing up with the code mailed by the server
 * stand-in, logging in, a forgotten password reset by mail, and the address check they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void signUpWithEmailAndCodeOpensTheMainScreen() throws Exception {
        String email = "u" + newMobile() + "@example.com";
        RegisterEmailActivity register = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        type(register, R.id.username_edit, email);
        type(register, R.id.password_edit, "secret1");
        register.findViewById(R.id.register_button).performClick();
        // The intent that the register screen started is used to build VerificationCodeActivity,
        // because Robolectric does not launch started activities on its own.
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class,
                started(register, VerificationCodeActivity.class)).setup().get();
        Map<String, String> codes = server().state.smsCodes;
        // Email codes are stored in smsCodes as well, keyed by "email:" plus the address.
        type(verify, R.id.verify_edit, codes.get("email:" + email));
        verify.findViewById(R.id.register_button).performClick();
        started(verify, MainActivity.class);
        // findAccount with type 7 and the address must find the account that this sign-up created.
        assertNotNull(server().state.findAccount(7, email));
    }

    @Test
    public void emailLoginOpensTheMainScreen() throws Exception {
        String email = "u" + newMobile() + "@example.com";
        signUpEmail(email, "secret1");
        // The account made by signUpEmail stays on the server across this second start(), and the
        // login below relies on that.
        start();
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.username_edit, email);
        type(login, R.id.password_edit, "secret1");
        login.findViewById(R.id.login_button).performClick();
        started(login, MainActivity.class);
    }

    @Test
    public void loginRefusesAMalformedAddress() {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.username_edit, "not-an-address");
        type(login, R.id.password_edit, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // A malformed address must be refused with the email_account_format_error toast; await
        // polls for it in case it does not show at once.
        await(() -> login.getString(R.string.email_account_format_error).equals(lastToast()));
        assertEquals(login.getString(R.string.email_account_format_error), lastToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = "u" + newMobile() + "@example.com";
        State.Account account = signUpEmail(email, "secret1");
        // The old password is copied now because account is the live server record that the reset
        // overwrites.
        String oldPassword = account.password;
        start();
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        login.findViewById(R.id.find_pwd_button).performClick();
        FindEmailPasswordActivity find = Robolectric.buildActivity(FindEmailPasswordActivity.class,
                started(login, FindEmailPasswordActivity.class)).setup().get();
        type(find, R.id.username_edit, "not-an-address");
        find.findViewById(R.id.verify_button).performClick();
        // Unlike the login screen, this screen reports a bad address in its own toast_tip view,
        // which can be read right after the click.
        assertEquals(find.getString(R.string.check_email_format), text(find, R.id.toast_tip));

        type(find, R.id.username_edit, email);
        pause();
        find.findViewById(R.id.verify_button).performClick();
        Map<String, String> codes = server().state.smsCodes;
        // The code arrives after the click returns, so smsCodes is polled until the key appears
        // and only then typed in.
        await(() -> codes.get("email:" + email) != null);
        type(find, R.id.verify_edit, codes.get("email:" + email));
        type(find, R.id.password_edit, "newpass1");
        find.findViewById(R.id.find_pwd_button).performClick();
        // Success finishes the screen; the pet_text_26 toast and the changed password on the
        // server record then confirm the reset.
        await(find::isFinishing);
        assertEquals(find.getString(R.string.pet_text_26), lastToast());
        assertNotEquals(oldPassword, account.password);
    }
}
