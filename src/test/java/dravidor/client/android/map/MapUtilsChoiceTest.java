package dravidor.client.android.map;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The map screens take AMap where its data covers the place, and Google Maps only outside that
 * and only with Google Play services on the device; an unknown place (0,0) stays on AMap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapUtilsChoiceTest {

    @Test
    public void amapCoversChinaButNotEurope() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(MapUtils.isAMapDataAvailable(context, 39.9042, 116.4074));
        assertFalse(MapUtils.isAMapDataAvailable(context, 48.8566, 2.3522));
    }

    @Test
    public void withoutPlayServicesEveryPlaceGetsAMap() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(MapUtils.isShouldLoadGoogleMap(context, 48.8566, 2.3522));
        assertTrue(MapUtils.getMapAdapter(context, 48.8566, 2.3522) instanceof AmapViewAdapter);
        assertTrue(MapUtils.getMapAdapter(context, 39.9042, 116.4074) instanceof AmapViewAdapter);
        assertTrue(MapUtils.getMapAdapter(context, 0, 0) instanceof AmapViewAdapter);
    }

    @Test
    public void distanceBetweenPlacesIsTheGroundDistance() {
        float beijingToShanghai = MapUtils.calculateLineDistance(39.9042, 116.4074, 31.2304, 121.4737);
        assertTrue(beijingToShanghai > 1_060_000 && beijingToShanghai < 1_075_000);
    }
}
