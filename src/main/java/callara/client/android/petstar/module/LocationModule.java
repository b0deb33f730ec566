/*
 * Delivers the device location to a host callback, first from the last value cached in
 * ClientLocationStore and then, unless throttled, from a fresh ClientLocationManager request. It
 * also watches the GPS switch: onActivityCreate records its state and onActivityResume fires
 * onGPSChangeEnable when it has turned on since. ModuleManager supplies the host activity or
 * fragment as the callback. onActivityRelease clears the callback and releases the location
 * manager, and every callback call is guarded against null, so results after release are dropped.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.utils.DeviceUtils;

public class LocationModule extends BaseModule {

    /**
     * Static, so the five-minute throttle is shared by all LocationModule instances in the
     * process; starting at 0 means the first request is never throttled.
     */
    private static long sLastRequestLocationTime = 0;

    private LocationModuleCallback mLocationModuleCallback;

    private ModuleManager mModuleManager;
    /**
     * GPS state seen at the last create or resume, the baseline for detecting a change.
     */
    private boolean mLastGpsStatus;
    /**
     * Created by the first request that passes the throttle and reused by later ones; released in
     * onActivityRelease.
     */
    private ClientLocationManager mClientLocationManager;

    public LocationModule(ModuleManager moduleManager, LocationModuleCallback callback) {
        mModuleManager = moduleManager;
        mLocationModuleCallback = callback;
    }

    @Override
    public String getModuleName() {
        return "LocationModule";
    }

    @Override
    public void onActivityCreateView(View view) {

    }

    @Override
    public void onActivityCreate() {
        mLastGpsStatus = DeviceUtils.isOpenGPS(mModuleManager.getActivity());
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResume() {
        boolean gpsEnable = DeviceUtils.isOpenGPS(mModuleManager.getActivity());
        // Only an off-to-on change fires the callback; turning GPS off just updates the stored
        // state. Example: off at create, user enables it in settings and returns, resume sees true
        // and calls onGPSChangeEnable.
        if (mLastGpsStatus != gpsEnable) {
            if (gpsEnable && mLocationModuleCallback != null) {
                mLocationModuleCallback.onGPSChangeEnable();
            }
        }
        mLastGpsStatus = gpsEnable;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {
        // The callback is cleared before release so listener results arriving afterwards are
        // ignored.
        mLocationModuleCallback = null;
        if (mClientLocationManager != null) {
            mClientLocationManager.release();
        }
    }

    public void getClientLocation(boolean checkGPS, boolean userLocation, boolean limitRequest) {
        // Defaults withAddress to false.
        getClientLocation(checkGPS, userLocation, limitRequest, false);
    }

    public void getClientLocation(boolean checkGPS, boolean userLocation, boolean limitRequest, boolean withAddress) {
        // The GPS check only reports; with GPS off the method still goes on to the cache and the
        // fresh request.
        if (checkGPS) {
            if (mLocationModuleCallback != null) {
                if (!DeviceUtils.isOpenGPS(mModuleManager.getActivity())) {
                    mLocationModuleCallback.onCheckGpsDisEnable();
                } else {
                    mLocationModuleCallback.onCheckGpsEnable();
                }
            }
        }

        // userLocation picks the full ClientLocation from the store, otherwise only a
        // ClientLatLng; either cached value is delivered with isCache true before any fresh
        // request.
        if (userLocation) {
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                if (mLocationModuleCallback != null) {
                    mLocationModuleCallback.onGetClientLocation(clientLocation, true);
                }
            }
            // Returns early only when limitRequest is set, a cached value exists and the last
            // fresh request began under 300000 ms ago. Example: request at t, again at t+120000
            // with a cache, returns after the cached callback; at t+300000 the difference is not
            // less, so it requests again.
            if (limitRequest) {
                if (clientLocation != null) {
                    if ((System.currentTimeMillis() - sLastRequestLocationTime) < 5L * 60L * 1000L) {
                        return;
                    }
                }
            }
            // Stamped when the request starts, not when it succeeds, so a failed request still
            // opens the five-minute window.
            sLastRequestLocationTime = System.currentTimeMillis();
        } else {
            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            if (clientLatLng != null) {
                if (mLocationModuleCallback != null) {
                    mLocationModuleCallback.onGetClientLocation(clientLatLng, true);
                }
            }
            if (limitRequest) {
                if (clientLatLng != null) {
                    if ((System.currentTimeMillis() - sLastRequestLocationTime) < 5L * 60L * 1000L) {
                        return;
                    }
                }
            }
            sLastRequestLocationTime = System.currentTimeMillis();
        }

        // The listener reads mLocationModuleCallback at delivery time, not when it was created, so
        // a released module drops results.
        if (mClientLocationManager == null) {
            mClientLocationManager = new ClientLocationManager(mModuleManager.getActivity(), new ClientLocationManager.ClientLocationListener() {

                @Override
                public void onError(ClientLocationManager locationManager, ClientException clientException) {
                    if (mLocationModuleCallback != null) {
                        mLocationModuleCallback.onGetClientLocationError(clientException);
                    }
                }

                @Override
                public void onSuccess(ClientLocationManager locationManager, ClientLocation clientLocation) {
                    if (mLocationModuleCallback != null) {
                        mLocationModuleCallback.onGetClientLocation(clientLocation, false);
                    }
                }

                @Override
                public void onSuccess(ClientLocationManager locationManager, ClientLatLng clientLocation) {
                    if (mLocationModuleCallback != null) {
                        mLocationModuleCallback.onGetClientLocation(clientLocation, false);
                    }
                }
            });
        }

        // withAddress is passed on each call, so the shared manager can be asked with or without
        // an address per request.
        mClientLocationManager.requestLocationAndAddress(withAddress);
    }

    /**
     * Implemented by the host; ModuleManager casts its activity or fragment to this type when
     * creating the module.
     */
    public interface LocationModuleCallback {

        void onCheckGpsEnable();

        void onCheckGpsDisEnable();

        void onGetClientLocation(ClientLocation clientLocation, boolean isCache);

        void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache);

        void onGetClientLocationError(ClientException clientException);

        void onGPSChangeEnable();

    }

}
