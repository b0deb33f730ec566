package callara.client.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Authorising another app (job 14): the app asking is named from the server stand-in, and the
 * token granted there, for the required scope, goes back to it; without its secret the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoTest {

    @Test
    public void grantedTokenGoesBackToTheAppAsking() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        Intent ask = new Intent().putExtra("appId", "standin-app").putExtra("appSecret", "standin-secret");
        SsoActivity sso = Robolectric.buildActivity(SsoActivity.class, ask).setup().get();
        await(() -> "Stand-in partner app".equals(text(sso, R.id.name)));
        sso.findViewById(R.id.login_button).performClick();
        await(sso::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        String token = shadowOf(sso).getResultIntent().getStringExtra("token");
        boolean granted = false;
        // A row counts only if all three fields match: this account's uid, the returned token and
        // a scope of exactly "user_info". Rows for other accounts or tokens leave granted
        // unchanged, and |= keeps a match once one is found.
        for (JsonObject grant : server().state.table("ssoTokens").values()) {
            granted |= grant.get("uid").getAsLong() == account.uid() && token.equals(grant.get("token").getAsString())
                    && "user_info".equals(grant.get("scopes").getAsString());
        }
        assertTrue(granted);
    }

    @Test
    public void withoutTheSecretTheScreenCloses() throws Exception {
        // The sign-up mirrors the first test, so the only difference between the two cases is the
        // missing appSecret extra.
        signUp(newMobile(), "secret1");
        SsoActivity sso = Robolectric.buildActivity(SsoActivity.class, new Intent().putExtra("appId", "standin-app")).setup().get();
        assertTrue(sso.isFinishing());
    }
}
