// Stand-in for the AMap SDK (not served by any registry): a map kept as state (camera, markers,
// circles, lines) for its MapView. Camera changes apply at once; listeners and callbacks hear of
// them on the main thread afterwards, as from a real map.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10f);
    private OnCameraChangeListener mOnCameraChangeListener;
    OnMarkerClickListener mOnMarkerClickListener;
    private boolean mMyLocationEnabled;
    private int mMyLocationType;
    private int mMapType = 1;
    private int mMapTextZIndex;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMapTextZIndex(int zIndex) {
        mMapTextZIndex = zIndex;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(mCircles, options);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * The duration is not played out: the camera is at its end at once.
     */
    public void animateCamera(CameraUpdate update, long duration, final CancelableCallback callback) {
        mCamera = apply(update);
        final CameraPosition position = mCamera;
        final OnCameraChangeListener listener = mOnCameraChangeListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.mBounds != null) {
            return fit(update.mBounds, update.mPadding);
        }
        LatLng target = update.mTarget != null ? update.mTarget : mCamera.target;
        float zoom = update.mZoom != null ? clampZoom(update.mZoom) : mCamera.zoom;
        return new CameraPosition(target, zoom);
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        int width = mMapView.getWidth() - 2 * padding;
        int height = mMapView.getHeight() - 2 * padding;
        float zoom = mCamera.zoom;
        if (width > 0 && height > 0) {
            double zoomX = east > west ? log2(width / (256.0 * (east - west))) : MAX_ZOOM;
            double zoomY = south > north ? log2(height / (256.0 * (south - north))) : MAX_ZOOM;
            zoom = clampZoom((float) Math.min(zoomX, zoomY));
        }
        return new CameraPosition(center, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * The stand-in has no tiles to load, so the map counts as loaded right after this call.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    /**
     * Draws the map view into a bitmap; null when the view has no size yet.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (mMapView.getWidth() > 0 && mMapView.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(mMapView.getWidth(), mMapView.getHeight(), Bitmap.Config.ARGB_8888);
                    mMapView.draw(new Canvas(bitmap));
                }
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    /**
     * The topmost marker whose position lies within the given distance of the tapped pixel.
     */
    Marker findMarker(Point tap, int slop) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(point.x - tap.x) <= slop && Math.abs(point.y - tap.y) <= slop) {
                return marker;
            }
        }
        return null;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
