// Stand-in for the AMap SDK (not served by any registry): the map's control switches, kept as
// state (the stand-in map shows no controls and takes no gestures).
package com.amap.api.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled;
    private boolean mZoomControlsEnabled = true;
    private boolean mCompassEnabled;
    private boolean mScrollGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        mTiltGesturesEnabled = enabled;
        mZoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
