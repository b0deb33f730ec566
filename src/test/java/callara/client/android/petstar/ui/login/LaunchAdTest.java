package callara.client.android.petstar.ui.login;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.widget.FrescoImageView;

import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.png;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The launch ad (job 1): the stand-in's ad is fetched on one start and asked for from the disk
 * cache on the next, its picture opening its page; not within an hour of the last showing, nor a
 * fourth time within a day, and again after a day. (The picture itself does not show here:
 * Fresco's network fetch never finishes under Robolectric, so the skip button, shown only once
 * the picture is, stays hidden.)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    private static final long HOUR = 3600 * 1000L;

    @Test
    public void fetchedAdIsAskedForOnTheNextStartWithinItsCaps() throws Exception {
        start();
        server().state.files.put("launch-ad.png", png());
        JsonObject configure = new JsonObject();
        JsonArray ads = new JsonArray();
        ads.add(server().url() + "/files/launch-ad.png");
        configure.add("ads", ads);
        configure.addProperty("redirectUrl", "http://127.0.0.1/ad-page");
        server().state.table("configure").put(0L, configure);

        // The first start only fetches the ad's configuration.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(adView(first).getController());
        await(() -> SystemPreferencesStore.getInstance().getLaunchConfigure(BaseApplication.app) != null);

        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(adView(second).getController());
        assertEquals(View.GONE, second.findViewById(R.id.jump).getVisibility());
        adView(second).performClick();
        assertEquals("http://127.0.0.1/ad-page", started(second, PublicWebViewActivity.class).getStringExtra("url"));

        // Shown once half an hour ago: not again within the hour.
        shown(1, HOUR / 2);
        assertNull(adView(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getController());
        // Twice two hours ago: a third time, but not a fourth within the day.
        shown(2, 2 * HOUR);
        assertNotNull(adView(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getController());
        shown(3, 2 * HOUR);
        assertNull(adView(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getController());
        // A day later the count starts over.
        shown(3, 25 * HOUR);
        assertNotNull(adView(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getController());
        assertEquals(0, SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app));
    }

    private static void shown(int times, long ago) {
        SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, times);
        SystemPreferencesStore.getInstance().saveLaunchAdTime(BaseApplication.app, System.currentTimeMillis() - ago);
    }

    private static FrescoImageView adView(LauncherActivity launcher) {
        return (FrescoImageView) launcher.findViewById(R.id.img);
    }
}
