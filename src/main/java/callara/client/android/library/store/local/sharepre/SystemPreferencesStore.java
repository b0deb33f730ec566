/*
 * Keeps small pieces of app state in Android preference files opened through
 * LocalPreferencesHelper, with each call opening a fresh helper rather than holding one. The file
 * name sets the scope: "common" is shared by all accounts, "common", "host" or "updatedContact_"
 * followed by an account UUID is kept per account, and "statistics" holds a single JSON record.
 * Objects are stored as JSON strings through GsonUtils, and contact lists as comma-joined text.
 * The only state held in memory is the static keyboard height cache.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;

import java.util.LinkedList;
import java.util.List;

public class SystemPreferencesStore {

    /**
     * In-memory copy of the soft keyboard height, shared by all callers; 0 means it has not been
     * loaded or set yet, and in that case the getter reads the preferences.
     */
    private static int sKeyboardHeight;

    /**
     * The holder class is initialised by the JVM on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static class SingletonHolder {
        public static final SystemPreferencesStore INSTANCE = new SystemPreferencesStore();
    }

    private SystemPreferencesStore() {
    }

    public static SystemPreferencesStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Unlike the save method, this has no null-context check, and account must be non-null because
     * its UUID picks the per-account file.
     */
    public int getLastSocketConnectDate(Account account, Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common" + account.getUuid());
        return helper.getInt("SocketConnectDate");
    }

    /**
     * A null context makes the call do nothing at all; otherwise the date is written and then
     * commmitToDisk is called on the same helper.
     */
    public void saveLastSocketConnectDate(Account account, Context context, int date) {
        if (context == null) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common" + account.getUuid());
        helper.saveOrUpdate("SocketConnectDate", date);
        helper.commmitToDisk();
    }

    /**
     * Reads from the shared "common" file, so the value does not depend on the logged-in account;
     * 0L comes back when nothing was stored.
     */
    public long getLastApkPatchTime(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getLong("GetApkPatchTime", 0L);
    }

    public void saveLastApkPatchTime(Context context, long time) {
        if (context == null) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate("GetApkPatchTime", time);
        helper.commmitToDisk();
    }

    public static final String INSTALLATION_ID = "installationId";

    public String getInstallationId(Context context) {
        if (context == null) {
            return "";
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getString(INSTALLATION_ID);
    }

    public void saveInstallationId(Context context, String installationId) {
        // An empty or null id is never written, so a stored id cannot be replaced with an empty
        // value through this method.
        if (context == null || TextUtils.isEmpty(installationId)) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(INSTALLATION_ID, installationId);
    }

    public static final String STATISTICS_ID = "statisticsId";

    public long getStatisticsId(Context context) {
        if (context == null) {
            return 0;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        // Any negative stored value is clamped to 0, so callers only see 0 or a positive id.
        return Math.max(0, helper.getLong(STATISTICS_ID));
    }

    public void saveStatisticsId(Context context, long statisticsId) {
        // Passing 0 is ignored, which keeps a stored id in place rather than resetting it.
        if (context == null || statisticsId == 0) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(STATISTICS_ID, statisticsId);
    }

    public static final String LAST_SERVER_TYPE = "lastServerType";

    /**
     * Every failure, including a null context, comes out as a new ClientException, so callers
     * cannot tell the causes apart. A negative stored value is clamped to 0.
     */
    public int getLastServerType(Context context) throws ClientException {
        try {
            if (context == null) {
                throw new ClientException();
            }
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
            return Math.max(0, helper.getInt(LAST_SERVER_TYPE));
        } catch (Exception e) {
            throw new ClientException();
        }
    }

    public void saveLastServerType(Context context, int serverType) {
        if (context == null) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(LAST_SERVER_TYPE, serverType);
    }

    /**
     * The returned entries follow a fixed order: biz, session, upload, staticmap, web, store,
     * shop, device, news, circle. Callers index into the array by position.
     */
    public String[] getHostCache(Context context, Account account) {
        if (context == null) {
            // With no context, an array of empty strings is returned instead of reading the file.
            return new String[]{"", "", "", "", "", "", "", ""};
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "host" + account.getUuid());
        String biz = helper.getString("biz");
        String session = helper.getString("session");
        String upload = helper.getString("upload");
        String staticmap = helper.getString("staticmap");
        String web = helper.getString("web");
        String store = helper.getString("store");
        String shop = helper.getString("shop");
        String device = helper.getString("device");
        String news = helper.getString("news");
        String circle = helper.getString("circle");
        return new String[]{biz, session, upload, staticmap, web, store, shop, device, news, circle};
    }

    /**
     * Reads only the "session" entry from the same per-account "host" file that getHostCache uses.
     */
    public String getSessionHostCache(Context context, Account account) {
        if (context == null) {
            return "";
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "host" + account.getUuid());
        return helper.getString("session");
    }

    /**
     * The key is stored as given, so only the names that getHostCache or getSessionHostCache read
     * will ever come back out. Null key or value is ignored.
     */
    public void saveHostCache(Context context, Account account, String key, String value) {
        if (context == null || key == null || value == null) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "host" + account.getUuid());
        helper.saveOrUpdate(key, value);
    }

    private static final String SOFT_KEY_BOARD_HEIGHT = "SoftKeyBoardHeight";

    /**
     * Updates the static cache before persisting, so later reads return this value straight away.
     * A value of 0 or below leaves the cache treated as empty, and the next read goes back to the
     * preferences.
     */
    public void saveSoftKeyBoardHeight(Context context, int height) {
        sKeyboardHeight = height;
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(SOFT_KEY_BOARD_HEIGHT, height);
    }

    public int getSoftKeyBoardHeight(Context context) {
        if (sKeyboardHeight > 0) {
            return sKeyboardHeight;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        // If nothing was stored, the default is half the screen height; for example, a screen
        // height of 1920 gives 960. That default is then cached, though it is not written back to
        // the preferences.
        int height = helper.getInt(SOFT_KEY_BOARD_HEIGHT, ScreenUtils.getScreenHeight(context) / 2);
        sKeyboardHeight = height;
        return sKeyboardHeight;
    }

    private static final String LAUNCH_AD_TIME = "LaunchAd_time";

    public void saveLaunchAdTime(Context context, long time) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(LAUNCH_AD_TIME, time);
    }

    public long getLaunchAdLastTime(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getLong(LAUNCH_AD_TIME);
    }

    private static final String LAUNCH_AD_OPEN_COUNT = "LaunchAd_openCount";

    public void saveLaunchAdOpenCount(Context context, int count) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(LAUNCH_AD_OPEN_COUNT, count);
    }

    public int getLaunchAdOpenCount(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getInt(LAUNCH_AD_OPEN_COUNT);
    }

    private static final String LAUNCH_AD = "LaunchAd";

    /**
     * The bean is saved as a JSON string under "LaunchAd" in the shared file.
     */
    public void saveLaunchConfigure(Context context, ConfigureInfoBean bean) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(LAUNCH_AD, GsonUtils.getInstance().parse(bean));
    }

    /**
     * The stored JSON is converted back into a bean through parseIfNull.
     */
    public ConfigureInfoBean getLaunchConfigure(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(ConfigureInfoBean.class, helper.getString(LAUNCH_AD));
    }

    private static final String DOWNLOAD_APK_ID = "DownloadApkId";

    public void saveDownloadApkId(Context context, long id) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(DOWNLOAD_APK_ID, id);
    }

    public long getDownloadApkId(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getLong(DOWNLOAD_APK_ID);
    }

    private static final String UPDATED_PHONE_CONTACT = "updatedContact_";

    /**
     * The file is chosen by the currently logged-in account, not by a parameter, so a login
     * account must exist when this runs.
     */
    public LinkedList<String> getUploadedPhoneContact(Context context) {
        if (context == null) {
            return new LinkedList<>();
        }
        Account account = AccountManager.getInstance().getLoginAccount();
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_PHONE_CONTACT + account.getUuid());
        String text = helper.getString("phone");
        if (TextUtils.isEmpty(text)) {
            return new LinkedList<>();
        }
        // Splits on commas, so an entry that itself contains a comma comes back as two entries.
        String[] arrs = text.split(",");
        LinkedList<String> phones = new LinkedList<>();
        for (String str : arrs) {
            phones.add(str);
        }
        return phones;
    }

    public void saveUploadedPhoneContact(Context context, List<String> phones) {
        if (context == null || phones == null) {
            return;
        }
        // Each entry is followed by a comma, and the last comma is then removed; for example,
        // ["a","b"] is stored as "a,b". An empty list is stored as "", which the getter reads back
        // as an empty list.
        StringBuffer buffer = new StringBuffer();
        for (String phone : phones) {
            buffer.append(phone).append(",");
        }
        // drop the trailing separator, if any
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        Account account = AccountManager.getInstance().getLoginAccount();
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_PHONE_CONTACT + account.getUuid());
        helper.saveOrUpdate("phone", buffer.toString());
    }

    /**
     * Uses the same per-account file as the phone list, but under the "weibo" key.
     */
    public LinkedList<String> getUploadedWeiboContact(Context context) {
        if (context == null) {
            return new LinkedList<>();
        }
        Account account = AccountManager.getInstance().getLoginAccount();
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_PHONE_CONTACT + account.getUuid());
        String text = helper.getString("weibo");
        if (TextUtils.isEmpty(text)) {
            return new LinkedList<>();
        }
        String[] arrs = text.split(",");
        LinkedList<String> weibos = new LinkedList<>();
        for (String str : arrs) {
            weibos.add(str);
        }
        return weibos;
    }

    public void saveUploadedWeiboContact(Context context, List<String> weibos) {
        if (context == null || weibos == null) {
            return;
        }
        // Joined the same way as the phone list, with each entry followed by a comma and the final
        // comma removed.
        StringBuffer buffer = new StringBuffer();
        for (String phone : weibos) {
            buffer.append(phone).append(",");
        }
        // drop the trailing separator, if any
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        Account account = AccountManager.getInstance().getLoginAccount();
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_PHONE_CONTACT + account.getUuid());
        helper.saveOrUpdate("weibo", buffer.toString());
    }

    /**
     * The flag can only ever be set to true here, and nothing in this class clears it.
     */
    public void setLauncherShortcut(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate("setLauncherShortcut", true);
    }

    public boolean isSetLauncherShortcut(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getBoolean("setLauncherShortcut");
    }

    /**
     * The whole list is stored as a single JSON string under the key "common" inside the separate
     * "statistics" file.
     */
    public void saveStatistics(Context context, StatisticsListBean bean) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        helper.saveOrUpdate("common", GsonUtils.getInstance().parse(bean));
    }

    /**
     * Clearing writes an empty string rather than removing the key, and getStatistics then
     * receives that empty string.
     */
    public void clearStatistics(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        helper.saveOrUpdate("common", "");
    }

    public StatisticsListBean getStatistics(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        return GsonUtils.getInstance().parseIfNull(StatisticsListBean.class, helper.getString("common"));
    }

    private static final String RECEIVE_PROFESSIONAL_TASK_NUM_BODY = "receiveProfessionalTaskNumBody";

    /**
     * Unlike the other per-account values, this lives in the shared "common" file, and the account
     * UUID is appended to the key instead of to the file name.
     */
    public void saveReceiveProfessionalTaskNumBody(Context context, Account account, ReceiveProfessionalTaskNumBody numBody) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(RECEIVE_PROFESSIONAL_TASK_NUM_BODY + account.getUuid(), GsonUtils.getInstance().parse(numBody));
    }

    public ReceiveProfessionalTaskNumBody getReceiveProfessionalTaskNumBody(Context context, Account account) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(ReceiveProfessionalTaskNumBody.class, helper.getString(RECEIVE_PROFESSIONAL_TASK_NUM_BODY + account.getUuid()));
    }
}
