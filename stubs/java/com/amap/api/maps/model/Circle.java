// Stand-in for the AMap SDK (not served by any registry): a circle kept as state on its map.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> mOwner;
    private LatLng mCenter;
    private double mRadius;
    private int mFillColor;

    public Circle(List<Circle> owner, CircleOptions options) {
        mOwner = owner;
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }
}
