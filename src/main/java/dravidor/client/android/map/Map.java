/*
 * Holds one IMapViewAdapter and forwards view access, adapter requests and each lifecycle event to
 * it, so callers do not depend on which provider MapUtils chose. The adapter is raw-typed here, so
 * provider-specific generics are not checked at this level.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public class Map {

    private final IMapViewAdapter mapViewAdapter;

    /**
     * The adapter is fixed for the life of this object; nothing here checks it for null.
     */
    public Map(IMapViewAdapter mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
    }

    public final View getMapView() {
        return mapViewAdapter.getMapView();
    }

    public final void getMapAdapter(final OnMapReadyCallback callback) {
        mapViewAdapter.getMapAdapter(callback);
    }

    public final void onCreate(Bundle savedInstanceState) {
        mapViewAdapter.onCreate(savedInstanceState);
    }

    public final void onResume() {
        mapViewAdapter.onResume();
    }

    public final void onPause() {
        mapViewAdapter.onPause();
    }

    public final void onDestroy() {
        mapViewAdapter.onDestroy();
    }

    public final void onLowMemory() {
        mapViewAdapter.onLowMemory();
    }

    public final void onSaveInstanceState(Bundle outState) {
        mapViewAdapter.onSaveInstanceState(outState);
    }
}
