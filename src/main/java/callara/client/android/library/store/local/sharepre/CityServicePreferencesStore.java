/*
 * Saves and restores the last chosen address as a ClientLocation under one fixed key in the common
 * preferences database, using the non-account store calls for both the write and the read.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class CityServicePreferencesStore {
    private CityServicePreferencesStore(){}

    public static void saveLastChoiceAddress(Account account, ClientLocation location) {
        account.getPreferencesStoreManager().saveCacheToCommonDB(location, "ShopLastChoiceAddress361");
    }

    public static ClientLocation getLastChoiceAddress(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDB(ClientLocation.class, "ShopLastChoiceAddress361");
    }


}
