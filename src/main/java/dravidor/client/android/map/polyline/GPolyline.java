/*
 * Implements IPolyline over a Google Maps Polyline, converting between GLatLng wrappers and Google
 * LatLng values in both directions, point by point and in order.
 */
package dravidor.client.android.map.polyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.GLatLng;

public class GPolyline  implements IPolyline<GLatLng> {

    public Polyline polyline;
    public GPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setPoints(List<GLatLng> points) {
        // Builds a fresh list in the input's order and replaces all of the line's points with it;
        // an empty input list leaves the line with no points.
        List<LatLng> latLngs = new ArrayList<>();
        for (GLatLng gPoint : points) {
            latLngs.add(gPoint.getLatLng());
        }
        polyline.setPoints(latLngs);
    }

    @Override
    public List<GLatLng> getPoints() {
        List<LatLng> latLngs = polyline.getPoints();
        // Every read wraps each point in a new GLatLng inside a new list, so editing the result
        // does not move the line; pass it back to setPoints to apply changes.
        List<GLatLng> gLatLngs = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            gLatLngs.add(new GLatLng(latLng));
        }
        return gLatLngs;
    }
}
