/*
 * Wraps a Google Play services MapView so the rest of the map code can use it through
 * IMapViewAdapter. Lifecycle calls are passed to the view unchanged. The map object is fetched
 * asynchronously and wrapped in a GoogleMapAdapter, which is kept and handed back on later
 * requests. The host must forward onCreate and the other lifecycle events, or the view will not
 * load or draw.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public final class GoogleMapViewAdapter implements IMapViewAdapter<GoogleMap> {

    private MapView mapView;
    /**
     * Stays null until the first getMapAsync callback fires; after that every request is answered
     * with this same instance, without waiting.
     */
    private GoogleMapAdapter googleMapAdapter;
    public GoogleMapViewAdapter(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final View getMapView() {
        return mapView;
    }

    @Override
    public void getMapAdapter(final OnMapReadyCallback callback) {
        // A null callback is ignored entirely, so no map load is started.
        if (callback != null) {
            if (googleMapAdapter != null) {
                callback.ready(googleMapAdapter);
                return;
            }
            // Until the map is ready, each call registers its own listener, and each listener
            // builds an adapter and stores it in the field before notifying its caller.
            mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMapAdapter = new GoogleMapAdapter(googleMap);
                    callback.ready(googleMapAdapter);
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
    }

    @Override
    public final void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}
