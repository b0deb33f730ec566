/*
 * Checks the screen that shows a shared place on a map. The test grants the location permission,
 * sets a device fix at 23.13, 113.26 and has ClientLocationManager locate it, so
 * ClientLocationStore holds the fix. It then opens the screen with a LocationBean and taps the
 * title bar's right view; the map Intent started must route from the device to the place. Last, a
 * screen opened from an Intent with no place must be finishing as soon as setup is done.
 */
package callara.client.android.petstar.ui.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared place on the map (job 52): with the device located, "navigate" hands a route from there
 * to the place to a map app; without a place the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ShowLocationTest {

    @Test
    public void sharedPlaceIsRoutedFromTheDeviceAndWithoutOneTheScreenCloses() throws Exception {
        signUp(newMobile(), "secret1");
        // The permission and the enabled provider with its last known fix must be in place before
        // requestLocationAndAddress runs, since that request reads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // The device located as the screens locate it (the map engine, whose readiness starts this
        // screen's own request, does not run here).
        new ClientLocationManager(RuntimeEnvironment.getApplication(), null).requestLocationAndAddress(false);
        // The route starts from the stored location, so the wait holds until the store has one
        // before the screen opens.
        await(() -> ClientLocationStore.getInstance().getLastClientLocation() != null);

        LocationBean place = new LocationBean();
        place.lat = 23.12;
        place.lng = 113.32;
        place.address = "Riverside Dog Park";
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only asks the chat activity to start the screen; the screen is then built from
        // the Intent that started() reports.
        ShowLocationActivity.launch(chat, place);
        ShowLocationActivity map = Robolectric.buildActivity(ShowLocationActivity.class, started(chat, ShowLocationActivity.class)).setup().get();
        pause();
        ((TitleBar) map.findViewById(R.id.titleBar)).getRightView().performClick();
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr must begin with the device latitude 23.13, and daddr must be exactly the place's
        // lat,lng, 23.12,113.32. The URI is the failure message, so a mismatch shows it whole.
        assertTrue(route.getData().toString(), route.getData().toString().contains("saddr=23.13") && route.getData().toString().contains("daddr=23.12,113.32"));

        // A bare Intent carries no place, and the screen is expected to finish during setup.
        ShowLocationActivity empty = Robolectric.buildActivity(ShowLocationActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
