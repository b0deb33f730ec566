/*
 * Keeps the signed-in account and the most recently used login names in local preferences, exposed
 * through a lazily created process-wide singleton. The account is stored in the "LoginAccount"
 * store as a uuid under "user-key" and as Gson JSON under "user-data". getLoginAccount serves a
 * volatile in-memory copy and falls back to restoreLoginAccount, which reads both keys. Last-used
 * login names live in a separate "LastLoginAccount" store, so clearLoginAccount leaves them in
 * place.
 */
package callara.client.android.library.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LocalPreferencesHelper;

public class AccountManager {
    private LocalPreferencesHelper mLocalPreferencesHelper;
    /**
     * Volatile so a value set by restoreLoginAccount on one thread is seen by getLoginAccount on
     * another; null means nothing is cached.
     */
    private volatile Account mLoginAccount;
    private Gson mGson;

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AccountManager() {
        mLocalPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
    }

    public String getLastLoginAccountUserName() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        return localPreferencesHelper.getString("LastLoginUserName");
    }

    public void saveLastLoginAccountUserName(String userName) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        localPreferencesHelper.saveOrUpdate("LastLoginUserName",userName);
        localPreferencesHelper.commmitToDisk();
    }

    public String getLastLoginEmailAccountUserName() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        return localPreferencesHelper.getString("LastLoginEmailUserName");
    }

    public void saveLastLoginEmailAccountUserName(String userName){
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        localPreferencesHelper.saveOrUpdate("LastLoginEmailUserName",userName);
        localPreferencesHelper.commmitToDisk();
    }

    public void clearLastLoginAccountUserName() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        localPreferencesHelper.del("LastLoginUserName");
        localPreferencesHelper.commmitToDisk();
    }

    public void clearLastLoginEmailAccountUserName(){
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        localPreferencesHelper.del("LastLoginEmailUserName");
        localPreferencesHelper.commmitToDisk();
    }

    /**
     * Never returns null. With no cache it reads preferences. When no account is stored it returns
     * Account.newAccount(0) without caching it, so each call while logged out reads preferences
     * again.
     */
    public Account getLoginAccount() {
        if (mLoginAccount != null) {
            return mLoginAccount;
        } else {
            return restoreLoginAccount();
        }
    }

    /**
     * Always rereads preferences, which also refreshes the cached copy.
     */
    public Account getLoginAccountNoCache() {
        return restoreLoginAccount();
    }

    private Account restoreLoginAccount() {
        Account account = null;
        // A stored uuid is required; without "user-key" the JSON in "user-data" is never parsed.
        if (!TextUtils.isEmpty(mLocalPreferencesHelper.getString("user-key"))) {
            try {
                String userData = mLocalPreferencesHelper.getString("user-data");
                account = getGson().fromJson(userData, new TypeToken<Account>() {}.getType());
            } catch (Exception e) {
                // unreadable stored data is treated as no login account
            }
        }
        if (account == null) {
            mLoginAccount = null;
            return Account.newAccount(0);
        } else {
            mLoginAccount = account;
            return mLoginAccount;
        }
    }

    /**
     * Stores the uuid and JSON but does not call commmitToDisk and does not replace mLoginAccount.
     * getLoginAccount therefore keeps returning any previously cached account until
     * getLoginAccountNoCache or clearLoginAccount runs.
     */
    public void saveLoginAccount(Account account) {
        if (account == null) {
            return;
        }
        mLocalPreferencesHelper.saveOrUpdate("user-key", account.getUuid());
        mLocalPreferencesHelper.saveOrUpdate("user-data", getGson().toJson(account));
    }

    public void clearLoginAccount() {
        mLoginAccount = null;
        // Empties the "LoginAccount" store, including "user-key" and "user-data", so the restore
        // that follows finds no uuid and leaves the cache null.
        mLocalPreferencesHelper.clear();
        commmitToDisk();
        restoreLoginAccount();
    }

    void commmitToDisk() {
        mLocalPreferencesHelper.commmitToDisk();
    }

    private Gson getGson() {
        if (mGson != null) {
            return mGson;
        }
        mGson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        return mGson;
    }

    /**
     * Holder class: the JVM creates INSTANCE exactly once, when getInstance first touches this
     * class.
     */
    private static class SingletonHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }
}
