/*
 * Static accessors keep the skin plugin's settings for each account: path, suffix, package, theme
 * name and theme version. Each call goes through the account's preferences store manager, in a
 * cache named "skin_plugin_pref". Getters fall back to "" for text and 0 for the version when
 * nothing is stored, and clearSkinPref empties the whole cache at once. The private constructor
 * means the class is only used through its static methods.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class ThemePreferencesStore {
    public static final String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";
    public static final String KEY_PLUGIN_PATH = "key_plugin_path";

    public static final String KEY_PLUGIN_THEME_VERSION = "key_plugin_theme_version";
    public static final String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public static final String KEY_PLUGIN_THEME_NAME = "key_plugin_theme_name";

    private ThemePreferencesStore() {
    }

    /**
     * Gives back "" if no path was saved for this account.
     */
    public static String getPluginPath(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount(
                "skin_plugin_pref",
                KEY_PLUGIN_PATH,
                "");
    }

    public static String getSuffix(Account account){
        return account.getPreferencesStoreManager().getStringCacheByAccount(
                "skin_plugin_pref",
                KEY_PLUGIN_SUFFIX,
                "");
    }

    /**
     * Removes every skin setting for the account together, not a single key.
     */
    public static void clearSkinPref(Account account){
        account.getPreferencesStoreManager().clearCacheByAccount("skin_plugin_pref");
    }

    /**
     * The save calls take their arguments in the order value, cache name, key, which is the
     * reverse of the getters, where the cache name and key come first.
     */
    public static void putPluginPath(Account account, String pluginPath){
        account.getPreferencesStoreManager().saveStringCacheByAccount(pluginPath, "skin_plugin_pref", KEY_PLUGIN_PATH);
    }

    public static void putPluginPkg(Account account, String pkg){
        account.getPreferencesStoreManager().saveStringCacheByAccount(pkg, "skin_plugin_pref", KEY_PLUGIN_PKG);
    }

    public static String getPluginPkgName(Account account){
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_PKG, "");
    }

    /**
     * A return value of 0 means no theme version has been saved for this account.
     */
    public static int getPluginThemeVersion(Account account){
        return account.getPreferencesStoreManager().getIntCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_VERSION, 0);
    }

    public static void putPluginThemeVersion(Account account, int version){
        account.getPreferencesStoreManager().saveIntCacheByAccount(version, "skin_plugin_pref", KEY_PLUGIN_THEME_VERSION);
    }

    public static String getPluginThemeName(Account account){
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_NAME, "");
    }

    public static void putPluginThemeName(Account account, String name){
        account.getPreferencesStoreManager().saveStringCacheByAccount(name, "skin_plugin_pref", KEY_PLUGIN_THEME_NAME);
    }

    public static void putPluginSuffix(Account account, String suffix){
        account.getPreferencesStoreManager().saveStringCacheByAccount(suffix, "skin_plugin_pref", KEY_PLUGIN_SUFFIX);
    }
}
