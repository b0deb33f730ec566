/*
 * Stores an unread count and a last choice time as longs through the ByAccount common database
 * calls. Every method tolerates a null account: getters return 0 and savers do nothing.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class DynamicPreferencesStore {

    private DynamicPreferencesStore(){}

    public static long getDynamicUnReadCount(Account account) {
        if (account == null) {
           return 0;
        }
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("DynamicUnReadCount");
    }

    public static void saveDynamicUnReadCount(Account account, long unReadCount) {
        if (account == null) {
            return;
        }
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(unReadCount, "DynamicUnReadCount");
    }

    public static void saveLastDynamicChoiceTime(Account account, long lastDynamicChoiceTime) {
        if (account == null) {
            return;
        }
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(lastDynamicChoiceTime, "LastDynamicTime");
    }

    public static long getLastDynamicChoiceTime(Account account) {
        if (account == null) {
            return 0;
        }
        // Clamped at 0, so a negative stored value reads back as 0; the unread count getter has no
        // such clamp.
        return Math.max(0, account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("LastDynamicTime"));
    }

}
