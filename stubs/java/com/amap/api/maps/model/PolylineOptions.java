// Stand-in for the AMap SDK (not served by any registry): how a new line looks.
package com.amap.api.maps.model;

public final class PolylineOptions {
    float mWidth = 10f;
    boolean mGeodesic;
    int mColor = 0xff000000;

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
