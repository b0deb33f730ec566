/*
 * Bridges the AMap SDK to the IMapAdapter interface, so callers use wrapper types such as AMarker,
 * ALatLng and ABitmapDescriptor instead of SDK classes. Each call unwraps its arguments through
 * getters like getLatLng, forwards to the single AMap held in the field, and wraps any SDK result
 * in a new wrapper object. Callbacks travel the other way: each listener setter registers an
 * anonymous SDK listener that converts SDK values into wrappers before calling the caller's
 * listener. Camera methods build a CameraUpdate from a target, a zoom or a bounding box of points,
 * then pass it to animateCamera or moveCamera.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ACameraPosition;
import dravidor.client.android.map.circle.ACircle;
import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.marker.AMarker;
import dravidor.client.android.map.polyline.APolyline;
import dravidor.client.android.map.projection.AProjection;

public class AmapAdapter implements IMapAdapter<AMarker, ALatLng, ABitmapDescriptor, AProjection, ACircle, ACameraPosition, APolyline> {
    /**
     * Every method delegates to this one SDK map. It is set once in the constructor and is not
     * reassigned anywhere in this class.
     */
    private AMap amap;

    public AmapAdapter(AMap amap) {
        this.amap = amap;
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        amap.setMyLocationEnabled(enable);
    }

    @Override
    public void setMyLocationType(int type) {
        amap.setMyLocationType(type);
    }

    @Override
    public void setMapType(int mapType) {
        amap.setMapType(mapType);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        amap.getUiSettings().setMyLocationButtonEnabled(enable);
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        amap.getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        amap.getUiSettings().setCompassEnabled(enable);
    }

    @Override
    public void setAllGesturesEnabled(boolean gestures) {
        amap.getUiSettings().setAllGesturesEnabled(gestures);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        amap.getUiSettings().setScrollGesturesEnabled(enable);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        amap.getUiSettings().setTiltGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        amap.getUiSettings().setZoomGesturesEnabled(enable);
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        // The SDK keeps one camera listener, so each call replaces the previous one. Passing null
        // still installs this wrapper, and the null checks below then drop its events, so the
        // earlier listener is removed rather than kept.
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (onCameraChangeListener != null) {
                    // A fresh ACameraPosition wraps the position for each event. onCameraChange
                    // fires while the camera moves, and onCameraChangeFinish fires once it stops.
                    onCameraChangeListener.onCameraChange(new ACameraPosition(cameraPosition));
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChangeFinish(new ACameraPosition(cameraPosition));
                }
            }
        });
    }

    @Override
    public ALatLng fromScreenLocation(Point point) {
        // The point is in screen pixels relative to the map view. The projection reflects the
        // camera at the moment of the call, so the result no longer matches the screen once the
        // camera moves.
        LatLng latLng = amap.getProjection().fromScreenLocation(point);
        return new ALatLng(latLng);
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (onMarkerClickListener != null) {
                    // The listener gets a new AMarker, not the object addMarker returned, so
                    // comparing the two with == is false. The listener's boolean goes straight
                    // back to the SDK, and true marks the click as handled.
                    return onMarkerClickListener.onMarkerClick(new AMarker(marker) {
                    });
                }
                // With no listener, returning false leaves the SDK's default marker-click handling
                // in place.
                return false;
            }
        });
    }

    @Override
    public void clear() {
        amap.clear();
    }

    @Override
    public ABitmapDescriptor fromView(View view, int width, int height) {
        // The AMap factory builds the icon directly from the view, so no intermediate Bitmap is
        // made here.
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromView(view));
    }

    @Override
    public ABitmapDescriptor fromResource(int resourceId) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromResource(resourceId));
    }

    @Override
    public ABitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public AMarker addMarker(float anchorU, float anchorV, ABitmapDescriptor descriptor, ALatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchors are fractions of the icon's size. For example, anchor (0.5, 1.0) puts the bottom
        // centre of the icon on the position, and (0, 0) puts its top-left corner there.
        markerOptions = markerOptions.anchor(anchorU, anchorV).icon(descriptor.getBitmapDescriptor()).position(latLng.getLatLng());
        Marker marker = amap.addMarker(markerOptions);
        return new AMarker(marker);
    }

    @Override
    public ACircle addCircle(ALatLng latLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        // The radius is in metres around the centre, and strokeWidth is in screen pixels. Colours
        // are ARGB ints, so the fully transparent value 0x00000000 equals zero and falls under the
        // default rule below.
        CircleOptions circleOptions = new CircleOptions().center(latLng.getLatLng()).radius(radius).strokeWidth(strokeWidth);
        // Only a nonzero int is applied. Zero leaves the SDK's default stroke
        // color.
        if (strokeColor != 0) {
            circleOptions.strokeColor(strokeColor);
        }
        // The same rule applies here: only a nonzero int replaces the SDK's default fill.
        if (fillColor != 0) {
            circleOptions.fillColor(fillColor);
        }
        Circle circle = amap.addCircle(circleOptions);
        return new ACircle(circle);
    }

    @Override
    public APolyline addPolyline(int strokeWidth, boolean betweenPoints, int strokeColor) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline is added with no points. When betweenPoints is true, geodesic makes
        // segments follow great-circle paths instead of straight lines on the flat map.
        Polyline polyline = amap.addPolyline(polylineOptions.width(strokeWidth).geodesic(betweenPoints).color(strokeColor));
        return new APolyline(polyline);
    }

    @Override
    public AProjection getProjection() {
        // Each call wraps the projection for the camera as it is now, so hold the result only
        // while the camera stays still.
        return new AProjection(amap.getProjection());
    }

    @Override
    public ALatLng getLatLng(double latitude, double longitude) {
        return new ALatLng(new LatLng(latitude, longitude));
    }

    @Override
    public void animateCamera(ALatLng latLng, int duration, final CancelableCallback cancleableCallback) {
        // changeLatLng moves only the camera's centre.
        CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng.getLatLng());
        // onFinish runs when the animation reaches its target. onCancel runs if another camera
        // move or a user gesture interrupts it. A null callback is allowed, and the animation
        // still runs.
        amap.animateCamera(update, duration, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    @Override
    public void animateCamera(ALatLng latLng) {
        CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng.getLatLng());
        // No duration or callback is given, so the SDK's default animation length is used and
        // nothing is notified.
        amap.animateCamera(update);
    }

    @Override
    public void animateCameraAndzoomTo(ALatLng latLng, float zoom, int duration, final CancelableCallback cancleableCallback) {
        // Tilt and bearing are not set on the builder, so the built position carries the builder's
        // defaults instead of the camera's current tilt and bearing.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng.getLatLng())
                .zoom(zoom)
                .build();
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        amap.animateCamera(update, duration, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    @Override
    public void animateCameraAndzoomTo(float zoom, final CancelableCallback cancleableCallback) {
        // zoomTo keeps the current centre and changes only the zoom level. For example, zoom 15
        // from zoom 10 zooms in five levels about the same point.
        CameraUpdate update = CameraUpdateFactory.zoomTo(zoom);
        amap.animateCamera(update, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    @Override
    public void animateCameraAndzoomTo(float zoom) {
        CameraUpdate update = CameraUpdateFactory.zoomTo(zoom);
        amap.animateCamera(update);
    }

    @Override
    public ACameraPosition getCameraPosition() {
        // The wrapper holds the position at the time of the call and does not follow later camera
        // moves.
        return new ACameraPosition(amap.getCameraPosition());
    }

    @Override
    public void moveCamera(List<ALatLng> latLngs, int padding) {
        // The bounds grow to cover every point. For example, points (10, 20) and (12, 18) give a
        // southwest corner of (10, 18) and a northeast corner of (12, 20).
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ALatLng latLng : latLngs) {
            builder.include(latLng.getLatLng());
        }
        // The padding is in pixels on each side of the view, and moveCamera jumps there without
        // animating.
        amap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    @Override
    public void animateCamera(List<ALatLng> latLngs, int padding, final CancelableCallback cancelableCallback) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ALatLng latLng : latLngs) {
            builder.include(latLng.getLatLng());
        }
        // The bounds are built the same way as in moveCamera, but the camera animates to them and
        // reports through the wrapped callback.
        amap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancelableCallback != null) {
                    cancelableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancelableCallback != null) {
                    cancelableCallback.onCancel();
                }
            }
        });
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener onMapLoadedListener) {
        // As with the camera listener, a new call replaces the earlier one, and a null argument
        // drops the event.
        amap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    @Override
    public void getMapScreenShot(final OnMapScreenShotListener onMapScreenShotListener) {
        // The SDK may call either overload. The status int is passed through unchanged, and both
        // forms share the same null check.
        amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap);
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap, status);
                }
            }
        });
    }

    @Override
    public void setMapTextZIndex(int zIndex) {
        amap.setMapTextZIndex(zIndex);
    }
}
