/*
 * Wraps an AMap MapView so the host screen can display it, forward Android lifecycle events to it,
 * and get an AmapAdapter for drawing and camera control. getMapAdapter creates the adapter from
 * mapView.getMap() the first time it succeeds and gives that same instance to every later caller.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public final class AmapViewAdapter implements IMapViewAdapter<AMap> {
    private MapView mapView;
    /**
     * Stays null until getMap first returns a map, and is then reused for the life of this object.
     */
    private AmapAdapter amapAdapter;

    public AmapViewAdapter(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final View getMapView() {
        return mapView;
    }

    @Override
    public void getMapAdapter(OnMapReadyCallback callback) {
        // The callback runs synchronously on the calling thread. A null callback does nothing and
        // creates no adapter. If getMap returns null, the callback is never called, and a later
        // call tries again.
        if (callback != null) {
            if (amapAdapter != null) {
                callback.ready(amapAdapter);
            } else {
                AMap amap = mapView.getMap();
                if (amap != null) {
                    amapAdapter = new AmapAdapter(amap);
                    callback.ready(amapAdapter);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
    }

    @Override
    public final void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}
