package dravidor.client.android.map.projection;

import android.graphics.Point;

import dravidor.client.android.map.latlng.ILatLng;

/**
 * Turns a map point into the pixel it is drawn at in the map view.
 */
public interface IProjection<L extends ILatLng> {
    Point toScreenLocation(L latLng);
}
