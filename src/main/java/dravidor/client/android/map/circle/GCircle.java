/*
 * Implements ICircle over a Google Maps Circle, passing removal, radius, fill colour and centre
 * straight through. The centre is unwrapped from GLatLng to the Google LatLng it carries.
 */
package dravidor.client.android.map.circle;

import com.google.android.gms.maps.model.Circle;

import dravidor.client.android.map.latlng.GLatLng;

public class GCircle  implements ICircle<GLatLng> {

    public Circle circle;
    public GCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void remove() {
        circle.remove();
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);
    }

    @Override
    public void setFillColor(int fillColor) {
        circle.setFillColor(fillColor);
    }

    @Override
    public void setCenter(GLatLng center) {
        circle.setCenter(center.getLatLng());
    }
}
