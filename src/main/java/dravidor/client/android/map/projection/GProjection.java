/*
 * Wraps a Google Maps Projection so a GLatLng can be turned into a screen pixel Point, measured
 * relative to the map view for the current camera position.
 */
package dravidor.client.android.map.projection;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import dravidor.client.android.map.latlng.GLatLng;

public class GProjection  implements IProjection<GLatLng> {

    public Projection projection;

    public GProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(GLatLng latLng) {
        return projection.toScreenLocation(latLng.getLatLng());
    }
}
