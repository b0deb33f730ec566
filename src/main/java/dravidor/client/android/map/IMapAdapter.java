/*
 * Every method returns or takes the adapter's own type parameters. Points from getLatLng or
 * fromScreenLocation and icons from fromView, fromResource or fromBitmap therefore feed straight
 * into addMarker, addCircle and the camera calls of the same adapter. Settings and listener
 * setters return nothing and take shared callback types that are the same for every SDK.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;
import dravidor.client.android.map.projection.IProjection;

/**
 * One map, whichever SDK draws it. The type parameters are that SDK's wrapper types, so an
 * adapter only takes back the wrappers it handed out.
 */
public interface IMapAdapter<M extends IMarker, L extends ILatLng, B extends IBitmapDescriptor, P extends IProjection,
        C extends ICircle, CP extends ICameraPosition, PL extends IPolyline> {

    void setMyLocationEnabled(boolean enable);

    void setMyLocationType(int type);

    void setMapType(int mapType);

    void setMapToolbarEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enable);

    void setZoomControlsEnabled(boolean enable);

    void setCompassEnabled(boolean enable);

    void setAllGesturesEnabled(boolean gestures);

    void setScrollGesturesEnabled(boolean enable);

    void setTiltGesturesEnabled(boolean enable);

    void setZoomGesturesEnabled(boolean enable);

    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

    /**
     * Turns a view pixel into this SDK's point type; the IProjection from getProjection goes the
     * other way.
     */
    L fromScreenLocation(Point point);

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

    void clear();

    B fromView(View view, int width, int height);

    B fromResource(int resourceId);

    B fromBitmap(Bitmap bitmap);

    /**
     * Returns the M through which the marker is later moved, given a new icon or removed.
     */
    M addMarker(float anchorU, float anchorV, B descriptor, L latLng);

    /**
     * The returned circle's center, radius and fill can still be changed through ICircle.
     */
    C addCircle(L latLng, double radius, float strokeWidth, int strokeColor, int fillColor);

    /**
     * Takes only style; points are set afterwards through the returned polyline's setPoints.
     */
    PL addPolyline(int strokeWidth, boolean betweenPoints, int strokeColor);

    P getProjection();

    L getLatLng(double latitude, double longitude);

    void animateCamera(L latLng, int duration, CancelableCallback cancleableCallback);

    void animateCamera(L latLng);

    void animateCamera(List<L> latLngs, int padding, CancelableCallback cancelableCallback);

    /**
     * Three zoom forms: with a target, duration and callback; with a callback only; or with
     * neither.
     */
    void animateCameraAndzoomTo(L latLng, float zoom, int duration, CancelableCallback cancleableCallback);

    void animateCameraAndzoomTo(float zoom, CancelableCallback cancleableCallback);

    void animateCameraAndzoomTo(float zoom);

    CP getCameraPosition();

    void moveCamera(List<L> latLngs, int padding);

    void setOnMapLoadedListener(OnMapLoadedListener onMapLoadedListener);

    /**
     * The picture arrives later through the listener rather than as a return value.
     */
    void getMapScreenShot(OnMapScreenShotListener onMapScreenShotListener);

    void setMapTextZIndex(int zIndex);
}
