/*
 * Accumulates marker settings in a Google MarkerOptions through chained anchor, icon and position
 * calls. getMarkerOptions then hands the finished options to whatever adds the marker to a Google
 * map.
 */
package dravidor.client.android.map.marker;

import com.google.android.gms.maps.model.MarkerOptions;

import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;

public class GMarkerOptions implements IMarkerOptions<GBitmapDescriptor, GLatLng> {

    private MarkerOptions markerOptions;
    public GMarkerOptions() {
        markerOptions = new MarkerOptions();
    }
    @Override
    public IMarkerOptions anchor(float x, float y) {
        // Keeps the instance returned by the Google builder and returns this wrapper, so a chain
        // like anchor(0.5f, 1f).icon(d).position(p) configures one options object.
        markerOptions = markerOptions.anchor(x, y);
        return this;
    }

    @Override
    public IMarkerOptions icon(GBitmapDescriptor bitmapDescriptor) {
        markerOptions = markerOptions.icon(bitmapDescriptor.getBitmapDescriptor());
        return this;
    }

    @Override
    public IMarkerOptions position(GLatLng aGenLatLng) {
        markerOptions = markerOptions.position(aGenLatLng.getLatLng());
        return this;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}
