// Stand-in for the AMap search SDK (not served by any registry): a reverse geocoding request.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint mPoint;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }
}
