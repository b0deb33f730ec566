// Stand-in for the AMap SDK (not served by any registry): how a new marker looks and where.
package com.amap.api.maps.model;

public final class MarkerOptions {
    float mAnchorU = 0.5f;
    float mAnchorV = 1.0f;
    BitmapDescriptor mIcon;
    LatLng mPosition;

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
