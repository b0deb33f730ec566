package callara.client.android.petstar;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.store.local.sharepre.LanguagePreferencesStore;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;

/**
 * The app's process start (job 3) with a user logged in: the language the user chose is applied
 * and sent to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    @Test
    public void startWithAUserAppliesAndSendsTheirLanguage() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        LanguagePreferencesStore.saveLanguageLocale(AccountManager.getInstance().getLoginAccount(), "zh-tw");
        // The process starts again: the manifest's Tinker application hands its lifecycle to a
        // new ProxyApplication, which finds the saved login.
        Application app = RuntimeEnvironment.getApplication();
        new ProxyApplication(app, ShareConstants.TINKER_ENABLE_ALL, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), new Intent()).onCreate();
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
        Map<Long, JsonObject> settings = server().state.table("settings");
        await(() -> settings.containsKey(account.uid()) && settings.get(account.uid()).has("language"));
        assertEquals(3, settings.get(account.uid()).get("language").getAsInt());
    }
}
