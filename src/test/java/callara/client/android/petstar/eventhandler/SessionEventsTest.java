package callara.client.android.petstar.eventhandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.concurrent.atomic.AtomicBoolean;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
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
 * The session's end told by the chat socket (job 16): an expired session logs in again without
 * the user noticing, but not without a network; a login elsewhere leads to the welcome screen.
 * (One test: the app's event buses outlive a test's main looper.)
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

    /** Waits until the work queued so far on the app's HTTP queue has run. */
    private static void httpQueueDone() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncQueueExecutorWithHttp.getInstance().execute(() -> done.set(true));
        await(done::get);
    }

    @Test
    public void expiryWaitsForANetworkAndALoginElsewhereEndsTheSession() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int before = sessions();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        // Offline the socket is down too: the expiry comes as its receiver posts it.
        EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(AccountManager.getInstance().getLoginAccount()));
        // A login again would have run on the app's one HTTP queue by now.
        httpQueueDone();
        assertEquals(before, sessions());

        // Back online, the next expiry logs in again unnoticed.
        connectivity.setActiveNetworkInfo(network);
        await(() -> server().chat().push(mAccount.uid(), 81008, "{}"));
        await(() -> sessions() > before);
        httpQueueDone();
        assertEquals(before + 1, sessions());
        assertEquals(mAccount.uid(), AccountManager.getInstance().getLoginAccount().getUid());
        assertFalse(setting.isFinishing());

        // A login elsewhere ends the session.
        await(() -> server().chat().push(mAccount.uid(), 81011, "{}"));
        started(setting, StartActivity.class);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }
}
