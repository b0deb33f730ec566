// Stand-in for the AMap SDK (not served by any registry): the map's view. It draws a plain
// background (no tiles) and turns a tap on a marker into the map's marker click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap mMap;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        mMap = new AMap(this);
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMap.mOnMarkerClickListener != null) {
            int slop = (int) (24 * getResources().getDisplayMetrics().density);
            Marker marker = mMap.findMarker(new Point((int) event.getX(), (int) event.getY()), slop);
            if (marker != null) {
                mMap.mOnMarkerClickListener.onMarkerClick(marker);
            }
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
