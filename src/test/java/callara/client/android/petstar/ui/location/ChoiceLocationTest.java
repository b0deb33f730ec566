/*
 * Drives the place-picking screen under Robolectric with the DeviceGeocoder shadow, so any
 * position resolves to the same address. Each test signs up an account, starts a plain host
 * activity, launches the picker from it and builds the picker from the Intent the host started. It
 * then acts on the picker's views and checks its result code and extras. The first test relies on
 * ClientLocationStore keeping the first place found across screens, so the order of its steps
 * matters.
 */
package callara.client.android.petstar.ui.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.ChoiceCityActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a place (jobs 50, 65): without the location permission the screen says so; with it the
 * device's place (its fix turned into the bundled regions) is offered and returned, a province
 * leads to its cities and "any place" is returned as such; a second look within five minutes keeps
 * the place found and asks the device nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ChoiceLocationTest {

    /**
     * The time is set to now, so the fix carries a current timestamp rather than zero.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Each call starts a fresh host and a fresh picker with the same launch arguments, so one test
     * can open the screen several times and compare the copies.
     */
    private static ChoiceChinaLocationActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChoiceChinaLocationActivity.launch(host, -1, true, 7);
        return Robolectric.buildActivity(ChoiceChinaLocationActivity.class, started(host, ChoiceChinaLocationActivity.class)).setup().get();
    }

    @Test
    public void devicePlaceIsChosenOrAnyPlaceAndNotLookedUpAgainWithinFiveMinutes() throws Exception {
        signUp(newMobile(), "secret1");
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(23.13, 113.26));
        // The permission is not granted yet, so this screen must report that by toast even though
        // a fix is available.
        ChoiceChinaLocationActivity denied = open();
        await(() -> denied.getString(R.string.not_access_location).equals(lastToast()));

        // Granting only now means the next screen opened is the first to read the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChoiceChinaLocationActivity screen = open();
        String locating = screen.getString(R.string.pet_text_1157);
        // The row first shows the locating text; the wait ends once it shows other, non-empty
        // text, the place turned from the fix.
        await(() -> !locating.equals(text(screen, R.id.gps_location)) && !text(screen, R.id.gps_location).isEmpty());
        pause();
        // Tapping the row returns the place with RESULT_OK under the "clientLocation" extra, and
        // for the one address the geocoder shadow gives, both its city and province ids must be 3.
        screen.findViewById(R.id.gps_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ClientLocation place = (ClientLocation) shadowOf(screen).getResultIntent().getSerializableExtra("clientLocation");
        assertEquals(3, place.getCityId());
        assertEquals(3, place.getProvinceId());

        // The device moves: a look within five minutes keeps the place found.
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(31.23, 121.47));
        // The new fix at 31.23 must not be used: the store still holds latitude 23.13 (within
        // 0.001), and the new screen's row must end up with the same text as the first screen's.
        ChoiceChinaLocationActivity again = open();
        assertEquals(23.13, ClientLocationStore.getInstance().getLastClientLatLng().latitude, 0.001);
        await(() -> text(screen, R.id.gps_location).equals(text(again, R.id.gps_location)));

        // The list must hold more than two rows before position 2 can be tapped.
        ListView provinces = again.findViewById(R.id.cities_recycler_view);
        await(() -> provinces.getAdapter().getCount() > 2);
        // Position 2 is a province and leads to ChoiceCityActivity, leaving this screen open for
        // the next tap.
        provinces.performItemClick(null, 2, 0);
        started(again, ChoiceCityActivity.class);
        // Position 1 is "any place", which finishes the screen with RESULT_UNLIMT rather than
        // RESULT_OK.
        provinces.performItemClick(null, 1, 0);
        assertEquals(ChoiceChinaLocationActivity.RESULT_UNLIMT, shadowOf(again).getResultCode());
    }

    @Test
    public void aTapOnTheHeadBesideThePlaceFoundLeavesTheScreenOpen() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike open(), passes false as the third launch argument. The wait also needs more than
        // two laid-out child views, so the head row at child 0 has a size to aim at.
        ChoiceChinaLocationActivity.launch(host, -1, false, 7);
        ChoiceChinaLocationActivity screen = Robolectric.buildActivity(ChoiceChinaLocationActivity.class, started(host, ChoiceChinaLocationActivity.class)).setup().get();
        ListView provinces = screen.findViewById(R.id.cities_recycler_view);
        await(() -> provinces.getAdapter().getCount() > 2 && provinces.getChildCount() > 2);

        // The head's title line, above the place found: a tap there picks nothing ("any place"
        // is not offered here).
        View title = ((ViewGroup) provinces.getChildAt(0)).getChildAt(0);
        // The touch point is the middle of the title. x is half its width; y is the head row's top
        // in the list, plus the title's top within that row, plus half the title's height. For
        // example, row top 0, title top 10 and height 40 give y = 30.
        float x = title.getWidth() / 2f;
        float y = provinces.getChildAt(0).getTop() + title.getTop() + title.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart go through the list's own touch handling, unlike
        // performItemClick, so the head view decides how the tap is handled.
        provinces.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        provinces.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper for a second lets any click posted by the touch run before the
        // check that the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
    }
}
