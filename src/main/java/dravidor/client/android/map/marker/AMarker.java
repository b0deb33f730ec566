/*
 * Implements IMarker over an AMap Marker, forwarding each call and unwrapping ABitmapDescriptor
 * and ALatLng arguments into AMap's own types. getObject and setObject read and write the marker's
 * attached object, letting callers link their own data to a marker they later get back from the
 * map.
 */
package dravidor.client.android.map.marker;

import com.amap.api.maps.model.Marker;

import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;

public class AMarker implements IMarker<ABitmapDescriptor, ALatLng> {

    private Marker marker;
    public AMarker(Marker marker) {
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
     * Forwards to AMap's destroy, whereas GMarker's destroy does nothing; callers working through
     * IMarker should not rely on destroy behaving the same for both providers.
     */
    @Override
    public void destroy() {
        marker.destroy();
    }

    @Override
    public void setIcon(ABitmapDescriptor aBitmapDescriptor) {
        marker.setIcon(aBitmapDescriptor.getBitmapDescriptor());
    }

    @Override
    public void setPosition(ALatLng aGenLatLng) {
        marker.setPosition(aGenLatLng.getLatLng());
    }

    @Override
    public Object getObject() {
        return marker.getObject();
    }

    @Override
    public void setObject(Object obj) {
        marker.setObject(obj);
    }
}
