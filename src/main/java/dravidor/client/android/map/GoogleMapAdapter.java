/*
 * Bridges the Google Maps SDK to IMapAdapter through the GMarker, GLatLng and related wrappers,
 * matching AmapAdapter so callers can switch providers behind the same interface. Arguments are
 * unwrapped and forwarded to the single GoogleMap in the field, and SDK results come back wrapped
 * in new objects. Listener setters install anonymous SDK listeners that wrap values on the way
 * back. Some events are adapted on the way. The single camera callback is reported both as a
 * change and as a finish, and snapshots are delivered without a status.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import callara.client.android.utils.CopyOfBitmapUtils;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.GCameraPosition;
import dravidor.client.android.map.circle.GCircle;
import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.marker.GMarker;
import dravidor.client.android.map.polyline.GPolyline;
import dravidor.client.android.map.projection.GProjection;

public class GoogleMapAdapter implements IMapAdapter<GMarker, GLatLng, GBitmapDescriptor, GProjection, GCircle, GCameraPosition, GPolyline> {
    /**
     * Set once in the constructor. Every call in this class goes through this map.
     */
    private GoogleMap googleMap;

    public GoogleMapAdapter(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        // Google's SDK throws SecurityException when this is enabled without a location permission
        // granted.
        googleMap.setMyLocationEnabled(enable);
    }

    @Override
    public void setMyLocationType(int type) {
        // nothing to do
    }

    @Override
    public void setMapType(int mapType) {
        // nothing to do
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        googleMap.getUiSettings().setMyLocationButtonEnabled(enable);
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        googleMap.getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        googleMap.getUiSettings().setCompassEnabled(enable);
    }

    @Override
    public void setAllGesturesEnabled(boolean gestures) {
        googleMap.getUiSettings().setAllGesturesEnabled(gestures);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        googleMap.getUiSettings().setMapToolbarEnabled(enabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        googleMap.getUiSettings().setScrollGesturesEnabled(enable);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        googleMap.getUiSettings().setTiltGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        googleMap.getUiSettings().setZoomGesturesEnabled(enable);
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        // Google's listener has only one method, so each call replaces the earlier listener. A
        // null argument installs a wrapper that forwards nothing.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(new GCameraPosition(cameraPosition));
                }
                // With no separate finish event, each change is also reported as a finish,
                // straight after the change and in a second GCameraPosition wrapper.
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChangeFinish(new GCameraPosition(cameraPosition));
                }
            }
        });
    }

    @Override
    public GLatLng fromScreenLocation(Point point) {
        // The point is in screen pixels relative to the map view, and the result holds only for
        // the camera as it is now.
        LatLng latLng = googleMap.getProjection().fromScreenLocation(point);
        return new GLatLng(latLng);
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (onMarkerClickListener != null) {
                    // A new GMarker reaches the listener, not the object addMarker returned. The
                    // boolean it returns goes back to the SDK, and true consumes the click.
                    return onMarkerClickListener.onMarkerClick(new GMarker(marker) {
                    });
                }
                // Returning false with no listener keeps the SDK's default click behaviour.
                return false;
            }
        });
    }

    @Override
    public void clear() {
        googleMap.clear();
    }

    @Override
    public GBitmapDescriptor fromView(View view, int width, int height) {
        // The view is first turned into a Bitmap by CopyOfBitmapUtils.makeViewBitmap at the given
        // width and height, and that Bitmap becomes the descriptor.
        Bitmap bitmap = CopyOfBitmapUtils.makeViewBitmap(view, width, height);
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public GBitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public GBitmapDescriptor fromResource(int resourceId) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromResource(resourceId));
    }

    @Override
    public GMarker addMarker(float anchorU, float anchorV, GBitmapDescriptor descriptor, GLatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The anchor works as in AmapAdapter: (0.5, 1.0) puts the bottom centre of the icon on the
        // position.
        markerOptions = markerOptions.anchor(anchorU, anchorV).icon(descriptor.getBitmapDescriptor()).position(latLng.getLatLng());
        Marker marker = googleMap.addMarker(markerOptions);
        return new GMarker(marker);
    }

    @Override
    public GCircle addCircle(GLatLng latLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        // The radius is in metres and strokeWidth is in screen pixels. Colours are ARGB ints, so a
        // fully transparent 0x00000000 counts as zero here.
        CircleOptions circleOptions = new CircleOptions().center(latLng.getLatLng()).radius(radius).strokeWidth(strokeWidth);
        // Any non-zero int is applied. Zero leaves the SDK's default stroke
        // color.
        if (strokeColor != 0) {
            circleOptions = circleOptions.strokeColor(strokeColor);
        }
        // The same rule applies here: only a non-zero int replaces the SDK's default fill.
        if (fillColor != 0) {
            circleOptions = circleOptions.fillColor(fillColor);
        }
        Circle circle = googleMap.addCircle(circleOptions);
        return new GCircle(circle);
    }

    @Override
    public GProjection getProjection() {
        return new GProjection(googleMap.getProjection());
    }

    @Override
    public GLatLng getLatLng(double latitude, double longitude) {
        // Google's LatLng clamps latitude to -90..90 and wraps longitude into -180..180. For
        // example, a longitude of 190 becomes -170.
        return new GLatLng(new LatLng(latitude, longitude));
    }

    @Override
    public void animateCamera(List<GLatLng> latLngs, int padding, final CancelableCallback cancleableCallback) {
        // The bounds grow to cover every point. An empty list gives Google's builder nothing to
        // include, and build() then throws IllegalStateException.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GLatLng latLng : latLngs) {
            builder.include(latLng.getLatLng());
        }
        // This overload of newLatLngBounds takes no size, so it needs the map view to be laid out
        // first. Calling it earlier makes the SDK throw. The padding is in pixels per side.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding), new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }
        }
        );
    }

    @Override
    public void animateCamera(GLatLng latLng, int duration, final CancelableCallback cancleableCallback) {
        // only the target changes; zoom, tilt and bearing stay as they are
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()), duration, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }
        });
    }

    @Override
    public void animateCamera(GLatLng latLng) {
        // Uses the SDK's default duration with no callback, and keeps the current zoom.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()));
    }

    @Override
    public void animateCameraAndzoomTo(GLatLng latLng, float zoom, int duration, final CancelableCallback cancleableCallback) {
        // Only the target and zoom are set, so the new position uses the builder's default tilt
        // and bearing rather than the current ones.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng.getLatLng()).zoom(zoom).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), duration, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }
        });
    }

    @Override
    public void animateCameraAndzoomTo(float zoom, final CancelableCallback cancleableCallback) {
        // zoomTo changes the zoom around the current centre. The callback reports the end of the
        // animation, or its interruption by another move.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }
        });
    }

    @Override
    public void animateCameraAndzoomTo(float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public GCameraPosition getCameraPosition() {
        return new GCameraPosition(googleMap.getCameraPosition());
    }

    @Override
    public void moveCamera(List<GLatLng> latLngs, int padding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GLatLng latLng : latLngs) {
            builder.include(latLng.getLatLng());
        }
        // Jumps without animating, under the same layout and empty-list rules as the animated
        // bounds move above.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener onMapLoadedListener) {
        // Replaces any earlier load callback, and a null argument makes the event a no-op.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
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
        // Google's snapshot callback gives only a Bitmap, so the listener's overload that takes a
        // status is never called from this adapter.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap);
                }
            }
        });
    }

    @Override
    public void setMapTextZIndex(int zIndex) {
    }

    @Override
    public GPolyline addPolyline(int strokeWidth, boolean betweenPoints, int strokeColor) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline starts with no points. Its width int is widened to the float the SDK
        // expects, and geodesic follows betweenPoints.
        Polyline polyline = googleMap.addPolyline(polylineOptions.width(strokeWidth).geodesic(betweenPoints).color(strokeColor));
        return new GPolyline(polyline);
    }
}
