/*
 * Keeps an activity message count and an unread party counter for an account in the common
 * preferences database. The activity check reads a long and treats any positive value as new, and
 * resetting clears the stored entry.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;

public class PartyPreferencesStore {
    public static boolean hasNewActivityMsg(Account account) {
        long unReadCount = account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("activityCount");
        if (unReadCount > 0) {
            return true;
        }
        return false;
    }

    public static void resetNewActivityMsg(Account account, long count) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("activityCount");
    }

    public static void clearUnReadPartyCount(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadPartyCountBean");
    }

    public static ReceiveUnReadPartyMessageRequestBody getUnReadPartyCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadPartyMessageRequestBody.class, "UnReadPartyCountBean");
    }

    public static void saveUnReadPartyCount(Account account, ReceiveUnReadPartyMessageRequestBody unReadPartyCountBean) {
        // A null body or one with num 0 is not saved, so a stored nonzero counter only goes away
        // through clearUnReadPartyCount.
        if (unReadPartyCountBean != null && unReadPartyCountBean.num != 0) {
            account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(unReadPartyCountBean, "UnReadPartyCountBean");
        }
    }
}
