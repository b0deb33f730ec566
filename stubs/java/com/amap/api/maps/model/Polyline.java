// Stand-in for the AMap SDK (not served by any registry): a line kept as state on its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints = new ArrayList<>();

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        mPoints.clear();
        mPoints.addAll(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }
}
