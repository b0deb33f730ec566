/*
 * Accumulates marker settings in an AMap MarkerOptions through chained anchor, icon and position
 * calls. getMarkerOptions then hands the finished options to whatever adds the marker to an AMap
 * map.
 */
package dravidor.client.android.map.marker;

import com.amap.api.maps.model.MarkerOptions;

import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;

public class AMarkerOptions implements IMarkerOptions<ABitmapDescriptor, ALatLng> {

    private MarkerOptions markerOptions;
    public AMarkerOptions() {
        markerOptions = new MarkerOptions();
    }
    @Override
    public IMarkerOptions anchor(float x, float y) {
        // Storing the builder's return value keeps whatever instance AMap hands back, and
        // returning this wrapper lets calls chain, e.g. anchor(0.5f, 1f).icon(d).position(p).
        markerOptions = markerOptions.anchor(x, y);
        return this;
    }

    @Override
    public IMarkerOptions icon(ABitmapDescriptor bitmapDescriptor) {
        markerOptions = markerOptions.icon(bitmapDescriptor.getBitmapDescriptor());
        return this;
    }

    @Override
    public IMarkerOptions position(ALatLng aGenLatLng) {
        markerOptions = markerOptions.position(aGenLatLng.getLatLng());
        return this;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}
