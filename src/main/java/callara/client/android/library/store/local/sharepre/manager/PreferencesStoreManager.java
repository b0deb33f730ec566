/*
 * Reads, writes and deletes key/value entries in named preference stores through
 * LocalPreferencesHelper, building a new helper around BaseApplication.app on every call. Each
 * operation comes in two forms: a plain one that uses the given store name as is, and a ByAccount
 * one that appends the UUID of the account held by this instance, so each account gets its own
 * copy of a store. Typed values go straight to the helper, while arbitrary objects are converted
 * to and from a string by GsonUtils. The ToCommonDB methods fix the store name to "common", and
 * commmitToDisk flushes a fixed list of stores under both kinds of name.
 */
package callara.client.android.library.store.local.sharepre.manager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

public class PreferencesStoreManager {

    /**
     * Account whose UUID is appended to the store name in every ByAccount method and in the second
     * half of commmitToDisk. It is set once in the constructor and never reassigned, so a
     * different account needs a new manager. If it is null, every method that reads getUuid throws
     * NullPointerException, while the plain methods still work.
     */
    private Account mAccount;

    /**
     * The account is kept as given, with no null check, so a bad value only fails later, when a
     * method reads its UUID.
     */
    public PreferencesStoreManager(Account account){
        mAccount = account;
    }

    /**
     * Reads the entry as a string from the account's store and passes it to GsonUtils.parseIfNull
     * with the target class. It therefore finds only values written under the same store name, key
     * and account, such as those saved by saveCacheByAccount. For example, store "common" for an
     * account whose UUID is u1 opens the store named "commonu1".
     */
    public synchronized <T> T getCacheByAccount(Class<T> clazz,
                                                String storeName, String key) {
        // The name is a plain concatenation with no separator, so the plain store "commonu1" and
        // the account store "common" for UUID u1 resolve to the same store name.
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return GsonUtils.getInstance().parseIfNull(clazz,
                localPreferencesHelper.getString(key));

    }

    /**
     * With no default given, a missing key reads as whatever LocalPreferencesHelper.getLong(key)
     * returns; use the overload below to choose the fallback.
     */
    public synchronized long getLongCacheByAccount(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getLong(key);
    }

    /**
     * The supplied default is passed on to LocalPreferencesHelper.getLong(key, defaultValue) for
     * this account's store, so the caller decides what an absent key reads as.
     */
    public synchronized long getLongCacheByAccount(String storeName, String key,
                                                  long defaultValue) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getLong(key, defaultValue);
    }

    public synchronized int getIntCacheByAccount(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getInt(key);
    }

    public synchronized int getIntCacheByAccount(String storeName, String key,
                                                 int defaultValue) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getInt(key, defaultValue);
    }

    /**
     * Float reads have no overload that takes a default, so a missing key always gets the helper's
     * own fallback.
     */
    public synchronized float getFloatCacheByAccount(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getFloat(key);
    }

    /**
     * Strings are returned exactly as the helper reads them, with no GsonUtils parsing, unlike
     * getCacheByAccount.
     */
    public synchronized String getStringCacheByAccount(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getString(key);
    }

    public synchronized String getStringCacheByAccount(String storeName, String key,
                                                       String defaultValue) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getString(key, defaultValue);

    }

    public synchronized boolean getBooleanCacheByAccount(String storeName,
                                                         String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getBoolean(key);
    }

    public synchronized boolean getBooleanCacheByAccount(String storeName,
                                                         String key, boolean defaultValue) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        return localPreferencesHelper.getBoolean(key, defaultValue);
    }

    /**
     * These are shortcuts into the account's "common" store. One synchronized method calling
     * another on the same instance works because Java monitors are reentrant.
     */
    public synchronized <T> T getCacheToCommonDBByAccount(Class<T> clazz,
                                                          String key) {
        return getCacheByAccount(clazz, "common", key);
    }

    public synchronized long getLongCacheToCommonDBByAccount(String key) {
        return getLongCacheByAccount("common", key);
    }

    public synchronized int getIntCacheToCommonDBByAccount(String key) {
        return getIntCacheByAccount("common", key);
    }

    public synchronized float getFloatCacheToCommonDBByAccount(String key) {
        return getFloatCacheByAccount("common", key);
    }

    public synchronized String getStringCacheToCommonDBByAccount(String key) {
        return getStringCacheByAccount("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDBByAccount(String key) {
        return getBooleanCacheByAccount("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDBByAccount(String key,
                                                                   boolean defaultValue) {
        return getBooleanCacheByAccount("common", key, defaultValue);
    }

    /**
     * Runs the same string read and GsonUtils parse as getCacheByAccount, but against the store
     * named exactly storeName, which all accounts share. A value saved with saveCacheByAccount is
     * not visible here, because that store name carries the UUID suffix.
     */
    public synchronized <T> T getCache(Class<T> clazz, String storeName,
                                       String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return GsonUtils.getInstance().parseIfNull(clazz,
                localPreferencesHelper.getString(key));

    }

    /**
     * Unlike the account getters, the plain typed getters offer no overloads that take a default.
     */
    public synchronized long getLongCache(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return localPreferencesHelper.getLong(key);
    }

    public synchronized int getIntCache(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return localPreferencesHelper.getInt(key);
    }

    public synchronized float getFloatCache(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return localPreferencesHelper.getFloat(key);
    }

    public synchronized String getStringCache(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return localPreferencesHelper.getString(key);
    }

    public synchronized boolean getBooleanCache(String storeName, String key) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        return localPreferencesHelper.getBoolean(key);
    }

    /**
     * These read the shared store named "common", which is a different store from the
     * "common"-plus-UUID store used by the ByAccount common methods.
     */
    public synchronized <T> T getCacheToCommonDB(Class<T> clazz, String key) {
        return getCache(clazz, "common", key);
    }

    public synchronized long getLongCacheToCommonDB(String key) {
        return getLongCache("common", key);
    }

    public synchronized int getIntCacheToCommonDB(String key) {
        return getIntCache("common", key);
    }

    public synchronized float getFloatCacheToCommonDB(String key) {
        return getFloatCache("common", key);
    }

    public synchronized String getStringCacheToCommonDB(String key) {
        return getStringCache("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDB(String key) {
        return getBooleanCache("common", key);
    }

    // ///////////////////SAVE ACCOUNT CACHE/////////////////////////

    public synchronized <T> void saveCacheByAccount(T object, String storeName,
                                                    String key) {
        // Before saving, the object passes through GsonUtils.parseIfNull, the counterpart of the
        // parse in getCacheByAccount. Reading it back therefore needs a class the stored string
        // can be parsed into.
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key,
                GsonUtils.getInstance().parseIfNull(object));
    }

    /**
     * Primitives are written without conversion, through the saveOrUpdate overload that the
     * compiler picks from the parameter type, here long.
     */
    public synchronized void saveLongCacheByAccount(long value, String storeName,
                                                    String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key, value);

    }

    public synchronized void saveIntCacheByAccount(int value, String storeName,
                                                   String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key, value);
    }

    public synchronized void saveFloatCacheByAccount(float value, String storeName,
                                                     String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key, value);
    }

    public synchronized void saveBooleanCacheByAccount(boolean value, String storeName,
                                                       String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key, value);
    }

    public synchronized void saveStringCacheByAccount(String value, String storeName,
                                                      String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName
                + mAccount.getUuid()).saveOrUpdate(key, value);
    }

    /**
     * Arguments come in the order value then key, with the store fixed to "common";
     * saveCacheByAccount still appends the account UUID.
     */
    public synchronized <T> void saveCacheByAccountToCommonDB(T object, String key) {
        saveCacheByAccount(object, "common", key);
    }

    public synchronized void saveLongCacheByAccountToCommonDB(long value, String key) {
        saveLongCacheByAccount(value, "common", key);

    }

    public synchronized void saveIntCacheByAccountToCommonDB(int value, String key) {
        saveIntCacheByAccount(value, "common", key);
    }

    public synchronized void saveFloatCacheByAccountToCommonDB(float value, String key) {
        saveFloatCacheByAccount(value, "common", key);
    }

    public synchronized void saveBooleanCacheByAccountToCommonDB(boolean value, String key) {
        saveBooleanCacheByAccount(value, "common", key);
    }

    public synchronized void saveStringCacheByAccountToCommonDB(String value, String key) {
        saveStringCacheByAccount(value, "common", key);
    }
    // ///////////////////SAVE ACCOUNT CACHE/////////////////////////

    public synchronized <T> void saveCache(T object, String storeName,
                                           String key) {
        // Writes into the store named exactly storeName, which all accounts share, using the same
        // GsonUtils conversion as saveCacheByAccount.
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, GsonUtils.getInstance().parseIfNull(object));
    }

    public synchronized void saveLongCache(long value, String storeName,
                                           String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, value);

    }

    public synchronized void saveIntCache(int value, String storeName,
                                          String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, value);
    }

    public synchronized void saveFloatCache(float value, String storeName,
                                            String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, value);
    }

    public synchronized void saveBooleanCache(boolean value, String storeName,
                                              String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, value);
    }

    public synchronized void saveStringCache(String value, String storeName,
                                             String key) {
        new LocalPreferencesHelper(BaseApplication.app, storeName)
                .saveOrUpdate(key, value);
    }

    /**
     * These write to the shared "common" store, so readers must use the matching getters without
     * ByAccount to see the values.
     */
    public synchronized <T> void saveCacheToCommonDB(T object, String key) {
        saveCache(object, "common", key);
    }

    public synchronized void saveLongCacheToCommonDB(long value, String key) {
        saveLongCache(value, "common", key);

    }

    public synchronized void saveIntCacheToCommonDB(int value, String key) {
        saveIntCache(value, "common", key);
    }

    public synchronized void saveFloatCacheToCommonDB(float value, String key) {
        saveFloatCache(value, "common", key);
    }

    public synchronized void saveBooleanCacheToCommonDB(boolean value, String key) {
        saveBooleanCache(value, "common", key);
    }

    public synchronized void saveStringCacheToCommonDB(String value, String key) {
        saveStringCache(value, "common", key);
    }

////clear

    public synchronized <T> void clearCacheByAccount(
            String storeName, String key) {
        // Removes one key from the account's store. Other keys in that store, and the same key in
        // the plain store of that name, are left in place.
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        localPreferencesHelper.del(key);
    }

    public synchronized <T> void clearCacheByAccountToCommonDB( String key) {
        clearCacheByAccount("common", key);
    }

   /**
    * Deletes the key only from the store named exactly storeName; copies for each account, whose
    * names carry a UUID suffix, are untouched.
    */
   public synchronized <T> void clearCache( String storeName, String key) {
       LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
               BaseApplication.app, storeName);
       localPreferencesHelper.del(key);

   }

    public synchronized <T> void clearCacheToCommonDB( String key) {
        clearCache( "common", key);
    }

        //clear entire database
    public synchronized <T> void clearCacheByAccount(
            String storeName) {
        // clear empties the whole account store, not one key. Stores of other accounts and the
        // plain store of the same name keep their data.
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName + mAccount.getUuid());
        localPreferencesHelper.clear();
    }

    /**
     * Empties only "common" plus this account's UUID, not the shared "common" store.
     */
    public synchronized <T> void clearCacheByAccountToCommonDB() {
        clearCacheByAccount("common");
    }

    /**
     * Empties the shared store only; copies for each account, whose names carry a UUID suffix,
     * keep their entries.
     */
    public synchronized <T> void clearCache(String storeName) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(
                BaseApplication.app, storeName);
        localPreferencesHelper.clear();

    }

    public synchronized <T> void clearCacheToCommonDB() {
        clearCache("common");
    }

    /**
     * Flushes each store on a fixed list of names, first under the bare names and then under the
     * names with this account's UUID appended. A store whose name is not on these lists, even one
     * written through the methods above, is not flushed here. LastLoginAccount and LoginAccount
     * appear only in the bare list. Because the second half reads mAccount.getUuid(), a null
     * account throws only after the bare stores have already been flushed.
     */
    public synchronized void commmitToDisk() {
        // all store db static(not change with user account)
        new LocalPreferencesHelper(BaseApplication.app,
                "common").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "host").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "LastLoginAccount").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "LoginAccount").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "Chat_Draft_").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "Chat_Setting_").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "updatedContact_").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "statistics").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "LastClientLocation").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "face").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "hardware").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "news").commmitToDisk();
        new LocalPreferencesHelper(BaseApplication.app,
                "skin_plugin_pref").commmitToDisk();
        // all store db dynamic(change with user account)
        new LocalPreferencesHelper(
                BaseApplication.app,
                "common" + mAccount.getUuid()
        ).commmitToDisk();
        // Each suffixed name is built the same way as in the ByAccount methods, so this flushes
        // exactly the stores they write for the current account, as long as the base name is on
        // this list.
        new LocalPreferencesHelper(
                BaseApplication.app,
                "host" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "Chat_Draft_" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "Chat_Setting_" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "updatedContact_" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "statistics" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "LastClientLocation" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "face" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "hardware" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "news" + mAccount.getUuid()
        ).commmitToDisk();
        new LocalPreferencesHelper(
                BaseApplication.app,
                "skin_plugin_pref" + mAccount.getUuid()
        ).commmitToDisk();
    }
}
