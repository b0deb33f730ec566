/*
 * A request first stops any running updates, checks that fine or coarse location permission is
 * granted, and picks an enabled provider. A one-shot request may finish at once with the cached
 * last fix; otherwise a platform listener is registered on the main looper. Each fix goes through
 * onFix, which posts the coordinate callback and then resolves the place on a background executor.
 * Only one platform listener is held at a time, in mUpdatesListener, so each new request cancels
 * the previous one. release() must be called to end interval updates.
 */
package callara.client.android.library.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.List;

/**
 * Gets the device position through the platform LocationManager. Every fix is reported as a
 * ClientLatLng and kept in ClientLocationStore; the fix is also turned into a ClientLocation by
 * reverse geocoding and matching the names against the region database. Callbacks arrive on the
 * main thread.
 */
public class ClientLocationManager {

    /**
     * For one fix, the ClientLatLng callback is posted right away, but the ClientLocation one only
     * after reverse geocoding succeeds, so the second may never come. onError carries permission,
     * provider and lookup failures.
     */
    public interface ClientLocationListener {

        void onSuccess(ClientLocationManager locationManager, ClientLocation clientLocation);

        void onSuccess(ClientLocationManager locationManager, ClientLatLng clientLatLng);

        void onError(ClientLocationManager locationManager, ClientException clientException);
    }

    private final Context mContext;
    /**
     * Not final, because release() clears it. Every posted callback reads it at run time, so
     * callbacks already queued when release() runs are dropped.
     */
    private ClientLocationListener mListener;
    /**
     * Non-null exactly while a platform listener is registered; stopUpdates() uses it to
     * unregister.
     */
    private LocationListener mUpdatesListener;

    public ClientLocationManager(Context context, ClientLocationListener listener) {
        // Only the application context is kept, so the manager holds no reference to the component
        // that created it.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /**
     * One fix: the last known position if the platform has one, otherwise the next update.
     */
    public void requestLocationAndAddress(boolean withAddress) {
        // once is true, the interval is 0 and highAccuracy is false, so the network provider is
        // preferred when it is enabled.
        request(withAddress, false, true, 0);
    }

    /**
     * Fixes every intervalTime ms until release(). highAccuracy prefers the GPS provider.
     */
    public void requestLocationIntervalTime(boolean withAddress, boolean highAccuracy, long intervalTime) {
        // Updates continue until release() or another request, since the listener is not removed
        // after a fix.
        request(withAddress, highAccuracy, false, intervalTime);
    }

    /**
     * Stops updates and drops the listener; nothing is reported afterwards.
     */
    public void release() {
        stopUpdates();
        mListener = null;
    }

    private void request(final boolean withAddress, boolean highAccuracy, final boolean once, long intervalTime) {
        // Clears any listener left from an earlier request, so that two registrations never run at
        // once.
        stopUpdates();
        // Either permission is enough; the error is raised only when both are denied.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callError(new LocationAccessException());
            return;
        }
        final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is handled the same way as having no enabled provider.
        String provider = locationManager == null ? null : chooseProvider(locationManager, highAccuracy);
        if (provider == null) {
            callError(new NoSupportLocationException());
            return;
        }
        try {
            if (once) {
                // With a cached fix, the method returns before registering any listener, so a
                // one-shot request finishes without starting updates.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onFix(last, withAddress);
                    return;
                }
            }
            mUpdatesListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A one-shot listener unregisters itself before handling its first fix, so
                    // later updates are not delivered.
                    if (once) {
                        stopUpdates();
                    }
                    onFix(location, withAddress);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Negative intervals are clamped to 0. The minimum distance is 0, so time alone
            // throttles updates, and callbacks run on the main looper.
            locationManager.requestLocationUpdates(provider, Math.max(0, intervalTime), 0, mUpdatesListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            callError(new LocationAccessException());
        } catch (Exception e) {
            callError(new ClientException(e));
        }
    }

    /**
     * Chooses among enabled providers only: GPS when high accuracy is asked and available, then
     * network, then GPS, then the first one listed. For example, enabled [gps, network] gives
     * network without high accuracy and gps with it, while enabled [passive] gives passive.
     */
    private static String chooseProvider(LocationManager locationManager, boolean highAccuracy) {
        List<String> providers = locationManager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            return null;
        }
        if (highAccuracy && providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return providers.get(0);
    }

    private void stopUpdates() {
        if (mUpdatesListener != null) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(mUpdatesListener);
            }
            mUpdatesListener = null;
        }
    }

    /**
     * The coordinate is saved and reported before the place is looked up, so a caller gets it even
     * when geocoding fails.
     */
    private void onFix(Location location, final boolean withAddress) {
        final ClientLatLng clientLatLng = new ClientLatLng(location.getLatitude(), location.getLongitude());
        ClientLocationStore.getInstance().saveLastClientLatLng(clientLatLng);
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSuccess(ClientLocationManager.this, clientLatLng);
                }
            }
        });
        // The place (country, province, city) is resolved on every fix, as the screens asking for
        // the user's place make plain requests too; only a request for the address reports a
        // failure to resolve it.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the background executor because the geocoder lookup and the database
                    // queries block.
                    final ClientLocation clientLocation = toClientLocation(clientLatLng);
                    ClientLocationStore.getInstance().saveLastClientLocation(clientLocation);
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onSuccess(ClientLocationManager.this, clientLocation);
                            }
                        }
                    });
                } catch (ClientException e) {
                    // Plain coordinate requests swallow place-lookup failures, since the
                    // coordinate was already reported.
                    if (withAddress) {
                        callError(e);
                    }
                } catch (Exception e) {
                    if (withAddress) {
                        callError(new ClientException(e));
                    }
                }
            }
        });
    }

    /**
     * Reverse geocodes the fix and looks the country, province and city names up in the region
     * database. Parts that are not found keep id 0.
     */
    private ClientLocation toClientLocation(ClientLatLng clientLatLng) throws Exception {
        // NoSupportLocationException is a ClientException, so it reaches the first catch in onFix.
        if (!Geocoder.isPresent()) {
            throw new NoSupportLocationException();
        }
        // Only one address is asked for, and that entry decides the place.
        List<Address> addresses = new Geocoder(mContext).getFromLocation(clientLatLng.latitude, clientLatLng.longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            throw new ClientException("no address for this location");
        }
        Address address = addresses.get(0);
        Account account = AccountManager.getInstance().getLoginAccount();
        ClientLocation clientLocation = new ClientLocation();
        clientLocation.setLatitude(clientLatLng.latitude);
        clientLocation.setLongitude(clientLatLng.longitude);
        // Names are matched as the geocoder returns them: country name as the country, admin area
        // as the province, and locality as the city. District is never resolved here, so its id
        // stays 0.
        CountryModel country = ProvinceController.getInstance().getCountryByNameSync(account, address.getCountryName());
        if (country != null) {
            clientLocation.setCountryId((int) country.getCountryID());
        }
        ProvinceModel province = ProvinceController.getInstance().getProvinceByNameSync(account, address.getAdminArea());
        if (province != null) {
            clientLocation.setProvinceId((int) province.getProvinceID());
        }
        CityModel city = ProvinceController.getInstance().getCityByNameSync(account, address.getLocality());
        if (city != null) {
            clientLocation.setCityId((int) city.getCityID());
            // A city match fills in the country and province when their own names did not match.
            // For example, if the admin area is unknown to the database but the locality matches a
            // city, the province id comes from that city.
            if (country == null) {
                clientLocation.setCountryId((int) city.getCountryID());
            }
            if (province == null) {
                clientLocation.setProvinceId((int) city.getProvinceID());
            }
        }
        return clientLocation;
    }

    /**
     * Errors are always posted to the main thread, and they are dropped once release() has cleared
     * the listener.
     */
    private void callError(final ClientException e) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(ClientLocationManager.this, e);
                }
            }
        });
    }
}
