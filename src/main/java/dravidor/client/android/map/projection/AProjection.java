/*
 * Wraps an AMap Projection so an ALatLng can be turned into a screen pixel Point, measured
 * relative to the map view for the current camera position.
 */
package dravidor.client.android.map.projection;

import android.graphics.Point;

import com.amap.api.maps.Projection;

import dravidor.client.android.map.latlng.ALatLng;

public class AProjection  implements IProjection<ALatLng> {

    public Projection projection;
    public AProjection(Projection projection) {
        this.projection = projection;
    }
    @Override
    public Point toScreenLocation(ALatLng latLng) {
        return projection.toScreenLocation(latLng.getLatLng());
    }
}
