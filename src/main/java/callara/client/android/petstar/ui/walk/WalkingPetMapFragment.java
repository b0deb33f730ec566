/*
 * Displays the current walk's track on a map and animates a pulsing marker at its latest point.
 * The Map wrapper is built when the view is created, but drawing waits for the adapter passed to
 * the map-ready callback. That callback configures the map, loads the start and end icons and
 * redraws the walk from the activity's cached WalkBean. updataView puts a start marker on the
 * first track point, one reused polyline through every point, and an end marker with pulsing
 * circles on the last point. LocationAddCircleRunnable steps the pulses on AsyncExecutor, the
 * steps are applied on the UI thread, and zoom changes rescale them through the shared
 * CIRCLE_RADIUS.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;

public class WalkingPetMapFragment extends PetstarFragment {

    private Map mMap;
    private IMapAdapter mMapAdapter;

    private View mGotoAmusementView;

    public IMarker mMarkerEnd;

    /**
     * Icons for the start and end markers; they are null until the map-ready callback loads them,
     * and onSafeRelease recycles them.
     */
    public IBitmapDescriptor mBitmapDescriptorStart;
    public IBitmapDescriptor mBitmapDescriptorEnd;
    private IMarker mMarkerStart;
    private IPolyline mPolyline;
    private int mScreenWidth;
    /**
     * Radius added per pulse step, multiplied by the step index when a circle is redrawn. It
     * starts at 1, the locate-me button resets it to 1, and setCircleRadius replaces it after a
     * zoom change.
     */
    private float CIRCLE_RADIUS = 1;
    /**
     * Pulse drivers for the first and second circle at the track end; each is replaced when a new
     * circle starts, and removeCircle or removeCircle2 stops it.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;

    public WalkingPetMapFragment() {

    }

    public static WalkingPetMapFragment newInstance() {
        WalkingPetMapFragment fragment = new WalkingPetMapFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walking_map, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initMapView(view, savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());

        WalkBean walkBean = ((WalkingPetActivity) getActivity()).getWalkPetCacheBean();
        // mMapAdapter is only assigned in the map-ready callback. Until then this call returns
        // without drawing anything, and the ready callback draws the walk.
        updataView(walkBean);

        view.findViewById(R.id.location_me).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Resets the pulse scale before recentring; the zoom animation that follows can
                // trigger setCircleRadius again once it finishes.
                CIRCLE_RADIUS = 1;
                initUserLocationMarket(true);
            }
        });

        mGotoAmusementView = view.findViewById(R.id.entertain_mode);
        // The amusement entry is shown at once only when the cached walk already has images;
        // otherwise it keeps its layout visibility until showGotoAmusementView is called.
        if (walkBean != null && !walkBean.getImageUrls().isEmpty()) {
            mGotoAmusementView.setVisibility(View.VISIBLE);
        }
        mGotoAmusementView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkingPetActivity)getActivity()).switchToWalkingAmusementFragment();
            }
        });
    }

    /**
     * Reveals the amusement entry with the activity's translation animation; it uses
     * mGotoAmusementView, so it must run only after onSafeViewCreated.
     */
    public void showGotoAmusementView() {
        mGotoAmusementView.setVisibility(View.VISIBLE);
        mGotoAmusementView.startAnimation(((WalkingPetActivity)getActivity()).createTranslationAnimation(1.0f, 0.0f,0.0f,0.0f));
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // Starts the camera at the last stored location, or at latitude 0, longitude 0 when none
        // is known.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double latitude = clientLatLng == null ? 0 : clientLatLng.latitude;
        double long1 = clientLatLng == null ? 0 : clientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), latitude, long1));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // Passes the saved state to the map view, which also receives the later lifecycle calls at
        // the end of this class.
        mMap.onCreate(savedInstanceState);

        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                // From here on the drawing methods can work, since each returns early while
                // mMapAdapter is null.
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

                mBitmapDescriptorStart = mMapAdapter.fromResource(R.drawable.walking_pet_start);
                mBitmapDescriptorEnd = mMapAdapter.fromResource(R.drawable.walking_pet_end);

                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Zoom recorded when the last camera move finished; it is 0 until the first
                    // move ends, so that first move only records the zoom.
                    public float mLastZoom;
                    @Override
                    public void onCameraChange(ICameraPosition iCameraPosition) {
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition iCameraPosition) {
                        if (iCameraPosition != null) {
                            LogUtils.i("onCameraChangeFinish", "" + iCameraPosition.getZoom());
                            // Example: a zoom from 15 to 17 gives a difference of 2, which is
                            // above 0.3, so the radius is rescaled; a zoom from 15 to 15.2 keeps
                            // the old radius.
                            float value = Math.abs(mLastZoom - iCameraPosition.getZoom());
                            // Recompute the pulse circle radius only when the zoom changed noticeably
                            if (mLastZoom > 0 && value > 0.3) {
                                setCircleRadius();
                            }
                            mLastZoom = iCameraPosition.getZoom();
                        }
                    }
                });


                // Drawing is posted to the UI thread; the activity check skips the walk redraw if
                // the fragment has already been detached.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initUserLocationMarket(false);
                        if (getActivity() != null) {
                            updataView(((WalkingPetActivity) getActivity()).getWalkPetCacheBean());
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the camera to the last stored location at zoom 17. When flag is true, as from the
     * locate-me button, that location is also added to the walk through WalkPetManager. Nothing
     * happens without a stored location or before the map is ready.
     */
    private void initUserLocationMarket(boolean flag) {
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null && mMapAdapter != null) {

            ILatLng iLatLng = mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude);
            mMapAdapter.animateCameraAndzoomTo(iLatLng, 17, 300, null);

            if (flag) {
                WalkPetManager.getInstance().addNewLocation(getLoginAccount(), clientLatLng);
            }

        }
    }

    /**
     * Creates the start marker once, centred on its icon, and afterwards only moves it.
     */
    private void addStartMarket(ILatLng iLatLng) {
        if (mMapAdapter == null) return;
        if (mMarkerStart == null) {
            mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorStart, iLatLng);
        } else {
            mMarkerStart.setPosition(iLatLng);
        }
    }
    /**
     * Restarts the pulse at the new end point. Both running circles are stopped first so no old
     * pulse keeps growing at a previous position. Then the end marker is created or moved.
     */
    private void updateEndMarket(ILatLng iLatLng) {

        if (mMapAdapter == null) return;

        removeCircle();
        removeCircle2();
        addCircle(iLatLng);

        if (mMarkerEnd == null) {
            mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorEnd, iLatLng);
        } else {
            mMarkerEnd.setPosition(iLatLng);
        }
    }

    private void removeCircle() {
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }
    private void removeCircle2() {
        if (mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    /**
     * Sets the per-step pulse radius from the map distance across the top edge of the screen,
     * divided by 384 (6 * 2 * 32). Example: a width of 768 gives 2 per step, so at step 32 a
     * circle's radius is 64. That is one twelfth of the width, a diameter of one sixth.
     */
    private void setCircleRadius() {
        if (mMapAdapter == null) return;
        ILatLng latLng1 = mMapAdapter.fromScreenLocation(new Point(0,0));
        ILatLng latLng2 = mMapAdapter.fromScreenLocation(new Point(mScreenWidth,0));
        CIRCLE_RADIUS = MapUtils.calculateLineDistance(latLng1.getLat(), latLng1.getLng()
                , latLng2.getLat(), latLng2.getLng());
        CIRCLE_RADIUS = CIRCLE_RADIUS / 6 / 2 / 32;
    }

    /**
     * Starts the first pulsing circle at latLng with radius 0 and a fully transparent fill. The
     * runnable runs off the UI thread, and each of its onNext steps is applied back on the UI
     * thread.
     */
    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter == null) return;
        ICircle circle = mMapAdapter.addCircle(latLng, 0, 0,
                0, Color.argb(0, 0, 74, 255));

        mAddCircleRunnable = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int i, final boolean addCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Step i fades the fill as the circle grows: alpha is (32 - i) * 3 / 2, so
                        // i = 10 gives 33 and i = 32 gives 0. Step 0 keeps the transparent fill
                        // set at creation.
                        if (i > 0) {
                            circle.setFillColor(Color.argb((32-i)*3/2, 0, 74, 255));
                        }
                        circle.setCenter(latLng);
                        circle.setRadius(i * CIRCLE_RADIUS);

                        // When the runnable sets this flag, a second circle is launched at the
                        // same point and replaces any previous one, so two pulses overlap.
                        if (addCircle2) {
                            removeCircle2();
                            addCircle2(latLng);
                        }
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable);
    }
    /**
     * Same pulse as addCircle but for the second circle; its addCircle2 flag is ignored, so it
     * never starts a further circle.
     */
    private void addCircle2(final ILatLng latLng) {
        if (mMapAdapter == null) return;
        ICircle circle = mMapAdapter.addCircle(latLng, 0, 0,
                0, Color.argb(0, 0, 74, 255));

        mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int i, final boolean addCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i > 0) {
                            circle.setFillColor(Color.argb((32-i)*3/2, 0, 74, 255));
                        }
                        circle.setCenter(latLng);
                        circle.setRadius(i * CIRCLE_RADIUS);
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
    }

    /**
     * Redraws the whole track from walkBean. It does nothing until the map is ready or when
     * walkBean is null, and a null or empty track list leaves the map unchanged.
     */
    public void updataView(WalkBean walkBean) {
        if (mMapAdapter == null || walkBean == null) return;
        List<TrackLocationBean> positions = walkBean.getTrackLocationList();
        if (positions != null && !positions.isEmpty()) {

            addStartMarket(mMapAdapter.getLatLng(positions.get(0).lat, positions.get(0).lng));

            if (mPolyline == null) {
                // The polyline is created once and reused; setPoints below replaces its whole
                // point list on each call.
                mPolyline = mMapAdapter.addPolyline(8, true, Color.argb(255, 87, 136, 254));
            }

            List<ILatLng> points = new ArrayList<ILatLng>();
            for (TrackLocationBean b : positions) {
                points.add(mMapAdapter.getLatLng(b.lat, b.lng));
            }
            mPolyline.setPoints(points);

            if (positions.size() > 1) {
                TrackLocationBean positionEnd = positions.get(positions.size()-1);
                ILatLng endLatLng = mMapAdapter.getLatLng(positionEnd.lat, positionEnd.lng);
                updateEndMarket(endLatLng);
            } else if (positions.size() == 1) {
                removeCircle();
                removeCircle2();

                TrackLocationBean positionEnd = positions.get(0);
                ILatLng endLatLng = mMapAdapter.getLatLng(positionEnd.lat, positionEnd.lng);
                addCircle(endLatLng);
            }

        }
    }

    /**
     * Recycles the marker icons and calls removeCircle on both pulse runnables.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mBitmapDescriptorEnd != null) {
            mBitmapDescriptorEnd.recycle();
        }
        if (mBitmapDescriptorStart != null) {
            mBitmapDescriptorStart.recycle();
        }
        removeCircle();
        removeCircle2();
    }

    /**
     * The map view gets resume, pause, save-state and destroy calls from this fragment's matching
     * lifecycle methods.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

}
