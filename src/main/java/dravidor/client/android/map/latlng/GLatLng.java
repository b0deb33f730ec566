/*
 * Reads latitude and longitude from a Google Maps LatLng; getLatLng returns that same SDK object
 * for calls that need the SDK type.
 */
package dravidor.client.android.map.latlng;

import com.google.android.gms.maps.model.LatLng;

public class GLatLng implements ILatLng {

    private LatLng latLng;

    public GLatLng(LatLng latLng) {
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
