/*
 * Forwards each ICircle call to an AMap Circle kept in a public field, with ALatLng as its point
 * type.
 */
package dravidor.client.android.map.circle;

import com.amap.api.maps.model.Circle;

import dravidor.client.android.map.latlng.ALatLng;

public class ACircle implements ICircle<ALatLng> {

    public Circle circle;

    public ACircle(Circle circle) {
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
    public void setCenter(ALatLng center) {
        // Unwraps the ALatLng to the SDK's own LatLng before handing it on.
        circle.setCenter(center.getLatLng());
    }
}
