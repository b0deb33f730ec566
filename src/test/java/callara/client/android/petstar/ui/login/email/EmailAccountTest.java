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

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUpWith;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The email account screens (jobs 6, 9): signing up with the code mailed by the server stand-in,
 * logging in, and the address check they rest on.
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
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class,
                started(register, VerificationCodeActivity.class)).setup().get();
        Map<String, String> codes = server().state.smsCodes;
        type(verify, R.id.verify_edit, codes.get("email:" + email));
        verify.findViewById(R.id.register_button).performClick();
        started(verify, MainActivity.class);
        assertNotNull(server().state.findAccount(7, email));
    }

    @Test
    public void emailLoginOpensTheMainScreen() throws Exception {
        String email = "u" + newMobile() + "@example.com";
        signUpWith(7, email);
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
        await(() -> login.getString(R.string.email_account_format_error).equals(lastToast()));
        assertEquals(login.getString(R.string.email_account_format_error), lastToast());
    }
}
