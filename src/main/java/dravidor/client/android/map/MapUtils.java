/*
 * Static helpers that pick a map provider for a location and measure distances. getMapAdapter asks
 * isShouldLoadGoogleMap, which combines AMap's coverage check with a Google Play services
 * availability check. The answer decides whether a Google MapView or an AMap MapView is built and
 * wrapped in its matching adapter.
 */
package dravidor.client.android.map;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;

public class MapUtils {

    private MapUtils() {

    }
    /**
     * Builds two AMap LatLng points and returns AMapUtils' straight-line distance between them as
     * a float.
     */
    public static float calculateLineDistance(double latA, double lngA,
                                              double latB, double lngB) {
        return AMapUtils.calculateLineDistance(new LatLng(latA, lngA),
                new LatLng(latB, lngB));
    }

    public static boolean isShouldLoadGoogleMap(Context context, double latitude, double longitude) {
        // Either coordinate equal to 0.0 skips every other check and yields false, so a point such
        // as (0.0, 116.4) leads to AMap.
        if (latitude != 0.0d && longitude != 0.0d) {
            // Google is chosen only when AMap reports no data for the point and Play services
            // return SUCCESS; any other status, or a thrown exception, falls through to false.
            if (!isAMapDataAvailable(context, latitude, longitude)) {
                try {
                    int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    return result == ConnectionResult.SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean isAMapDataAvailable(Context context, double latitude, double longitude) {
        CoordinateConverter converter = new CoordinateConverter(context);
        return converter.isAMapDataAvailable(latitude, longitude);
    }

    /**
     * Each call builds a new MapView bound to the given context, so every returned adapter owns
     * its own view.
     */
    public static IMapViewAdapter getMapAdapter(Context context, double latitude, double longitude) {
        if (isShouldLoadGoogleMap(context, latitude, longitude)) {
            return new GoogleMapViewAdapter(new MapView(context));
        } else {
            return new AmapViewAdapter(new com.amap.api.maps.MapView(context));
        }
    }
}
