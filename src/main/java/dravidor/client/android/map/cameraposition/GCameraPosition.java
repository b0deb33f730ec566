/*
 * Reads zoom and target straight from a Google Maps CameraPosition, held for the wrapper's life,
 * as an ICameraPosition.
 */
package dravidor.client.android.map.cameraposition;

import com.google.android.gms.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.GLatLng;

public class GCameraPosition implements ICameraPosition {

    private CameraPosition cameraPosition;

    public GCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public float getZoom() {
        return cameraPosition.zoom;
    }

    @Override
    public double getLat() {
        return cameraPosition.target.latitude;
    }

    @Override
    public double getLng() {
        return cameraPosition.target.longitude;
    }

    @Override
    public GLatLng getLatLng() {
        // A null target gives null here, while getLat and getLng read the target directly; each
        // call makes a new GLatLng.
        return cameraPosition.target == null ? null : new GLatLng(cameraPosition.target);
    }
}
