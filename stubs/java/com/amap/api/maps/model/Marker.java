// Stand-in for the AMap SDK (not served by any registry): a marker kept as state on its map.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private static int sNextId;

    private final String mId;
    private final List<Marker> mOwner;
    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private final float mAnchorU;
    private final float mAnchorV;
    private Object mObject;

    /**
     * Made by AMap.addMarker, which passes the map's marker list so remove() can leave it.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mId = "Marker" + (++sNextId);
        mOwner = owner;
        mIcon = options.mIcon;
        mPosition = options.mPosition;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
    }

    public String getId() {
        return mId;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public void destroy() {
        remove();
        mIcon = null;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
