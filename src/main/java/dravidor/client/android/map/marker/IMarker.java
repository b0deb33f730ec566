package dravidor.client.android.map.marker;

import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * A marker on the map. getObject/setObject carry one caller value along with it.
 */
public interface IMarker<B extends IBitmapDescriptor, L extends ILatLng> {
    String getId();

    void remove();

    void destroy();

    void setIcon(B bitmapDescriptor);

    void setPosition(L latLng);

    Object getObject();

    void setObject(Object obj);
}
