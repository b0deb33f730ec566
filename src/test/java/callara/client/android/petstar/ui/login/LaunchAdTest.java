package callara.client.android.petstar.ui.login;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
import static org.junit.Assert.assertTrue;

/**
 * The launch ad (job 1): the stand-in's ad is fetched on one start and asked for from the disk
 * cache on the next, its picture opening its page; not within an hour of the last showing, nor a
 * fourth time within a day, and again after a day. The skip button shows only once the picture
 * has, each showing counted, and skips to the first screen.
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

        // The first start only fetches the ad's configuration and its picture into the disk cache.
        LauncherActivity first = launch();
        assertNull(adView(first).getController());
        await(() -> SystemPreferencesStore.getInstance().getLaunchConfigure(BaseApplication.app) != null
                && Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(ads.get(0).getAsString())));

        LauncherActivity second = launch();
        assertNotNull(adView(second).getController());
        assertEquals(View.GONE, second.findViewById(R.id.jump).getVisibility());
        adView(second).performClick();
        assertEquals("http://127.0.0.1/ad-page", started(second, PublicWebViewActivity.class).getStringExtra("url"));
        shows(second);
        assertEquals(1, SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app));
        second.findViewById(R.id.jump).performClick();
        assertTrue(second.isFinishing());
        started(second, StartActivity.class);

        // Shown once half an hour ago: not again within the hour.
        shown(1, HOUR / 2);
        assertNull(adView(launch()).getController());
        // Twice two hours ago: a third time, but not a fourth within the day.
        shown(2, 2 * HOUR);
        shows(launch());
        shown(3, 2 * HOUR);
        LauncherActivity capped = launch();
        assertNull(adView(capped).getController());
        assertEquals(View.GONE, capped.findViewById(R.id.jump).getVisibility());
        // A day later the count starts over.
        shown(3, 25 * HOUR);
        shows(launch());
        assertEquals(1, SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app));
    }

    /**
     * A start of the launcher, its window reported shown to its views as a device's window manager
     * does (Robolectric leaves an activity's window GONE, so no drawee would ask for its picture).
     */
    private static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView(), "dispatchVisibilityAggregated",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return launcher;
    }

    /** Waits until the launcher shows the ad's picture from the disk cache, with the skip button. */
    private static void shows(LauncherActivity launcher) {
        assertNotNull(adView(launcher).getController());
        await(() -> launcher.findViewById(R.id.jump).getVisibility() == View.VISIBLE);
    }

    private static void shown(int times, long ago) {
        SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, times);
        SystemPreferencesStore.getInstance().saveLaunchAdTime(BaseApplication.app, System.currentTimeMillis() - ago);
    }

    private static FrescoImageView adView(LauncherActivity launcher) {
        return (FrescoImageView) launcher.findViewById(R.id.img);
    }
}
