/*
 * Shows one shop on a map next to the user's own position, with a card holding the shop's icon,
 * name and address. launch passes the shop as a serializable intent extra. onSafeCreate reads it
 * back, then builds the title bar, the card and the map. Once the map adapter is ready, the code
 * configures it, places the shop marker, moves the camera to the shop and asks for the user's
 * location. Each location result replaces the user marker and restarts two expanding, fading
 * rings, which background runnables drive through callbacks posted to the UI thread. Their step
 * radius is recomputed when the zoom changes, and the map view is given the activity's lifecycle
 * events.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.petstar.ui.walk.LocationAddCircleRunnable;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class ShopDetailLocationActivity extends PetstarActivity {

    /**
     * Intent extra key written by launch and read back in onSafeCreate.
     */
    private static final String BUSINESSINFO = "businessInfoBean";

    /**
     * Non-null once onSafeCreate gets past its check, because the activity finishes when the extra
     * is missing.
     */
    private BusinessInfoBean mBusinessInfoBean;

    /**
     * Owns the map view and receives the lifecycle calls; it stays null when onSafeCreate finishes
     * early, hence the null checks in the lifecycle overrides.
     */
    private Map mMap;
    /**
     * Null until the map's ready callback fires, so every method that touches the map returns
     * early while it is null.
     */
    private IMapAdapter mMapAdapter;

    /**
     * Screen width in pixels; setCircleRadius samples the map at this x to measure the visible
     * span.
     */
    private int mScreenWidth;
    /**
     * Ring growth per animation step, in the distance unit returned by
     * MapUtils.calculateLineDistance; it stays 1.0 until the first camera change finishes.
     */
    private float CIRCLE_RADIUS = 1.0f;
    private IMarker mUserPointMarker;
    private IMarker mShopPointMarker;
    /**
     * Drives the first ring; its callback can ask for the second ring, which is driven by
     * mAddCircleRunnable2.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    /**
     * Set by the first tap on the shop marker and never cleared here; it selects the larger marker
     * icon.
     */
    private boolean isChoiceMarker;

    /**
     * Despite the names, both descriptors hold the shop icon: a small one for normal display and a
     * larger one once the marker has been tapped. They are built once and then reused.
     */
    private IBitmapDescriptor mBitmapDescriptorUser;
    private IBitmapDescriptor mBitmapDescriptorUserChoice;

    /**
     * Does nothing when fromActivity is null.
     */
    public static void launch(Activity fromActivity, BusinessInfoBean infoBean) {
        if(fromActivity != null) {
            Intent i = new Intent(fromActivity, ShopDetailLocationActivity.class);
            i.putExtra(BUSINESSINFO, infoBean);
            fromActivity.startActivity(i);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The shop is required; without it there is nothing to show, so the screen closes before
        // any view is built.
        mBusinessInfoBean = (BusinessInfoBean) getIntent().getSerializableExtra(BUSINESSINFO);
        if(mBusinessInfoBean == null) {
            finish();
            return;
        }
        // The layout must be set before initTitleBar, initView and initMapView look up their
        // views.
        setContentView(R.layout.activity_shop_detail_location);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        initTitleBar();
        initView();
        initMapView(savedInstanceState);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_215));
        // The back arrow simply closes the screen.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));
        // The right title button starts navigation to the shop and records a statistics event.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                navigation();
                UmengStatistics.addStatisticEvent(10069);
            }
        });
    }

    private void initView() {
        FrescoImageView iconV = (FrescoImageView) findViewById(R.id.icon);
        TextView nameV = (TextView) findViewById(R.id.name);
        TextView addressV = (TextView) findViewById(R.id.address);
        TextView distanceV = (TextView) findViewById(R.id.distance);
        View rootV = findViewById(R.id.root_layout);
        // Text widths are screen width minus fixed margins: at 1080 px and density 3, the address
        // gets 1080 - 360 = 720 px, the name 1080 - 600 = 480 px, and the card 1080 - 102 = 978
        // px.
        addressV.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        nameV.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 200));
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootV.getLayoutParams();
        rootLayoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
        rootV.setLayoutParams(rootLayoutParams);
        nameV.setText(mBusinessInfoBean.name);
        iconV.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
        // The distance field is cleared and never filled in this class.
        distanceV.setText("");
        // TextUtils.isEmpty covers both null and empty, and either case shows the placeholder
        // string.
        addressV.setText(TextUtils.isEmpty(mBusinessInfoBean.address) ? PetStringUtil.getString(R.string.pet_text_632) : mBusinessInfoBean.address);
    }

    private void initMapView(Bundle savedInstanceState) {
        // The map first opens on the last known user position, or on latitude and longitude 0,0
        // when none is stored; the shop camera move comes later.
        ClientLatLng lastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double lat = lastClientLatLng == null ? 0 : lastClientLatLng.latitude;
        double lng = lastClientLatLng == null ? 0 : lastClientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), lat, lng));
        FrameLayout mapFrameLayout = (FrameLayout) findViewById(R.id.mapview);
        // The map view is added to its container before it receives onCreate with the saved state.
        mapFrameLayout.addView(mMap.getMapView());
        mMap.onCreate(savedInstanceState);
        // The map adapter arrives asynchronously; mMapAdapter becomes non-null only here.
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
                mMapAdapter.setScrollGesturesEnabled(true);//设置滚动手势
                mMapAdapter.setTiltGesturesEnabled(true);//设置倾斜手势
                mMapAdapter.setZoomGesturesEnabled(true);//设置缩放手势
                // mLastLevel belongs to this listener and starts at 0, which marks "no radius
                // computed yet".
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    private float mLastLevel;
                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        float level = cameraPosition.getZoom();
                        // Example: the first finish at zoom 15 skips this branch, because
                        // mLastLevel is 0, and takes the next one, setting mLastLevel to 15. A
                        // move to 15.2 differs by 0.2 and is ignored. A move to 16 differs by 1,
                        // so the radius is recomputed and 16 is stored.
                        if(mLastLevel > 0 && Math.abs(mLastLevel - level) > 0.3) {
                            setCircleRadius();
                            mLastLevel = level;
                        }
                        if(mLastLevel == 0) {
                            setCircleRadius();
                            mLastLevel = level;
                        }
                    }
                });
                mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(IMarker marker) {
                        // Only the shop marker carries the "shop" tag. The first tap rebuilds it
                        // with the larger icon; later taps change nothing.
                        if("shop".equals(marker.getObject())) {
                            if(!isChoiceMarker) {
                                isChoiceMarker = true;
                                updateShopMarker();
                            }
                        }
                        return false;
                    }
                });
                // Runs on the UI thread because these steps attach a click listener and add
                // markers.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListener();
                        updateShopMarker();
                        // Asks the base activity's location module for a position;
                        // onGetClientLocation below draws the user marker when one arrives.
                        getLocationModule().getClientLocation(false, false, true);
                    }
                });
            }
        });
    }

    private void setListener() {
        // The locate-me button uses the cached position only. Without one, it offers to open the
        // GPS settings if GPS is off, or shows a toast if GPS is on but no fix exists yet.
        findViewById(R.id.location_me).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ClientLatLng lastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if(lastClientLatLng != null) {
                    animateCameraToUser(lastClientLatLng);
                } else {
                    if(!DeviceUtils.isOpenGPS(getContext())) {
                        getDialogModule().showTwoButtonDialog(null,
                                PetStringUtil.getString(R.string.pet_text_995),
                                PetStringUtil.getString(R.string.pet_text_195),
                                PetStringUtil.getString(R.string.pet_text_802),
                                false,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                                        // Opens the GPS settings screen when some activity can
                                        // handle the intent; otherwise it closes the dialog and
                                        // explains with a long toast.
                                        Intent i = IntentUtils.openGPS();
                                        if (IntentUtils.isIntentAvailable(getContext(), i)) {
                                            startActivity(i);
                                        } else {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                        }
                                    }
                                }, null);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
                    }
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean changed) {
        addUserLocationMarket(clientLatLng);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location access exception gets a dialog; every other error only gets a toast.
        if(e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(
                    PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508),
                    null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Measures the ground distance across the top edge of the screen, then divides it by 6, 2 and
     * 32, which is 384. A span of 3840 gives 10 per step, so after 32 steps the ring's radius is
     * 320, a diameter of one sixth of the screen width.
     */
    private void setCircleRadius() {
        if(mMapAdapter == null) {
            return;
        }
        ILatLng latLng1 = mMapAdapter.fromScreenLocation(new Point(0, 0));
        ILatLng latLng2 = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
        double weidu1 = latLng1.getLat();
        double jingdu1 = latLng1.getLng();
        double weidu2 = latLng2.getLat();
        double jingdu2 = latLng2.getLng();
        double distance = MapUtils.calculateLineDistance(weidu1, jingdu1, weidu2, jingdu2);
        CIRCLE_RADIUS = (float)distance/6/2/32;
    }

    /**
     * Public entry point that quietly ignores a null position or a map that is not ready. It
     * converts the position to the map's coordinate type on the UI thread.
     */
    public void addUserLocationMarket(final ClientLatLng clientLatLng) {
        if(mMapAdapter == null || clientLatLng == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
        });
    }

    /**
     * Stops both running ring animations before starting a new first ring. It then replaces the
     * user marker, anchored at its centre, so that only one user marker exists.
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        if(mMapAdapter == null) {
            return;
        }
        removeCircle();
        removeCircle2();
        addCircle(latLng);
        if(mUserPointMarker != null) {
            mUserPointMarker.remove();
            mUserPointMarker.destroy();
            mUserPointMarker = null;
        }
        mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), latLng);
    }

    /**
     * The old marker is removed first, so the shop never shows two markers. The camera move is
     * deferred through the base activity's runOnUiThread overload with 300, which lets
     * addShopMarker run before it.
     */
    private void updateShopMarker() {
        if(mShopPointMarker != null) {
            mShopPointMarker.remove();
            mShopPointMarker.destroy();
            mShopPointMarker = null;
        }
        addShopMarker();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateCameraToShop();
            }
        }, 300);
    }

    /**
     * The first call downloads the shop icon as a circular bitmap and builds both descriptors from
     * it. If the download fails, it builds them from a default image instead, so a marker is
     * placed either way. Later calls reuse the cached descriptors.
     */
    private void addShopMarker() {
        if(mMapAdapter == null) {
            return;
        }
        if(mBitmapDescriptorUser == null && mBitmapDescriptorUserChoice == null) {
            registController(PictureController.getInstance().downloadPicToCircularBitmap(
                    getLoginAccount(),
                    UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mBusinessInfoBean.icon)).toString(),
                    new Listener<Bitmap>() {
                        @Override
                        public void onNext(Controller controller, Bitmap bitmap) {
                            mBitmapDescriptorUser = getBitmapDes(bitmap, false);
                            mBitmapDescriptorUserChoice = getBitmapDes(bitmap, true);
                            // The anchor (0.5, 1.0) puts the bottom centre of the icon on the
                            // shop's coordinate. The "shop" tag is what the marker click listener
                            // checks.
                            mShopPointMarker = mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ?
                                    mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                                    mMapAdapter.getLatLng(mBusinessInfoBean.getLat(),
                                            mBusinessInfoBean.getLng()));
                            mShopPointMarker.setObject("shop");
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            mBitmapDescriptorUser = getBitmapDes(null, false);
                            mBitmapDescriptorUserChoice = getBitmapDes(null, true);
                            mShopPointMarker = mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ?
                                    mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                                    mMapAdapter.getLatLng(mBusinessInfoBean.getLat(),
                                            mBusinessInfoBean.getLng()));
                            mShopPointMarker.setObject("shop");
                        }
                    }));
        } else {
            mShopPointMarker = mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ?
                    mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                    mMapAdapter.getLatLng(mBusinessInfoBean.getLat(),
                            mBusinessInfoBean.getLng()));
            mShopPointMarker.setObject("shop");
        }
    }

    /**
     * Inflates a small layout of 35x40 dp or, for the tapped state, a big one of 45x52 dp. It puts
     * the bitmap, or the fallback drawable when the bitmap is null, into the icon view and renders
     * the view into a map descriptor. It returns null when the map is not ready.
     */
    private IBitmapDescriptor getBitmapDes(Bitmap bitmap, boolean isBig) {
        if(mMapAdapter == null) {
            return null;
        }
        View clusterView;
        int width = ScreenUtils.dp2px(getContext(), 35);
        int height = ScreenUtils.dp2px(getContext(), 40);
        if(isBig) {
            clusterView = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
            width = ScreenUtils.dp2px(getContext(), 45);
            height = ScreenUtils.dp2px(getContext(), 52);
        } else {
            clusterView = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
        }
        if(bitmap == null) {
            ((RoundCornerImageView) clusterView.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.ic_shop_fail_default));
        } else {
            ((RoundCornerImageView) clusterView.findViewById(R.id.icon)).setImageDrawable(new BitmapDrawable(bitmap));
        }
        return mMapAdapter.fromView(clusterView, width, height);
    }

    private void animateCameraToShop() {
        if(mMapAdapter == null) {
            return;
        }
        // Centres the camera on the shop at zoom level 15, with 300 passed as the animation
        // argument.
        mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mBusinessInfoBean.getLat(),
                        mBusinessInfoBean.getLng()),
                15, 300, null);
    }

    private void animateCameraToUser(ClientLatLng clientLatLng) {
        if(mMapAdapter == null) {
            return;
        }
        if(clientLatLng != null) {
            // Uses the same zoom and animation values as animateCameraToShop, so both buttons look
            // alike.
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 15, 300, null);
        }
    }

    /**
     * Starts a circle with zero radius and a fully transparent fill. The runnable then reports a
     * step count on a background executor, and each report is applied on the UI thread.
     */
    private void addCircle(final ILatLng latLng) {
        if(mMapAdapter == null) {
            return;
        }
        final ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 0x4a, 0xff));
        mAddCircleRunnable = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, final boolean addCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At count 0 the fill stays transparent. Otherwise the alpha is (32 -
                        // count) * 3 / 2 in integer math: count 1 gives 46, count 31 gives 1 and
                        // count 32 gives 0, so the ring fades as it grows.
                        if(count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3/2, 0, 0x4a, 0xff));
                        }
                        circle.setCenter(latLng);
                        // CIRCLE_RADIUS is read at every step, so a zoom change during the
                        // animation resizes the ring at once.
                        circle.setRadius(CIRCLE_RADIUS * count);
                        // When the runnable signals it, any earlier second ring is stopped and a
                        // fresh one starts from the same centre.
                        if(addCircle2) {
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
     * Same animation as addCircle, but it ignores the addCircle2 flag, so the chain of rings stops
     * at two.
     */
    private void addCircle2(final ILatLng latLng) {
        if(mMapAdapter == null) {
            return;
        }
        final ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 0x4a, 0xff));
        mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
        mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onNext(final ICircle circle, final int count, boolean addCircle2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(count > 0) {
                            circle.setFillColor(Color.argb((32 - count) * 3/2, 0, 0x4a, 0xff));
                        }
                        circle.setCenter(latLng);
                        circle.setRadius(CIRCLE_RADIUS * count);
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
    }

    /**
     * Stopping is left to the runnable; null means no ring has been started yet.
     */
    private void removeCircle() {
        if(mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }

    private void removeCircle2() {
        if(mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    /**
     * Both ring animations are stopped on release, so their callbacks no longer update circles
     * after the screen goes away.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        removeCircle();
        removeCircle2();
    }

    /**
     * Works like the locate-me button but needs the full cached location for NavigationUtils. When
     * there is none, it offers the GPS settings or, if GPS is already on, shows a different toast.
     */
    private void navigation() {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if(clientLocation != null) {
            NavigationUtils.navigation(getActivity(), clientLocation, mBusinessInfoBean);
        } else {
            if(!DeviceUtils.isOpenGPS(getContext())) {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_995),
                        PetStringUtil.getString(R.string.pet_text_195),
                        PetStringUtil.getString(R.string.pet_text_802),
                        false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                                Intent i = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), i)) {
                                    startActivity(i);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                }
                            }
                        }, null);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
            }
        }
    }

    /**
     * The map gets resume, pause, save and destroy only when it was created, which it is not when
     * onSafeCreate finished early.
     */
    @Override
    protected void onSafeResume(){
        super.onSafeResume();
        if(mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if(mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if(mMap != null) {
            mMap.onDestroy();
        }
    }
}
