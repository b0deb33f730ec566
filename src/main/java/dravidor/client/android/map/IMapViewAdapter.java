package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

/**
 * Owns one SDK map view (T is the SDK's map type) and hands out its IMapAdapter; the host
 * forwards its lifecycle here.
 */
public interface IMapViewAdapter<T> {

    View getMapView();

    void getMapAdapter(OnMapReadyCallback callback);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);
}
