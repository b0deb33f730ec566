/*
 * Tracks whether two guide tips have been shown, as booleans in the common preferences database.
 * The getters report true, meaning nothing to show, when the account is null or the current
 * language is "en", so the tips only appear for other languages; savers do nothing without an
 * account.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.LanguageUtil;

public class GuideTipPreferencesStore {
    private GuideTipPreferencesStore(){}


    public static boolean hasShowedTipMeAnmition(Account account) {
        if (account == null) return true;
        // For "en" the stored flag is never read, so a saved false has no effect there.
        if ("en".equals(LanguageUtil.getCurrentLanguage())) return true;
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDB("meAnmitionShowed");
    }

    public static void saveHasShowedTipMeAnmition(Account account, boolean showed) {
        if (account == null) return;
        account.getPreferencesStoreManager().saveBooleanCacheToCommonDB(showed, "meAnmitionShowed");
    }

    public static boolean hasShowedTipMeTools(Account account) {
        if (account == null) return true;
        if ("en".equals(LanguageUtil.getCurrentLanguage())) return true;
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDB("meTools");
    }

    public static void saveHasShowedTipMeTools(Account account, boolean showed) {
        if (account == null) return;
        account.getPreferencesStoreManager().saveBooleanCacheToCommonDB(showed, "meTools");
    }

}
