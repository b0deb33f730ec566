package dravidor.client.android.map.callback;

import dravidor.client.android.map.IMapAdapter;

/**
 * Called once the map behind a Map is ready to be drawn on.
 */
public interface OnMapReadyCallback {
    void ready(IMapAdapter mapAdapter);
}
