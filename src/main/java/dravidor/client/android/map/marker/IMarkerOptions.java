/*
 * Chained marker settings: each call returns IMarkerOptions, and B and L tie icon and position to
 * one SDK.
 */
package dravidor.client.android.map.marker;

import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;

public interface IMarkerOptions<B extends IBitmapDescriptor, L extends ILatLng> {
    IMarkerOptions anchor(float x, float y);

    IMarkerOptions icon(B bitmapDescriptor);

    IMarkerOptions position(L latLng);
}
