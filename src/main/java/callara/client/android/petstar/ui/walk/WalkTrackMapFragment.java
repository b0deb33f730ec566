/*
 * Draws a walk's track on a map and, when launched to finish the walk, captures the map as an
 * image and passes its saved path to the host WalkTrackActivity's stopWalk. The Map wrapper is
 * centred on the last known location, attached to the layout and driven through the fragment's
 * lifecycle callbacks. Once its adapter is ready and the map has loaded, the launch flag picks the
 * path. With the flag set, setPolyline fits the camera to the track, draws markers and the line,
 * then calls getMapScreenShot, while requestAddress fills the WalkBean's address. Without the
 * flag, the activity is asked for walk info instead.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;

public class WalkTrackMapFragment extends PetstarFragment {

    private Map mMap;

    /**
     * Read from the is_to_finish argument set by newInstance; when true, loading the map leads on
     * to a screenshot and stopWalk.
     */
    private boolean mIsLaunchToFinish;
    private IMapAdapter mMapAdapter;
    private View mEntertainMode;
    /**
     * The line and both markers are created on the first finished camera animation and reused on
     * later setPolyline calls, so redrawing does not add duplicates.
     */
    private IPolyline mPolyline;
    private IMarker mMarkerStart;
    private IMarker mMarkerEnd;

    public static WalkTrackMapFragment newInstance(boolean isLaunchToFinish) {
        WalkTrackMapFragment fragment = new WalkTrackMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_to_finish", isLaunchToFinish);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walk_track_map, container, false);
        return view;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mIsLaunchToFinish = getArguments().getBoolean("is_to_finish");
        initMapView(view, savedInstanceState);
        mEntertainMode = view.findViewById(R.id.entertain_mode);
        mEntertainMode.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkTrackActivity) getActivity()).switchToWalkingAmusementFragment();
            }
        });

    }

    private void initMapView(View contentView, Bundle savedInstanceState) {
        // With no last known location the map starts at latitude 0, longitude 0.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double lat = 0;
        double lng = 0;
        if(clientLatLng!=null) {
            lat = clientLatLng.latitude;
            lng = clientLatLng.longitude;
        }
        mMap = new Map(MapUtils.getMapAdapter(getContext(), lat, lng));
        FrameLayout mapLayout = (FrameLayout) contentView.findViewById(R.id.mapview);
        mapLayout.addView(mMap.getMapView());
        // onCreate gets the saved state before the resume, pause, save and destroy forwarding
        // below reaches the map.
        mMap.onCreate(savedInstanceState);

        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                // mMapAdapter stays null until this callback, which is why setPolyline and
                // getMapScreenShot return early without it.
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);

                //地图控件
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);


                //手势控制
                mMapAdapter.setAllGesturesEnabled(true);
                mMapAdapter.setMapToolbarEnabled(false);
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);

                mMapAdapter.setOnMapLoadedListener(new OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        // Only the finishing launch draws, geocodes and shoots here; otherwise the
                        // activity fetches walk info.
                        if(mIsLaunchToFinish) {
                            setPolyline();
                            requestAddress();
                        } else {
                            ((WalkTrackActivity) getActivity()).getWalkInfo(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reverse-geocodes the walk's stored point and writes the result into the same WalkBean that
     * stopWalk later works with; nothing happens without a bean.
     */
    private void requestAddress() {
        final WalkBean walkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
        if(walkBean == null) {
            return;
        }
        double lat = walkBean.getLatLogPoint().getLatitude();
        double lng = walkBean.getLatLogPoint().getLongitude();
        BusinessControllers.getInstance().getRegeocodeAddress(getLoginAccount(), lat, lng, new Listener<RegeocodeAddress>() {
            @Override
            public void onNext(Controller controller, RegeocodeAddress regeocodeAddress) {
                //行政区划
                String city = "";
                // The text is built as the city, then the district only if there is a city, then
                // the formatted address after the first match of that prefix. For city A and
                // district B, a formatted address XABC matches AB at index 1, so only C is added,
                // giving ABC. With no city the prefix is empty, indexOf returns 0, and the whole
                // formatted address is added.
                if(!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                    city += regeocodeAddress.getCity();
                    if(!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                        city += regeocodeAddress.getDistrict();
                    }
                }

                //行政区划中包括的格式化后的地址
                if(!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                    int index = regeocodeAddress.getFormatAddress().indexOf(city);
                    if(index != -1 ) {
                        int length = index+city.length();
                        city += regeocodeAddress.getFormatAddress().substring(length, regeocodeAddress.getFormatAddress().length());
                    } else {
                        city += regeocodeAddress.getFormatAddress();
                    }
                }
                // An empty result leaves the bean's earlier address in place.
                if(!TextUtils.isEmpty(city)) {
                    walkBean.address = city;
                }

            }
        });
    }

    /**
     * Returns early until the map adapter is ready or while the activity has no WalkBean; in those
     * cases no screenshot is taken, even when launched to finish.
     */
    public void setPolyline() {
        if(mMapAdapter==null) {
            return;
        }

        final WalkBean walkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
        if(walkBean==null) {
            return;
        }
        // The entertain mode button is only shown here, never hidden.
        if(!walkBean.getImageUrls().isEmpty()) {
            mEntertainMode.setVisibility(View.VISIBLE);
        }

        List<TrackLocationBean> trackLocationList = walkBean.getTrackLocationList();
        if(!trackLocationList.isEmpty()) {
            final List<ILatLng> trackListSource = new ArrayList<>();
            for(TrackLocationBean trackLocationBean : trackLocationList) {
                trackListSource.add(mMapAdapter.getLatLng(trackLocationBean.lat, trackLocationBean.lng));
            }
            // The camera fits all track points with 48 dp padding. Drawing waits for the animation
            // to finish, and a cancelled animation skips drawing but still takes the screenshot.
            mMapAdapter.animateCamera(trackListSource, ScreenUtils.dp2px(getContext(), 48), new CancelableCallback() {
                @Override
                public void onFinish() {
                    if (mMarkerStart == null) {
                        // The list is non-empty here, so the first and last points exist; a
                        // one-point track puts both markers on the same spot.
                        mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_start), trackListSource.get(0));
                    } else {
                        mMarkerStart.setPosition(trackListSource.get(0));
                    }

                    if (mPolyline == null) {
                        mPolyline = mMapAdapter.addPolyline(8, true, Color.argb(0xff, 0x57, 0x88, 0xfe));
                    }
                    mPolyline.setPoints(trackListSource);

                    if (mMarkerEnd == null) {
                        mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), trackListSource.get(trackListSource.size() - 1));
                    } else {
                        mMarkerEnd.setPosition(trackListSource.get(trackListSource.size() - 1));
                    }

                    if (mIsLaunchToFinish) {
                        getMapScreenShot();
                    }
                }

                @Override
                public void onCancel() {
                    if (mIsLaunchToFinish) {
                        getMapScreenShot();
                    }
                }
            });
        } else {
            // An empty track still reaches the screenshot, so stopWalk is called.
            if (mIsLaunchToFinish) {
                getMapScreenShot();
            }
        }
    }

    public void getMapScreenShot() {
        if(mMapAdapter==null) {
            return;
        }

        //截图一次，多种适配都是有可能造成onMapScreenShot多次调用，所以记下来，防止多次调用
        mMapAdapter.getMapScreenShot(new OnMapScreenShotListener() {
            // The flag belongs to this listener object, so each getMapScreenShot call starts with
            // a fresh one.
            boolean isShot = false;
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // A callback that arrives after the activity is gone or destroyed returns without
                // setting isShot, so a later callback can still handle the shot.
                if(getActivity() == null || ((WalkTrackActivity) getActivity()).isDestroyedActivity()) {
                    return;
                }
                if(!isShot) {
                    isShot = true;
                    mapScreenShot(bitmap);
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if(getActivity() == null || ((WalkTrackActivity) getActivity()).isDestroyedActivity()) {
                    return;
                }
                if(!isShot) {
                    isShot = true;
                    mapScreenShot(bitmap);
                }
            }
        });
    }

    private void mapScreenShot(Bitmap bitmaps) {
        // Without a bitmap the walk is stopped with no image path.
        if(bitmaps == null) {
            ((WalkTrackActivity) getActivity()).stopWalk(null);
        } else {
            int width = bitmaps.getWidth();
            int height = bitmaps.getHeight();
            // The crop amount is half the gap between height and width: a 1080 by 1920 shot gives
            // 420.
            String cacheFile = saveScreenShot(BitmapUtils.cropPictureHeightWithWidth(bitmaps, Math.abs(height - width) / 2));
            ((WalkTrackActivity) getActivity()).stopWalk(cacheFile);
        }
    }

    //保存截图
    private String saveScreenShot(Bitmap bitmap) {
        // Returns null when the bitmap is null or saving throws. The file name is the time to the
        // second plus .png, so two saves in the same second share a name in the account's walk
        // cache directory.
        String cacheBitPath = null;
        if (bitmap != null) {
            try {
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                File cacheFile = new File(getLoginAccount().getFileStoreManager().getWalkPetCacheDir(), fileName);
                BitmapUtils.saveBitmap(cacheFile, bitmap);
                cacheBitPath = cacheFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cacheBitPath;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // mMap exists only after the view is created, so each forwarding call checks it first.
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
