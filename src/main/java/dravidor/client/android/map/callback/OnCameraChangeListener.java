package dravidor.client.android.map.callback;

import dravidor.client.android.map.cameraposition.ICameraPosition;

/**
 * Camera moves: onCameraChange while moving, onCameraChangeFinish once it stands still.
 */
public interface OnCameraChangeListener {
    void onCameraChange(ICameraPosition cameraPosition);

    void onCameraChangeFinish(ICameraPosition cameraPosition);
}
