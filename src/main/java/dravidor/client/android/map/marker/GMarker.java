/*
 * Implements IMarker over a Google Maps Marker, unwrapping GBitmapDescriptor and GLatLng arguments
 * into Google types. getObject and setObject use the marker's tag, giving the same
 * attach-your-own-data behaviour that AMarker gets from its object field.
 */
package dravidor.client.android.map.marker;

import com.google.android.gms.maps.model.Marker;

import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;

public class GMarker implements IMarker<GBitmapDescriptor, GLatLng> {

    private Marker marker;

    public GMarker(Marker marker) {
        this.marker = marker;
    }
    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public void remove() {
        marker.remove();
    }

    /**
     * No-op for Google markers; remove is the call that takes the marker off the map.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void setIcon(GBitmapDescriptor bitmapDescriptor) {
        marker.setIcon(bitmapDescriptor.getBitmapDescriptor());
    }

    @Override
    public void setPosition(GLatLng aGenLatLng) {
        marker.setPosition(aGenLatLng.getLatLng());
    }

    @Override
    public Object getObject() {
        return marker.getTag();
    }

    @Override
    public void setObject(Object obj) {
        marker.setTag(obj);
    }
}
