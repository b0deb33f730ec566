/*
 * Decides once per day whether a pet age tip should show, keeping a RaisePetAgeTipsBean with a
 * server timestamp and a needShow flag. The public getter resets the flag to true whenever the
 * stored time is not on the current day, and the public saver stamps the current server time
 * together with the given flag. The day comparison formats both times with TimeUtils.timeFormat3
 * and compares the strings.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.RaisePetAgeTipsBean;
import callara.client.android.utils.TimeUtils;

public class RaisePetAgeTipsPreferencesStore {

    private static RaisePetAgeTipsBean getRaisePetAgeTips(Account account) {
        if (account == null) {
            return null;
        }
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(RaisePetAgeTipsBean.class, "RaisePetAgeTipsBean");
    }

    private static void saveRaisePetAgeTips(Account account, RaisePetAgeTipsBean raisePetAgeTipsBean) {
        if (account == null) {
            return;
        }
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(raisePetAgeTipsBean, "RaisePetAgeTipsBean");
    }

    public static boolean getRaisePetAgeTipsNeedShow(Account account) {
        if (account == null) {
            return false;
        }
        RaisePetAgeTipsBean tipsBean = getRaisePetAgeTips(account);
        if (tipsBean == null) {
            // With nothing stored, the default shows the tip; being dated now, it is not saved
            // until saveRaisePetAgeTipsNeedShow runs.
            tipsBean = new RaisePetAgeTipsBean(BaseApplication.getServerTime(), true);
        }
        // Suppose needShow was saved false yesterday: today the formatted dates differ, so the
        // bean is reset to true and saved, and true is returned.
        if (!isToday(tipsBean.time)) {
            tipsBean.time = BaseApplication.getServerTime();
            tipsBean.needShow = true;
            saveRaisePetAgeTips(account, tipsBean);
        }
        return tipsBean.needShow;
    }

    public static void saveRaisePetAgeTipsNeedShow(Account account, boolean neaShow) {
        if (account == null) {
            return;
        }
        RaisePetAgeTipsBean tipsBean = getRaisePetAgeTips(account);
        if (tipsBean == null) {
            tipsBean  = new RaisePetAgeTipsBean(BaseApplication.getServerTime(), true);
        }
        tipsBean.time = BaseApplication.getServerTime();
        tipsBean.needShow = neaShow;
        saveRaisePetAgeTips(account, tipsBean);
    }

    private static boolean isToday(long time) {
        String nowTime = TimeUtils.timeFormat3(BaseApplication.getServerTime());
        String dataTime = TimeUtils.timeFormat3(time);
        if (nowTime.equals(dataTime)) {
            return true;
        }
        return false;
    }


}
