/*
 * Keeps small per-account timestamps and a daily check flag in the common preferences database.
 * Resource update times are keyed by resource type, so each type has its own slot, and the getter
 * wraps the stored long back into an UpdateResourceBean.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.utils.TimeUtils;

public class BusinessPreferencesStore {
    private BusinessPreferencesStore(){}

    public static UpdateResourceBean getLastUpdateResourceTimes(Account account, int type) {
        UpdateResourceBean updateResourceBean = new UpdateResourceBean();
        updateResourceBean.type = type;
        // The key is built from the type, so type 3 reads "update_resource_time_3", the same key
        // saveLastUpdateResourceTimes writes.
        updateResourceBean.lastUpdateTime = account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("update_resource_time_" + type);
        return updateResourceBean;
    }

    public static void saveLastUpdateResourceTimes(Account account, UpdateResourceBean updateResourceBean) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(updateResourceBean.lastUpdateTime, "update_resource_time_" +  updateResourceBean.type);
    }

    public static long getLastShowTipWindowAdsTime(Account account) {
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("last_show_tip_windows_ads_time_");
    }

    public static void saveLastShowTipWindowAdsTime(Account account, long lastShowTime) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(lastShowTime, "last_show_tip_windows_ads_time_");
    }

    public static boolean isCheckedVersion(Account account) {
        String time = account.getPreferencesStoreManager().getStringCacheToCommonDB("checkversion");
        String now = TimeUtils.timeFormatToday();
        // The current string is stored before comparing, so the first call after timeFormatToday's
        // string changes returns false and every later call with the same string returns true;
        // calling this method is not read-only.
        account.getPreferencesStoreManager().saveStringCacheToCommonDB(now, "checkversion");
        return now.equals(time);

    }
}
