package dravidor.client.android.map.cameraposition;

import dravidor.client.android.map.latlng.ILatLng;

/**
 * Where the camera looks (its target) and at which zoom level.
 */
public interface ICameraPosition {
    float getZoom();

    double getLat();

    double getLng();

    ILatLng getLatLng();
}
