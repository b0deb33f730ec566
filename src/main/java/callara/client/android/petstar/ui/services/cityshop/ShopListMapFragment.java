/*
 * Shows the shops of one category on a map as clusters, with a pulsing circle at the user's
 * position and a pager of shop cards. The arguments give the category, the city, the user position
 * and a first business, with coordinates in degrees times 1e6. Once the view and activity are set
 * up, the first request is made around that first business; later requests follow camera moves or
 * category changes. A non-empty response rebuilds the clusters and redraws the user marker. Map
 * work is skipped until the ready callback hands over the adapter, and the map needs the lifecycle
 * calls forwarded at the end.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterClickListener;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterItem;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterOverlay;
import callara.client.android.petstar.ui.walk.LocationAddCircleRunnable;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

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

public class ShopListMapFragment extends PetstarFragment {
    /**
     * Camera position that triggered the last reload, or the first settled position. Camera moves
     * are measured against it, and it stays null until the first camera change finishes.
     */
    private ICameraPosition lastICameraPosition;
    private ClusterOverlay mClusterOverlay;

    /**
     * Handles of the newest category and map requests, kept so each can be cancelled before the
     * next one starts.
     */
    private Controller mLastGetCategoryListController;
    private Controller mLastGetMapListController;
    private TextView mFilterBtn;
    private RelativeLayout mFilterLayout;
    private Map mMap;
    private IMarker mUserPointMarker;
    private ViewPager mViewPager;
    private IMapAdapter mMapAdapter;
    /**
     * Base step for the user circle's radius, multiplied by each animation count. It starts at 10
     * and is recomputed by setCircleRadius after a zoom change.
     */
    private float CIRCLE_RADIUS = 10;
    /**
     * Runnables that animate the two user circles off the UI thread. They are kept so their
     * circles can be removed before new ones are drawn and on release.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    private List<CityCategoryBean> mTypeList;
    private ClassifyAdapter mClassifyAdapter;
    private int mScreenWidth;
    /**
     * Position of a business in degrees times 1e6, taken first from the arguments and then from
     * the first item of each non-empty response. It centres the first camera move, and the reload
     * after a category change made before any camera move has finished.
     */
    private long mFirstBusinessLat;
    private long mFirstBusinessLng;
    private int mCityId;
    private long mCategoryId;
    /**
     * User position in degrees times 1e6, from the arguments or from the latest location callback;
     * the pair 0,0 counts as no position.
     */
    private long mUserLat;
    private long mUserLng;

    /**
     * Argument keys, written by newInstance and read back in onSafeActivityCreated.
     */
    private static final String CATEGORYID = "categoryid";
    private static final String CITYID = "cityid";

    private static final String USER_LAT = "user_lat";
    private static final String USER_LNG = "user_lng";
    private static final String FIRST_BUSINESS_LAT = "first_business_lat";
    private static final String FIRST_BUSINESS_LNG = "first_business_lng";

    /**
     * Packs the category, the city and the scaled coordinates into the fragment's arguments, so
     * they come back when the fragment is recreated.
     */
    public static ShopListMapFragment newInstance(long categoryId, int cityId, long userlat,
            long userlng, long firstBusinessLat, long firstBusinessLng) {
        Bundle bundle = new Bundle();
        bundle.putLong(CATEGORYID, categoryId);
        bundle.putInt(CITYID, cityId);
        bundle.putLong(USER_LAT, userlat);
        bundle.putLong(USER_LNG, userlng);
        bundle.putLong(FIRST_BUSINESS_LAT, firstBusinessLat);
        bundle.putLong(FIRST_BUSINESS_LNG, firstBusinessLng);
        ShopListMapFragment shopListMapFragment = new ShopListMapFragment();
        shopListMapFragment.setArguments(bundle);
        return shopListMapFragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop_map, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // mScreenWidth is read before the views are built, because setCircleRadius measures the
        // map across that width.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        initView(view);
        initMapView(view, savedInstanceState);
        initFilterView(view);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // A missing coordinate argument defaults to -1 and a missing city to 0. A missing or
        // negative category closes the activity, because every map request is made for
        // mCategoryId.
        mCityId = getArguments().getInt(CITYID, 0);
        mCategoryId = getArguments().getLong(CATEGORYID, -1);
        mUserLat = getArguments().getLong(USER_LAT, -1);
        mUserLng = getArguments().getLong(USER_LNG, -1);
        mFirstBusinessLat = getArguments().getLong(FIRST_BUSINESS_LAT, -1);
        mFirstBusinessLng = getArguments().getLong(FIRST_BUSINESS_LNG, -1);

        if (mCategoryId < 0) {
            getActivity().finish();
            return;
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load is centred on the first business from the arguments and is marked as
        // first, so the user marker is drawn and the camera then moves to that business.
        getBusinessMapInfo(mFirstBusinessLat, mFirstBusinessLng, true);
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.GONE);

        view.findViewById(R.id.location_me).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Asks for a fresh position; the answer arrives in onGetClientLocation or
                // onGetClientLocationError.
                getLocationModule().getClientLocation(true, false, false, false);
            }
        });
        mFilterBtn = (TextView) view.findViewById(R.id.filter_btn);
        mFilterBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A tap toggles the category panel: it closes the panel if open, and otherwise
                // loads or reuses the category list and opens it.
                loadClassifyData();
            }
        });
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The map opens on the last stored location, or at 0,0 when none is stored yet.
        ClientLatLng mLastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double lat = mLastClientLatLng == null ? 0 : mLastClientLatLng.latitude;
        double lng = mLastClientLatLng != null ? mLastClientLatLng.longitude : 0;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), lat, lng));
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.mapview);
        frameLayout.addView(mMap.getMapView());

        // The map view needs the host's lifecycle calls. onCreate gets the saved state here, and
        // the other calls are forwarded near the end of the class.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {

            @Override
            public void ready(IMapAdapter adapter) {
                // mMapAdapter stays null until this runs, and the methods that draw markers,
                // circles or clusters return early before then. The built-in location, zoom and
                // compass controls are turned off and all gestures on.
                mMapAdapter = adapter;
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
                    // Zoom level at the last reload. It is local to this listener and is 0 until
                    // the first finished camera change stores it.
                    float mLastLevel;

                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {
                        // Any camera movement hides the shop cards and the category panel, and
                        // resets the pager to its first page.
                        mViewPager.setVisibility(View.GONE);
                        mFilterLayout.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(0);
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        if (cameraPosition == null) {
                            return;
                        }
                        boolean shouldLoadList = false;
                        float level = cameraPosition.getZoom();
                        // The first finished change only records the position and zoom, without
                        // reloading, because the first load already came from onSafePostCreate.
                        if (lastICameraPosition != null) {
                            double absLevel = Math.abs(mLastLevel - level);
                            // A zoom change of more than 0.3 rescales the circle step to the new
                            // scale.
                            if (absLevel > 0.3) {
                                setCircleRadius();
                            }

                            // Distance is measured from the position of the last reload, not the
                            // previous settle, so small moves add up. Two straight moves of 2000
                            // and 1500 in one direction give 3500 and trigger a reload on the
                            // second.
                            float distance = MapUtils.calculateLineDistance(cameraPosition.getLat(),
                                    cameraPosition.getLng(), lastICameraPosition.getLat(),
                                    lastICameraPosition.getLng());

                            // A move of more than 3000 or a zoom change of more than 0.3 reloads;
                            // only then do the stored position and level move on.
                            if (distance > 3000 || absLevel > 0.3) {
                                shouldLoadList = true;
                            }
                        } else {
                            lastICameraPosition = cameraPosition;
                            mLastLevel = level;
                        }
                        if (shouldLoadList) {
                            // The camera centre is scaled and truncated, so 31.2304567 becomes
                            // 31230456, and it is passed as minLat and maxLng.
                            long minLat = (long) (cameraPosition.getLat() * 1E6);
                            long maxLng = (long) (cameraPosition.getLng() * 1E6);
                            getBusinessMapInfo(minLat, maxLng, false);
                            lastICameraPosition = cameraPosition;
                            mLastLevel = level;
                        }
                    }
                });
            }
        });
    }

    private void initFilterView(View view) {
        mFilterLayout = (RelativeLayout) view.findViewById(R.id.filter_layout);
        mFilterLayout.setVisibility(View.GONE);

        mClassifyAdapter = new ClassifyAdapter(null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Categories are laid out five to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(mClassifyAdapter);
    }

    /**
     * Opening the panel hides the shop cards and binds the current category list.
     */
    private void showFilterView() {
        mFilterLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        mClassifyAdapter.setData(mTypeList);
    }

    private void loadClassifyData() {
        // The button acts as a toggle, so a second tap only closes the panel.
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            mFilterLayout.setVisibility(View.GONE);
            return;
        }

        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
        }

        // The list is fetched only while it is empty, so once filled it is reused for the life of
        // the fragment.
        if (mTypeList.isEmpty()) {
            cancelController(mLastGetCategoryListController);
            mLastGetCategoryListController = CityServiceController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CityCategoryListBean>() {
                @Override
                public void onCacheComplete(Controller controller, CityCategoryListBean data) {
                    // The cached answer and the network answer each replace the list and show the
                    // panel, so the panel can be bound twice, with the newer data last.
                    mTypeList.clear();
                    mTypeList.addAll(data.categoryList);
                    showFilterView();
                }

                @Override
                public void onNext(Controller controller, CityCategoryListBean data) {
                    mTypeList.clear();
                    mTypeList.addAll(data.categoryList);
                    showFilterView();
                }
            });
            registController(mLastGetCategoryListController);
        } else {
            showFilterView();
        }
    }

    /**
     * Requests the businesses of mCategoryId near a point in degrees times 1e6, sending the user
     * position too. Callers pass a centre's latitude and longitude as minLat and maxLng. The
     * numeric argument is 15 for the first load and 20 for later loads.
     */
    public void getBusinessMapInfo(long minLat, long maxLng, final boolean isFirst) {

        // Only the newest map request is kept, and the previous one is cancelled before the next
        // starts.
        cancelController(mLastGetMapListController);
        mLastGetMapListController = CityServiceController.getInstance().
                getBusinessMapInfo(getLoginAccount(), false, mCategoryId,
                        -1, minLat, maxLng, mUserLat, mUserLng,
                        isFirst ? 15 : 20, new Listener<BusinessListBean>() {
                    @Override
                    public void onNext(Controller controller, BusinessListBean data) {
                        // A null or empty response keeps the map and the stored first business as
                        // they are and shows a toast instead.
                        if (data != null && data.businessList != null && !data.businessList.isEmpty()) {
                            // The first business of each response becomes the centre for
                            // animateCameraToShop and for category changes made before any camera
                            // move.
                            mFirstBusinessLat = data.businessList.get(0).lat;
                            mFirstBusinessLng = data.businessList.get(0).lng;
                            mapLoaded(data.businessList, mCityId, mCategoryId, isFirst);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_no_store_tips));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // After the default error handling, the user marker is drawn and the
                        // camera moves to it, provided a user position is set and the map is
                        // ready.
                        super.onError(controller, e);
                        addUserLocationMarket(true);
                    }
                });
        registController(mLastGetMapListController);
    }

    /**
     * Stores a new fix as degrees times 1e6 and redraws the marker with a camera move. A null fix
     * falls back to the last stored location, and with neither nothing changes.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromCache) {
        if (clientLatLng != null) {
            mUserLat = clientLatLng.getLongLat();
            mUserLng = clientLatLng.getLongLng();
            addUserLocationMarket(true);
        } else {
            ClientLatLng mLastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            if (mLastClientLatLng != null) {
                mUserLat = mLastClientLatLng.getLongLat();
                mUserLng = mLastClientLatLng.getLongLng();
                addUserLocationMarket(true);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        // A LocationAccessException gets a one-button dialog; any other failure gets a toast.
        if (exception instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Recomputes the circle step from the current scale; while the map is not ready, the old value
     * stays.
     */
    private void setCircleRadius() {
        if (mMapAdapter == null) {
            return;
        }
        ILatLng lat = mMapAdapter.fromScreenLocation(new Point(0, 0));
        ILatLng lat2 = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
        // The ground distance across the top edge of the screen is divided by 6, 2 and 32, which
        // is 384; a distance of 3840 gives a step of 10. At count 32 the radius is one twelfth of
        // that distance, which is also where the fill alpha (32 - count) * 3 / 2 reaches 0.
        CIRCLE_RADIUS = MapUtils.calculateLineDistance(lat.getLat(), lat.getLng(), lat2.getLat(), lat2.getLng()) / 6 / 2 / 32;
    }

    /**
     * Draws the marker and circles at the stored user position. With isAnimation, the camera
     * follows after runOnUiThread is given 300. Returns early when the position is 0,0 or the map
     * is not ready.
     */
    public void addUserLocationMarket(boolean isAnimation) {
        if (mUserLat == 0 && mUserLng == 0) {
            return;
        }

        if (mMapAdapter == null) {
            return;
        }

        // The scaled values are divided by 1E6f to get degrees back, so 31230456 becomes about
        // 31.2305.
        updateUserLocatiomMarket(mMapAdapter.getLatLng(mUserLat
                / 1E6f, mUserLng / 1E6f));

        if (isAnimation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateCameraToUser(mUserLat / 1E6f, mUserLng / 1E6f);
                }
            }, 300);
        }
    }

    /**
     * Removes both old circles and the old marker, then adds a fresh circle and marker at the
     * position.
     */
    private void updateUserLocatiomMarket(ILatLng position) {
        if (mMapAdapter == null) {
            return;
        }

        removeCircle();
        removeCircle2();
        addCircle(position);

        // The previous marker is removed from the map and destroyed before the new one is added.
        if (mUserPointMarker != null) {
            mUserPointMarker.remove();
            mUserPointMarker.destroy();
            mUserPointMarker = null;
        }
        mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end),
                position);
    }

    /**
     * Stores the city and category, rebuilds the clusters from the list and redraws the user
     * marker from the last stored location. On the first load it also moves the camera to the
     * first business. A null or empty list changes only the two fields.
     */
    public void mapLoaded(List<BusinessInfoBean> list, int cityId, long categoryId, boolean isFirst) {
        mCityId = cityId;
        mCategoryId = categoryId;

        if (list == null || list.isEmpty()) {
            return;
        }

        // A new overlay replaces the old one on every load, so clusters from an earlier category
        // or area are dropped. Before the map is ready no overlay exists, and the list is not
        // drawn.
        initClusterOverlay();
        if (mClusterOverlay != null) {
            for (BusinessInfoBean bean : list) {
                mClusterOverlay.addClusterItem(new ClusterItem(bean));
            }
            mClusterOverlay.assignClusters();
        }
        // This uses the stored location directly in degrees, not the mUserLat and mUserLng fields.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null && mMapAdapter != null) {
            updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
        }

        if (isFirst) {
            // The marker is drawn without its own camera move, so the only move is the one to the
            // first business.
            addUserLocationMarket(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateCameraToShop();
                }
            }, 300);
        }
    }

    private void initClusterOverlay() {
        if (mMapAdapter == null) {
            return;
        }
        // The previous overlay is released before the new one is created. The 16 dp value is
        // converted to pixels for ClusterOverlay.
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
            mClusterOverlay = null;
        }
        mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app,
                16.0f),
                getActivity());
        mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
            @Override
            public void onClick(IMarker marker, List<ClusterItem> clusterItems) {
                if (clusterItems == null || clusterItems.isEmpty()) {
                    return;
                }
                // Tapping a cluster shows its shops as pages of a new pager adapter, starting at
                // the first, and closes the category panel.
                mViewPager.setVisibility(View.VISIBLE);
                mFilterLayout.setVisibility(View.GONE);
                MyAdapter myAdapter = new MyAdapter(clusterItems);
                mViewPager.setAdapter(myAdapter);
                mViewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Zooms to level 16 on the stored first business, passing 300, and reclusters for the new
     * scale when the move finishes. A 0 in either coordinate skips the move.
     */
    private void animateCameraToShop() {
        if (mMapAdapter == null) {
            return;
        }
        if (mFirstBusinessLat != 0 && mFirstBusinessLng != 0) {
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mFirstBusinessLat / 1E6f, mFirstBusinessLng / 1E6f), 16.0f, 300,
                    new CancelableCallback() {

                        @Override
                        public void onFinish() {
                            if (mClusterOverlay != null) {
                                mClusterOverlay.assignClusters();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Zooms to level 16 on a point in degrees, in the same way as animateCameraToShop; a 0 in
     * either coordinate skips the move.
     */
    private void animateCameraToUser(double lat, double lng) {
        if (mMapAdapter == null) {
            return;
        }
        if (lat != 0 && lng != 0) {
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(lat, lng), 16.0f, 300,
                    new CancelableCallback() {

                        @Override
                        public void onFinish() {
                            // no shops may have been loaded yet
                            if (mClusterOverlay != null) {
                                mClusterOverlay.assignClusters();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Pager over the shops of one tapped cluster; each page is a card that opens that shop's
     * detail screen.
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * The pager keeps its own list, filled from the tapped items; null leaves it empty.
         */
        private List<ClusterItem> mDataList = new ArrayList<>();
        /**
         * These view fields hold only the page created most recently; earlier pages keep their
         * views in the view tree.
         */
        private FrescoImageView mShopIcon;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private View mRootView;

        public MyAdapter(List<ClusterItem> myItems) {
            super();
            if (myItems != null) {
                mDataList.clear();
                mDataList.addAll(myItems);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_map_list_item, container, false);
            mShopIcon = (FrescoImageView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.name);
            mAddress = (TextView) view.findViewById(R.id.address);
            mDistance = (TextView) view.findViewById(R.id.distance);
            mRootView = view.findViewById(R.id.root_layout);
            // The text widths leave room for the fixed parts of the card: the address gets the
            // screen width minus 120 dp, and the name the screen width minus 200 dp.
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 200));

            final BusinessInfoBean bean = mDataList.get(position).getData();
            RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            // The card is the screen width minus 17 dp on each side. On a 1080 px screen at 3 px
            // per dp, that is 1080 - 102 = 978 px.
            itemLayoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 17 * 2);
            mRootView.setLayoutParams(itemLayoutParams);
            mName.setText(bean.name);
            mShopIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(bean.icon)));
            mDistance.setText(LocationUtils.covertSelfDistance(bean.distance));
            // A null or empty address shows a fixed text instead.
            mAddress.setText(!TextUtils.isEmpty(bean.address) ? bean.address : PetStringUtil.getString(R.string.pet_text_632));
            mRootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View arg0) {
                    ShopDetailActivity.launch(getActivity(), bean.id);
                }
            });
            // The inflated view is also the page key returned here, which isViewFromObject
            // compares by identity and destroyItem removes.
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

    /**
     * Grid of categories for the filter panel. The entry whose id equals mCategoryId is
     * highlighted, and a tap can switch the category.
     */
    private class ClassifyAdapter extends CommonRcvAdapter<CityCategoryBean> {

        private ClassifyAdapter(List<CityCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<CityCategoryBean> onCreateItem(int viewType) {
            return new AdapterItem<CityCategoryBean>() {
                private TextView text;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_map_window_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    text = (TextView) root.findViewById(R.id.text);
                }

                @Override
                public void onUpdateViews(CityCategoryBean typeBean, int position) {
                    super.onUpdateViews(typeBean, position);
                    if (typeBean != null) {
                        // The highlight is decided on every bind by comparing ids with
                        // mCategoryId, so a rebound panel shows the current selection.
                        if (mCategoryId == typeBean.id) {
                            text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                            text.setBackground(ContextCompat.getDrawable(ShopListMapFragment.this.getContext(), R.drawable.corners_5599fc_12));
                        } else {
                            text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                            text.setBackground(ContextCompat.getDrawable(ShopListMapFragment.this.getContext(), R.drawable.corners_transparent_stroke_cccccc_12));
                        }
                        text.setText(typeBean.name);
                    }
                }

                @Override
                public void onClickItem(CityCategoryBean typeBean, int pos) {
                    // Choosing another category reloads around the last recorded camera position.
                    // Before any camera move has finished, it reloads around the first business.
                    // Choosing the current category only restyles the button and closes the panel.
                    if (mCategoryId != typeBean.id) {
                        mCategoryId = typeBean.id;
                        mFilterBtn.setText(typeBean.name);
                        long minLat = lastICameraPosition != null
                                ? (long) (lastICameraPosition.getLat() * 1E6) : mFirstBusinessLat;
                        long maxLng = lastICameraPosition != null
                                ? (long) (lastICameraPosition.getLng() * 1E6) : mFirstBusinessLng;
                        getBusinessMapInfo(minLat, maxLng, false);
                    }

                    // Whether or not the category changed, the filter button takes its pressed
                    // colour and icon.
                    mFilterBtn.setTextColor(ContextCompat.getColor(ShopListMapFragment.this.getContext(), R.color.c5598fc));
                    mFilterBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.shop_map_filter_icon_press), null, null, null);

                    mFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLongClickItem(CityCategoryBean typeBean, int pos) {
                }
            };
        }
    }

    /**
     * Adds a transparent circle of radius 0 and lets a LocationAddCircleRunnable drive it on
     * AsyncExecutor. Each step callback is moved onto the UI thread before it touches the circle.
     */
    private void addCircle(ILatLng latlng) {
        if (mMapAdapter == null) {
            return;
        }
        final ICircle circle = mMapAdapter.addCircle(latlng, 0.0, 0.0f,
                0, Color.argb(0, 0, 74, 255));
        mAddCircleRunnable = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fill fades as the count rises: count 2 gives alpha 45, count 20
                        // gives 18 and count 32 gives 0. Count 0 keeps the initial transparent
                        // fill.
                        if (count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                        }
                        circle.setCenter(latlng);
                        // CIRCLE_RADIUS is read on every step, so a zoom change during the
                        // animation rescales the following steps. With a step of 10, count 5 gives
                        // a radius of 50.
                        circle.setRadius(CIRCLE_RADIUS * count);

                        // When the runnable signals for it, the second circle is replaced by a
                        // fresh one at the same point.
                        if (isAddCircle2) {
                            removeCircle2();
                            addCircle2(latlng);
                        }
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable);
    }

    /**
     * Works like addCircle but for the second circle, and its callback never starts a further
     * circle.
     */
    private void addCircle2(ILatLng latlng) {
        if (mMapAdapter == null) {
            return;
        }
        final ICircle circle = mMapAdapter.addCircle(latlng, 0.0, 0.0f,
                0, Color.argb(0, 0, 74, 255));
        mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                        }
                        circle.setCenter(latlng);
                        circle.setRadius(CIRCLE_RADIUS * count);
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
    }

    /**
     * Hands removal to the tracked runnable; if none has been created yet, nothing happens.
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

    @Override
    protected void onSafeRelease() {
        // Releases the cluster overlay and both circle animations; the map itself is destroyed in
        // onSafeDestroy.
        super.onSafeRelease();
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Lifecycle calls go to the map only if it exists, because mMap is created in
        // onSafeViewCreated.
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

        // The map writes its state into the fragment's bundle, which mMap.onCreate in initMapView
        // receives on recreation.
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
