/*
 * Reads latitude and longitude from an AMap LatLng; getLatLng returns that same SDK object, which
 * ACircle.setCenter hands to the SDK.
 */
package dravidor.client.android.map.latlng;

import com.amap.api.maps.model.LatLng;

public class ALatLng implements ILatLng {

    private LatLng latLng;

    public ALatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public double getLat() {
        return latLng.latitude;
    }

    @Override
    public double getLng() {
        return latLng.longitude;
    }
}
