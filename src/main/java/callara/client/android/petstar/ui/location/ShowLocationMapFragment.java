/*
 * Displays one fixed location on a map with an address marker, and tracks the user's own position
 * with a second marker. When the map is ready, the callback configures it, adds the address
 * marker, zooms the camera to that point and then requests the client location. Location callbacks
 * move the user's marker. mMapAdapter stays null until that callback runs, so the recenter button
 * and marker refresh check it first. Map lifecycle calls are forwarded from the fragment
 * callbacks.
 */
package callara.client.android.petstar.ui.location;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.uilibrary.publicview.LocationMarkerView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.marker.IMarker;

public class ShowLocationMapFragment extends PetstarFragment {
    /**
     * Null until the map-ready callback assigns it.
     */
    public IMapAdapter mMapAdapter;
    private LocationBean mLocationBean;
    private View mFragmentView;
    private Map mMap;
    private ImageView mRequestLocaltion;

    /**
     * Marker for the user's own position: created on the first fix, then moved on later fixes.
     */
    private IMarker mLocationMarker;
    /**
     * Rendered from a LocationMarkerView for the address marker and recycled on release.
     */
    private Bitmap mLocationMarkerBitmap;

    /**
     * Set by the recenter button and cleared by the next finished camera move, which uses it to
     * pick the button icon.
     */
    private boolean moveToLocationing;

    public static ShowLocationMapFragment newInstance(){
        return new ShowLocationMapFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_show_location, container, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mLocationBean = (LocationBean)bundle.getSerializable("location");
        }
        // Without a bean, the host activity finishes and no view or map setup runs, so later code
        // can rely on mLocationBean being set.
        if(mLocationBean == null){
            getActivity().finish();
            return;
        }
        initTitleBar();
        initView();
        initMapView(view,savedInstanceState);
    }

    private void initView() {
        mRequestLocaltion = (ImageView) mFragmentView.findViewById(R.id.request_location);
        mRequestLocaltion.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Recentres on the last cached position with the same zoom 14 and duration 300 as
                // the initial move. Nothing happens if there is no cached position or the map is
                // not ready.
                ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if(latLng != null && mMapAdapter != null){
                    moveToLocationing = true;
                    mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(latLng.latitude,latLng.longitude),14.0f,300,null);
                }
            }
        });
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // Falls back to 0,0 when no last position is known. This only seeds the map's start
        // position; the ready callback then animates to the bean.
        double locationLat = 0;
        double locationLng = 0;
        if(latLng != null){
            locationLat=latLng.latitude;
            locationLng=latLng.longitude;
        }
        mMap = new Map(MapUtils.getMapAdapter(getContext(),locationLat,locationLng));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // The map view is attached before onCreate. The state saved in onSaveInstanceState is
        // passed back here.
        mMap.onCreate(savedInstanceState);

        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);
                mMapAdapter.setAllGesturesEnabled(true);
                mMapAdapter.setMapToolbarEnabled(false);
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);
                mMapAdapter.setOnCameraChangeListener(mOnCameraChangeListener);
                LocationMarkerView markerView = new LocationMarkerView(getContext());
                markerView.setAddress(mLocationBean.address);
                mLocationMarkerBitmap = markerView.getBitmap();
                // An anchor of 0.5, 0.5 centres the address bitmap on the bean's coordinates.
                mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromBitmap(mLocationMarkerBitmap), mMapAdapter.getLatLng(mLocationBean.lat, mLocationBean.lng));
                mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mLocationBean.lat, mLocationBean.lng), 14.0f, 300, null);
                // The location request is made only after the adapter exists, so the resulting
                // fixes can place a marker.
                getLocationModule().getClientLocation(false,false,true);
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLatLng latLng, boolean fromCache) {
        // Called for both cached and fresh fixes; each one creates or moves the user's marker.
        refreshLocationMarker(latLng);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Missing location access gets a dialog; any other error gets a toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Does nothing until the map is ready. Otherwise it adds the marker once, then only updates
     * its position.
     */
    private void refreshLocationMarker(ClientLatLng latLng){
        if (mMapAdapter == null) {
            return;
        }
        if (mLocationMarker == null) {
            mLocationMarker = mMapAdapter.addMarker(0.5f, 0.5f,mMapAdapter.fromResource(R.drawable.location_marker),mMapAdapter.getLatLng(latLng.latitude,latLng.longitude));
        }else{
            mLocationMarker.setPosition(mMapAdapter.getLatLng(latLng.latitude,latLng.longitude));
        }
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_281));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Navigation needs the last known ClientLocation as the start point; without one,
                // a toast is shown instead.
                ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
                if(location != null){
                    NavigationUtils.navigation(getActivity(),location,mLocationBean);
                }else{
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
                }
            }
        });
    }

    /**
     * When a camera move ends, the icon shows the "requested" image only if that move came from
     * the recenter button. Example: tap the button, the flag is set, the animation ends and the
     * requested icon shows while the flag clears. A later drag ends with the flag false, so the
     * request icon returns. The initial zoom also ends with the flag false.
     */
    private OnCameraChangeListener mOnCameraChangeListener = new OnCameraChangeListener() {
        @Override
        public void onCameraChangeFinish(ICameraPosition cameraPosition) {
            if (cameraPosition == null) return;
            if (moveToLocationing) {
                moveToLocationing = false;
                mRequestLocaltion.setImageResource(R.drawable.location_gps_requested);
            } else {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
            }
        }

        @Override
        public void onCameraChange(ICameraPosition cameraPosition) {

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMap != null){
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if(mMap != null){
            mMap.onResume();
        }
        if(mMapAdapter != null){
            // Each resume recentres on the bean without changing zoom. This is skipped until the
            // map-ready callback has run.
            mMapAdapter.animateCamera(mMapAdapter.getLatLng(mLocationBean.lat,mLocationBean.lng));
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if(mMap != null){
            mMap.onPause();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if(mMap != null){
            mMap.onDestroy();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The isRecycled check ensures the bitmap is recycled at most once.
        if(mLocationMarkerBitmap != null && !mLocationMarkerBitmap.isRecycled()){
            mLocationMarkerBitmap.recycle();
        }
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mMap != null){
            mMap.onLowMemory();
        }
    }
}
