/*
 * Remembers the last client location and last coordinates across restarts, as JSON in one
 * preferences file named "LastClientLocation" under the keys "default361" and "latlng". Each value
 * also sits in a field of one shared instance. Getters return the field when it is set and
 * otherwise parse the stored JSON. Saves update the field and then the stored copy.
 */
package callara.client.android.library.location;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * 城市坐标信息存储
 */
public class ClientLocationStore {

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds INSTANCE lazily
     * and only once.
     */
    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }

    public static ClientLocationStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ClientLocationStore() {
    }

    /**
     * Null means nothing has been saved since start-up or since the last clear.
     */
    private ClientLocation mLastClientLocation;
    private ClientLatLng mLastClientLatLng;

    public ClientLocation getLastClientLocation() {
        if (mLastClientLocation != null) {
            return mLastClientLocation;
        }
        // A missing or empty stored string yields null.
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        String json = localPreferencesHelper.getString("default361");
        if (!TextUtils.isEmpty(json)) {
            // The parsed object is returned without being kept in the field, so each call re-reads
            // preferences until a save sets it.
            return GsonUtils.getInstance().parseIfNull(ClientLocation.class, json);
        }
        return null;
    }

    public void saveLastClientLocation(ClientLocation clientLocation) {
        mLastClientLocation = clientLocation;
        String json = GsonUtils.getInstance().parseIfNull(clientLocation);

        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.saveOrUpdate("default361", json);
    }

    public ClientLatLng getLastClientLatLng() {
        if (mLastClientLatLng != null) {
            return mLastClientLatLng;
        }
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        // Same fallback as getLastClientLocation, reading the "latlng" key.
        String json = localPreferencesHelper.getString("latlng");
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.getInstance().parseIfNull(ClientLatLng.class, json);
        }
        return null;
    }

    public void saveLastClientLatLng(ClientLatLng clientLatLng) {
        mLastClientLatLng = clientLatLng;
        String json = GsonUtils.getInstance().parseIfNull(clientLatLng);

        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.saveOrUpdate("latlng", json);
    }

    /**
     * Clears both fields and both keys, so both getters return null until the next save.
     */
    public void clearLastClientLocation() {
        mLastClientLocation = null;
        mLastClientLatLng = null;

        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.del("default361");
        localPreferencesHelper.del("latlng");
    }
}
