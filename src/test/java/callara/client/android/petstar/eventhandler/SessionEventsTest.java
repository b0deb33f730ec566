package callara.client.android.petstar.eventhandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.connect;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session's end told by the chat socket (job 16): a login elsewhere leads to the welcome
 * screen; an expired session logs in again without the user noticing, but not without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {

    private State.Account mAccount;

    @Before
    public void setUp() throws Exception {
        mAccount = signUp(newMobile(), "secret1");
        connect(mAccount);
    }

    private int sessions() {
        int count = 0;
        for (long uid : server().state.sessions.values()) {
            count += uid == mAccount.uid() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void loginElsewhereLeadsToTheWelcomeScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(server().chat().push(mAccount.uid(), 81011, "{}"));
        started(setting, StartActivity.class);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void expiredSessionLogsInAgainUnnoticed() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int before = sessions();
        assertTrue(server().chat().push(mAccount.uid(), 81008, "{}"));
        await(() -> sessions() > before);
        assertEquals(mAccount.uid(), AccountManager.getInstance().getLoginAccount().getUid());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void expiredSessionWithoutANetworkIsLeftAlone() {
        int before = sessions();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        assertTrue(server().chat().push(mAccount.uid(), 81008, "{}"));
        await(() -> !MessageReceiverImpl.getInstance().isLogin());
        shadowOf(Looper.getMainLooper()).idle();
        // Back online, the next expiry logs in again: once, so the first one started nothing.
        connectivity.setActiveNetworkInfo(network);
        await(() -> server().chat().push(mAccount.uid(), 81008, "{}"));
        await(() -> sessions() > before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, sessions());
        assertEquals(mAccount.uid(), AccountManager.getInstance().getLoginAccount().getUid());
    }
}
