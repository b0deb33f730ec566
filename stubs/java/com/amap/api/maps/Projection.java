// Stand-in for the AMap SDK (not served by any registry): Web Mercator projection of the current
// camera onto the map view (256-pixel world at zoom 0, the target at the view's centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = worldSize(mCamera.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(mCamera.target.longitude)) * scale + mWidth / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(mCamera.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(mCamera.zoom);
        double mx = mercatorX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / scale;
        double my = mercatorY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / scale;
        return new LatLng(latitudeOf(my), mx * 360.0 - 180.0);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
