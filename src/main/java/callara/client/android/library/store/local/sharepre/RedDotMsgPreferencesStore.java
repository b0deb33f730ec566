/*
 * Tracks red dot badges for an account. A server-sent ReceiveRedDotMessageRequestBody is kept
 * whole under one key. Its publishTimes list holds entries with a place type, a beginTime and a
 * checkTime, and each badge pair of check-time saver and is-showed getter passes its own place
 * type to setCheckTime and isShow. Other badges are plain boolean flags, two of them read with a
 * default of true. A null account makes getRedDotMsg return null, so the place-type badges then
 * read false.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.RedDotPublishTmeBean;
import callara.client.android.library.socket.bean.ReceiveRedDotMessageRequestBody;

public class RedDotMsgPreferencesStore {


    public static ReceiveRedDotMessageRequestBody getRedDotMsg(Account account) {
        if (account == null) {
            return null;
        }
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveRedDotMessageRequestBody.class, "RedDotMsg");
    }

    public static void saveRedDotMsg(Account account, ReceiveRedDotMessageRequestBody redDotMsg) {
        if (account == null) {
            return;
        }
        // The whole stored body is replaced, including any checkTime stamps held in the previous
        // one.
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(redDotMsg, "RedDotMsg");
    }

    public static void saveThemeSkinRedDotCheckTime(Account account) {
        setCheckTime(account, 1);
    }

    public static boolean getThemeSkinRedDotIsShowed(Account account) {
        return isShow(account, 1);
    }

    public static void saveNewVersionRedDotIsShowed(Account account, boolean hasShowed) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(hasShowed, "NewVersionRedDotHasShowed");
    }

    public static boolean getNewVersionRedDotIsShowed(Account account) {
        // Unlike the find friends and dynamics flags, this one is read without an explicit
        // default.
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("NewVersionRedDotHasShowed");
    }

    public static void saveMallRedDotChekTime(Account account) {
        setCheckTime(account, 5);
    }

    public static boolean getMallRedDotIsShowed(Account account) {
        return isShow(account, 5);
    }

    public static void saveStaticStickersCheckTime(Account account) {
        setCheckTime(account, 2);
    }

    public static boolean getStaticStickersIsShowed(Account account) {
        return isShow(account, 2);
    }

    public static void saveDynamicStickersCheckTime(Account account) {
        setCheckTime(account, 3);
    }

    public static boolean getDynamicStickersIsShowed(Account account) {
        return isShow(account, 3);
    }

    public static boolean getBgMusicIsShowed(Account account) {
        return isShow(account, 4);
    }

    public static void saveBgMusicCheckTime(Account account) {
        setCheckTime(account, 4);
    }

    private static void setCheckTime(Account account, int placeType) {
        // Does nothing when no body or no publish times are stored. Otherwise it stamps the
        // current server time on the first entry with this place type and saves the body back,
        // unchanged if no entry matches.
        ReceiveRedDotMessageRequestBody redDotMessageRequestBody = getRedDotMsg(account);
        if (redDotMessageRequestBody == null ||
                redDotMessageRequestBody.publishTimes ==null ||
                redDotMessageRequestBody.publishTimes.isEmpty()) {
            return;
        }
        for (RedDotPublishTmeBean redDotPublishTmeBean : redDotMessageRequestBody.publishTimes) {
            if (redDotPublishTmeBean.placeType == placeType) {
                redDotPublishTmeBean.checkTime = BaseApplication.getServerTime();
                break;
            }
        }
        saveRedDotMsg(account, redDotMessageRequestBody);
    }

    // a red dot shows while the place was last checked before its publish time
    private static boolean isShow(Account account, int placeType) {
        ReceiveRedDotMessageRequestBody redDotMessageRequestBody = getRedDotMsg(account);
        if (redDotMessageRequestBody == null ||
                redDotMessageRequestBody.publishTimes ==null ||
                redDotMessageRequestBody.publishTimes.isEmpty()) {
            return false;
        }
        boolean isShow = false;
        // Only the first entry with the place type counts; with no match the badge stays hidden.
        for (RedDotPublishTmeBean redDotPublishTmeBean : redDotMessageRequestBody.publishTimes) {
            if (redDotPublishTmeBean.placeType == placeType) {
                // For example, checkTime 0 with beginTime 1000 shows the dot; once setCheckTime
                // stamps a server time of 2000, it stays hidden while beginTime is 1000.
                isShow = redDotPublishTmeBean.checkTime < redDotPublishTmeBean.beginTime;
                break;
            }
        }
        return isShow;
    }

    public static void saveFindFriendsRedDotIsShowed(Account account, boolean isShow) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(isShow, "FindFriendsRedDotIsShowed");
    }

    public static boolean getFindFriendsRedDotIsShowed(Account account) {
        // Defaults to true when nothing is stored, as the dynamics flag below also does.
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("FindFriendsRedDotIsShowed", true);
    }
   
    public static void saveDynamicsRedDotIsShowed(Account account, boolean isShow) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(isShow, "DynamicsRedDotIsShowed");
    }

    public static boolean getDynamicsRedDotIsShowed(Account account) {
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("DynamicsRedDotIsShowed", true);
    }

}
