/*
 * Implements IPolyline over an AMap Polyline, converting between ALatLng wrappers and AMap LatLng
 * values in both directions, point by point and in order.
 */
package dravidor.client.android.map.polyline;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.ALatLng;

public class APolyline  implements IPolyline<ALatLng> {

    public Polyline polyline;
    public APolyline(Polyline polyline) {
        this.polyline = polyline;
    }
    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setPoints(List<ALatLng> points) {
        // Builds a fresh list in the input's order and replaces all of the line's points with it;
        // an empty input list leaves the line with no points.
        List<LatLng> latLngs = new ArrayList<>();
        for (ALatLng gPoint : points) {
            latLngs.add(gPoint.getLatLng());
        }
        polyline.setPoints(latLngs);
    }

    @Override
    public List<ALatLng> getPoints() {
        List<LatLng> latLngs = polyline.getPoints();
        // Every read wraps each point in a new ALatLng inside a new list, so editing the result
        // does not move the line; pass it back to setPoints to apply changes.
        List<ALatLng> gLatLngs = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            gLatLngs.add(new ALatLng(latLng));
        }
        return gLatLngs;
    }
}
