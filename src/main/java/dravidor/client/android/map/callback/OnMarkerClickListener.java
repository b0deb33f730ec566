package dravidor.client.android.map.callback;

import dravidor.client.android.map.marker.IMarker;

/**
 * Returns true when the click was handled, which keeps the SDK's default handling from running.
 */
public interface OnMarkerClickListener {
    boolean onMarkerClick(IMarker marker);
}
