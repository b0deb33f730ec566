/*
 * Reads zoom and target straight from an AMap CameraPosition, held for the wrapper's life, as an
 * ICameraPosition.
 */
package dravidor.client.android.map.cameraposition;

import com.amap.api.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.ALatLng;

public class ACameraPosition implements ICameraPosition {

    private CameraPosition cameraPosition;

    public ACameraPosition(CameraPosition cameraPosition) {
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
    public ALatLng getLatLng() {
        // A null target gives null here, while getLat and getLng read the target directly; each
        // call makes a new ALatLng.
        return cameraPosition.target == null ? null : new ALatLng(cameraPosition.target);
    }
}
