/*
 * Holds one serializable point of a walk track: latitude, longitude and time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A point of a walk track.
 */
public class TrackLocationBean implements Serializable {

    public double lat;
    public double lng;
    public long time;

    /**
     * The empty constructor leaves latitude, longitude and time at zero.
     */
    public TrackLocationBean() {
    }

    public TrackLocationBean(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }
}
