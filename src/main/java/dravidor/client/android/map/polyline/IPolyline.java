/*
 * A map line through a list of points of one SDK's type L.
 */
package dravidor.client.android.map.polyline;

import java.util.List;

import dravidor.client.android.map.latlng.ILatLng;

public interface IPolyline<L extends ILatLng> {
    void remove();

    void setPoints(List<L> points);

    List<L> getPoints();
}
