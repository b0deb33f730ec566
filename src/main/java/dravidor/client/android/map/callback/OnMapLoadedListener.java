/*
 * Argument-free callback that callers register through IMapAdapter's setOnMapLoadedListener.
 */
package dravidor.client.android.map.callback;

public interface OnMapLoadedListener {
    void onMapLoaded();
}
