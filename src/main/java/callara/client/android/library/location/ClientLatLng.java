package callara.client.android.library.location;

import com.amap.api.maps.model.LatLng;

/**
 * A raw position fix in degrees, without any place lookup.
 */
public class ClientLatLng {

    public double latitude;
    public double longitude;

    public ClientLatLng() {
    }

    public ClientLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Latitude as the server expects it: degrees × 1,000,000.
     */
    public long getLongLat() {
        return (long) (latitude * 1E06);
    }

    /**
     * Longitude as the server expects it: degrees × 1,000,000.
     */
    public long getLongLng() {
        return (long) (longitude * 1E06);
    }

    /**
     * The same position as a map LatLng.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
