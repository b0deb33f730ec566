// Stand-in for the AMap search SDK (not served by any registry). It has no address data and
// reaches no network: reverse geocoding answers plainly with the point's own coordinates as the
// address and no city or district.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        String address = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        return new RegeocodeAddress(address, "", "");
    }
}
