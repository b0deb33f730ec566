/*
 * Saves and restores the last filter locations for two screens as ClientLocation objects through
 * the account's preferences store manager. The adopt pair passes a location straight through under
 * one fixed key, while the mate pair builds the location from scaled integer coordinates and goes
 * through the ByAccount store calls; each getter has to use the same call family as its saver to
 * find the value.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class AdoptMatePreferencesStore {
    private AdoptMatePreferencesStore(){}

    public static void saveAdoptLastFillterLocation(Account account, ClientLocation location) {
        account.getPreferencesStoreManager().saveCacheToCommonDB(location, "AdoptLastFillterLocation361");
    }

    public static ClientLocation getAdoptLastFillterLocation(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDB(ClientLocation.class, "AdoptLastFillterLocation361");
    }


    public static void saveMateLastFillterLocation(Account account, long latitude, long longitude, int cityId, int provinceId) {
        ClientLocation location = new ClientLocation();
        location.setCityId(cityId);
        location.setProvinceId(provinceId);
        // Coordinates arrive as integers scaled by one million, so 31230416 becomes about 31.23;
        // zero is kept as exact 0.
        location.setLatitude(latitude == 0 ? 0 : latitude / 1000000.0f);
        location.setLongitude(longitude == 0 ? 0 : longitude / 1000000.0f);
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(location, "MateLastFillterLocation361");
    }

    public static ClientLocation getMateLastFillterLocation(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ClientLocation.class, "MateLastFillterLocation361");
    }
}
