/*
 * Shows other users' walks near the visible map area and the current user's own position on a map
 * screen. Once the map is ready, a camera listener is installed and a location request is sent.
 * Each location result animates the camera, redraws the user marker and circles, and then fetches
 * walks for the screen's corner coordinates. Results are grouped by a cluster overlay, and tapping
 * a cluster fills a ViewPager of user cards. mMapAdapter stays null until the ready callback runs,
 * so every map-touching method returns early before then.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.cluster.ClusterClickListener;
import callara.client.android.uilibrary.cluster.ClusterItem;
import callara.client.android.uilibrary.cluster.ClusterOverlay;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class WalkNearMapActivity extends PetstarActivity {

    /**
     * Wraps the map view and receives its lifecycle calls from the overrides below; mMapAdapter is
     * assigned only inside the ready callback.
     */
    private Map mMap;
    private IMapAdapter mMapAdapter;

    private ViewPager mViewPager;

    /**
     * Rebuilt from scratch for every non-empty walk result; the previous overlay is released
     * first.
     */
    private ClusterOverlay mClusterOverlay;

    private IMarker mUserPointMarker;
    /**
     * The first ring animation runs on a background executor; its callback can start the second
     * one below.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    /**
     * Radius of one animation step; a circle's radius is this value times the step count. It is
     * recomputed from the visible map width by setCircleRadius and stays 6 until the first
     * recompute.
     */
    private float CIRCLE_RADIUS = 6;

    /**
     * Sent as the page size of every walk request.
     */
    private int mPageSize = 40;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Latest walk request; it is cancelled before a new one starts and again on release.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored without launching anything.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WalkNearMapActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The layout must be set before any findViewById call in the init methods.
        setContentView(R.layout.fragment_walk_near_map);

        // Screen size is read here because getWalkMaps and setCircleRadius turn screen pixels into
        // map coordinates.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());

        initMapView(savedInstanceState);
        initTitleBar();
        initView();

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_638));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

    }

    private void initMapView(Bundle savedInstanceState) {
        ClientLatLng location = ClientLocationStore.getInstance().getLastClientLatLng();
        // With no cached location the map is created centred at 0,0 until a fix arrives.
        double latitude = location == null ? 0 : location.latitude;
        double longitude = location == null ? 0 : location.longitude;

        mMap = new Map(MapUtils.getMapAdapter(getContext(), latitude, longitude));

        FrameLayout content = (FrameLayout) findViewById(R.id.mapview);
        content.addView(mMap.getMapView());
        // Passes saved state on to the map view; resume, pause, save and destroy are forwarded the
        // same way further down.
        mMap.onCreate(savedInstanceState);

        mMap.getMapAdapter(new OnMapReadyCallback() {

            @Override
            public void ready(final IMapAdapter map) {
                // The built-in location layer and its button are turned off because the activity
                // draws its own marker and rings; all gestures stay on.
                mMapAdapter = map;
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

                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Zoom level and target from the previous finished move; their initial 0 and
                    // null make the first finish always fetch.
                    private float mLastLevle;
                    private ILatLng mLastTarget;

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        if (cameraPosition == null || cameraPosition.getLatLng() == null) {
                            return;
                        }

                        // Any finished move hides the card pager and resets it, because the
                        // clusters it showed may be rebuilt.
                        mViewPager.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(0);

                        // The decision uses the zoom read from the adapter, while the log line
                        // prints the zoom of the passed position.
                        float level = map.getCameraPosition().getZoom();
                        LogUtils.i("onCameraChangeFinish", cameraPosition.getZoom() + "");
                        // Example: moving from zoom 15 to 15.2 (diff 0.2) over 1500 units does not
                        // fetch. Moving from 15 to 16 (diff 1) recomputes the ring size and
                        // fetches, and so does a 2500-unit pan at the same zoom.
                        if (mLastTarget != null && mLastLevle > 0) {
                            double level_diff = Math.abs(mLastLevle - level);
                            if (level_diff > 0.3) {
                                setCircleRadius();
                            }

                            //计算线距离
                            float distance = MapUtils.calculateLineDistance(cameraPosition.getLat(), cameraPosition.getLng(), mLastTarget.getLat(), mLastTarget.getLng());
                            if (distance > 2000 || level_diff > 0.3) {
                                //请求服务器
                                getWalkMaps();
                            }
                        } else {
                            //请求服务器
                            getWalkMaps();
                        }
                        // Stored after the decision so the next move is compared against this one.
                        mLastLevle = level;
                        mLastTarget = cameraPosition.getLatLng();
                    }

                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {

                    }
                });
                // The result of this request arrives in onGetClientLocation, which moves the
                // camera and starts the first fetch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocationModule().getClientLocation(true, false, true, true);
                    }
                });
            }
        });
    }

    /**
     * 计算圆大小
     */
    private void setCircleRadius() {
        if (mMapAdapter == null) {
            return;
        }
        ILatLng location = mMapAdapter.fromScreenLocation(new Point(0, 0));
        ILatLng location2 = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
        // Takes the distance across the top edge of the screen and divides it by 6, 2 and 32,
        // which is 384 in total. Example: a 3840-unit width gives a radius of 10, so at step 32 a
        // circle would have radius 320, one twelfth of the width.
        CIRCLE_RADIUS = MapUtils.calculateLineDistance(location.getLat(), location.getLng(), location2.getLat(), location2.getLng()) / 6 / 2 / 32;
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.GONE);
        // Asks for a new fix; its result takes the same path as the first one, recentring the
        // camera and fetching again.
        findViewById(R.id.location_me).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                getLocationModule().getClientLocation(true, false, false, false);
            }
        });
    }

    private void getWalkMaps() {
        if (mMapAdapter == null) {
            return;
        }
        // The query box runs from the top-left pixel to the bottom-right pixel of the full screen
        // size, not the map view's size.
        ILatLng start = mMapAdapter.fromScreenLocation(new Point(0, 0));
        ILatLng end = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, mScreenHeight));

        ClientLatLng location = ClientLocationStore.getInstance().getLastClientLatLng();
        // The user's own position goes with the request as its long form, or 0 when nothing is
        // cached.
        long latitude = location == null ? 0 : location.getLongLat();
        long longitude = location == null ? 0 : location.getLongLng();

        // Cancels the prior request so that a quick series of camera moves does not leave several
        // fetches running; box corners go out scaled by 1e6 through doubleToLong.
        cancelController(mLastController);
        mLastController = WalkPetController.getInstance().getWalkMaps(getLoginAccount(), doubleToLong(start.getLat()), doubleToLong(start.getLng()), doubleToLong(end.getLat()), doubleToLong(end.getLng()), latitude, longitude, mPageSize, new Listener<GetWalkListBean>() {
            @Override
            public void onNext(Controller controller, GetWalkListBean walkListBean) {
                super.onNext(controller, walkListBean);
                // Drops the response if the activity is already gone.
                if (getActivity() == null) {
                    return;
                }
                mapLoaded(walkListBean);
            }
        });
        registController(mLastController);
    }

    private void mapLoaded(GetWalkListBean walkListBean) {

        // An empty or missing list returns early and keeps the clusters and user marker from the
        // previous result.
        if (walkListBean.walkList == null || walkListBean.walkList.isEmpty()) {
            return;
        }
        //集合好友
        initClusterOverlay();
        for (WalkBean walk : walkListBean.walkList) {
            //添加mark
            mClusterOverlay.addClusterItem(new ClusterItem(walk));
        }
        //刷新显示
        mClusterOverlay.assignClusters();

        // Redraws the user marker and rings at the last cached location once the clusters are in
        // place.
        ClientLatLng location = ClientLocationStore.getInstance().getLastClientLatLng();
        if (location != null && mMapAdapter != null) {
            updateUserLocatiomMarket(mMapAdapter.getLatLng(location.latitude, location.longitude));
        }

    }

    /**
     * Builds a cluster overlay on the ready map with a 50 dp value converted to pixels.
     */
    private void initClusterOverlay() {
        if (mMapAdapter == null) {
            return;
        }
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
            mClusterOverlay = null;
        }
        mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app, 50), getActivity());
        mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
            @Override
            public void onClick(IMarker marker, List<ClusterItem> clusterItems) {
                // An empty cluster leaves the pager hidden.
                if (clusterItems == null || clusterItems.isEmpty()) {
                    return;
                }
                mViewPager.setVisibility(View.VISIBLE);
                // A new adapter is created for each tap, so the pager holds only the tapped
                // cluster's items, starting at the first.
                MyAdapter adapter = new MyAdapter(clusterItems);
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Reverse-geocodes the walk's point asynchronously and writes the text into the given view
     * when the reply arrives.
     */
    private void requestAddress(final WalkBean walkBean, final TextView addressView) {
        BusinessControllers.getInstance().getRegeocodeAddress(getLoginAccount(), walkBean.getLatLogPoint().getLatitude(), walkBean.getLatLogPoint().getLongitude(), new Listener<RegeocodeAddress>() {
            @Override
            public void onNext(Controller controller, RegeocodeAddress regeocodeAddress) {
                //拼接出字符串
                String address = PetStringUtil.getString(R.string.pet_text_632);
                if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                    address = regeocodeAddress.getCity();
                    if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                        address += regeocodeAddress.getDistrict();
                    }
                }
                if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                    //去除city
                    int index = regeocodeAddress.getFormatAddress().indexOf(address);
                    if (index != -1) {
                        address += regeocodeAddress.getFormatAddress().substring(index + address.length(), regeocodeAddress.getFormatAddress().length());
                    } else {
                        // If the prefix is not found, as happens with the default string, the
                        // whole formatted address is appended after it.
                        address += regeocodeAddress.getFormatAddress();
                    }
                }

                addressView.setText(address);
            }
        });
    }

    //添加到地图移动到坐标
    public void addUserLocationMarket(ClientLatLng location) {
        if (location == null || mMapAdapter == null) {
            return;
        }
        animateCamera(mMapAdapter.getLatLng(location.latitude, location.longitude));
    }

    /**
     * Clears both rings, starts a new first ring, and replaces the user marker so that only one
     * marker exists.
     */
    private void updateUserLocatiomMarket(ILatLng location) {
        if (mMapAdapter == null) {
            return;
        }

        removeCircle();
        removeCircle2();
        addCircle(location);

        // The old marker is removed and destroyed before a new one is added.
        if (mUserPointMarker != null) {
            mUserPointMarker.remove();
            mUserPointMarker.destroy();
            mUserPointMarker = null;
        }
        mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), location);
    }

    private void animateCamera(ILatLng location) {
        if (mMapAdapter == null) {
            return;
        }

        // Marker and rings are drawn at the target first, and then the camera moves to it.
        updateUserLocatiomMarket(location);

        //刷地图
        mMapAdapter.animateCameraAndzoomTo(location, 15f, 300, new CancelableCallback() {
            @Override
            public void onFinish() {
                //请求服务器
                getWalkMaps();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addCircle(final ILatLng location) {
        if (mMapAdapter == null) {
            return;
        }

        // The circle starts with alpha 0, so it is invisible until the runnable reports a step.
        ICircle circle = mMapAdapter.addCircle(location, 0, 0, 0, Color.argb(0, 0, 74, 255));
        mAddCircleRunnable = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, final boolean isAddCricle2) {
                // Steps come from the background runnable and are posted to the UI thread before
                // the circle is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Alpha falls as the step count rises: step 1 gives (31*3)/2 = 46, step 16
                        // gives 24, and step 32 gives 0. A step of 0 leaves the fill transparent.
                        if (count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));//float alpha：0-1    int alpha：0-255
                        }
                        circle.setCenter(location);
                        circle.setRadius(CIRCLE_RADIUS * count);
                        // When the runnable signals it, the second ring is restarted at the same
                        // centre, so the two rings run out of step.
                        if (isAddCricle2) {
                            removeCircle2();
                            addCircle2(location);
                        }
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable);
    }

    /**
     * Same as addCircle except that it ignores the signal to start another ring, so there are
     * never more than two ring animations.
     */
    private void addCircle2(final ILatLng location) {
        if (mMapAdapter == null) {
            return;
        }

        ICircle circle = mMapAdapter.addCircle(location, 0, 0, 0, Color.argb(0, 0, 74, 255));
        mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, boolean isAddCricle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));//float alpha：0-1    int alpha：0-255
                        }
                        circle.setCenter(location);
                        circle.setRadius(CIRCLE_RADIUS * count);
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
    }

    /**
     * Delegates removal to the runnable; the field keeps the old runnable.
     */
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
     * Releases the cluster overlay, stops both ring animations, and cancels the pending walk
     * request.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
        cancelController(mLastController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();

        // The null checks matter only if creation failed before the map was built.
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

    /**
     * Cached and fresh fixes are handled the same way.
     */
    @Override
    public void onGetClientLocation(ClientLatLng coordinate, boolean fromCache) {
        addUserLocationMarket(coordinate);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Denied access shows a dialog, an unsupported device is ignored, and any other error
        // shows a toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (e instanceof NoSupportLocationException) {

        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * After GPS is switched on, a new location is requested.
     */
    @Override
    public void onGPSChangeEnable() {
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    public void onCheckGpsDisEnable() {
        // Posted with a delay of 500, and skipped if the activity is gone by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                showGpsDialog();
            }
        }, 500);
    }

    public void showGpsDialog() {
        // The first button callback records event 34025012 with value 2, then opens the GPS
        // settings intent if a handler exists. Otherwise it closes the dialog and shows a toast.
        // The second callback records value 1 only.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.walk_pet_gps_dialog_title), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UmengStatistics.addStatisticEvent(34025012, 2L);
                Intent intent = IntentUtils.openGPS();
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UmengStatistics.addStatisticEvent(34025012, 1L);
            }
        });
    }

    private long doubleToLong(double num) {
        // Scales degrees by 1e6 and truncates toward zero; for example, -0.0000019 becomes -1, not
        // -2.
        return (long) (num * 1e6);
    }


    /**
     * Pages the walks of one tapped cluster into cards; it copies the list so later changes to the
     * caller's list do not affect it.
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * These hold the views of the most recently instantiated page only, because each
         * instantiateItem call overwrites them.
         */
        private FrescoImageView mPetsIcons1;
        private FrescoImageView mPetsIcons2;
        private FrescoImageView mPetsIcons3;
        private UserAvatarView mUserAvatarView;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private View mRootView;

        private List<ClusterItem> mDataList = new ArrayList<>();

        public MyAdapter(List<ClusterItem> clusterItems) {
            if (clusterItems != null) {
                mDataList.clear();
                mDataList.addAll(clusterItems);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.walk_map_nearlist_item, container, false);
            mUserAvatarView = (UserAvatarView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.name);
            mAddress = (TextView) view.findViewById(R.id.address);
            mDistance = (TextView) view.findViewById(R.id.distance);
            mPetsIcons1 = (FrescoImageView) view.findViewById(R.id.pet_icon1);
            mPetsIcons2 = (FrescoImageView) view.findViewById(R.id.pet_icon2);
            mPetsIcons3 = (FrescoImageView) view.findViewById(R.id.pet_icon3);
            mRootView = view.findViewById(R.id.root_layout);

            final WalkBean walkBean = mDataList.get(position).getData();

            // The address may use the screen width minus 120 dp. The name loses another 30 dp per
            // pet; for example, 2 pets take 200 dp off the width.
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), (30 * walkBean.pets.size()) + 140));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            // The card is set to the screen width minus 34 dp.
            layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
            mRootView.setLayoutParams(layoutParams);

            // All three icons are hidden first, then one is shown for each pet up to three, since
            // pager pages are new views; pets past the third are not shown.
            mPetsIcons1.setVisibility(View.GONE);
            mPetsIcons2.setVisibility(View.GONE);
            mPetsIcons3.setVisibility(View.GONE);
            if (walkBean.pets.size() >= 1) {
                mPetsIcons1.setVisibility(View.VISIBLE);
                mPetsIcons1.setImageURI(walkBean.pets.get(0).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 2) {
                mPetsIcons2.setVisibility(View.VISIBLE);
                mPetsIcons2.setImageURI(walkBean.pets.get(1).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 3) {
                mPetsIcons3.setVisibility(View.VISIBLE);
                mPetsIcons3.setImageURI(walkBean.pets.get(2).getSmallIconUri());
            }
            // A stored address is used directly; otherwise the address is fetched asynchronously
            // into this page's view.
            if (TextUtils.isEmpty(walkBean.address)) {
                requestAddress(walkBean, mAddress);
            } else {
                mAddress.setText(walkBean.address);
            }
            mDistance.setText(LocationUtils.covertSelfDistance(walkBean.distance));
            final UserBean user = walkBean.user;
            // Without a user, the avatar, name and click-through to the user space stay unset.
            if (user != null) {
                mUserAvatarView.showUser(user);
                mName.setText(user.getDisplayName());
                ViewUtils.setRightDrawable(mName, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

                mRootView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                });
            }

            // The inflated view serves as the page key, which isViewFromObject checks by identity
            // and destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
