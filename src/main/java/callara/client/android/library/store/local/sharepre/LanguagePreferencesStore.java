/*
 * Stores a chosen locale string and derives one from the device language when nothing is stored.
 * Each save is followed by a commit to disk.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.utils.AndroidUtils;

import java.util.Locale;

public class LanguagePreferencesStore {
    private LanguagePreferencesStore(){}

    public static void saveLanguageLocale(Account account, String locale) {
        account.getPreferencesStoreManager().saveStringCache(locale, "language", "locale");
        account.getPreferencesStoreManager().commmitToDisk();
    }

    public static String getLocaleLanguage(Account account, Context context) {
        String locale = account.getPreferencesStoreManager().getStringCache("language", "locale");
        if (TextUtils.isEmpty(locale)) {
            Locale language = AndroidUtils.getLanguage(context);
            // Only these exact locales map to "en": en_US and plain en do, but en_GB falls through
            // to "zh". zh_HK and Traditional Chinese give "zh-tw".
            if (Locale.US.equals(language) || Locale.ENGLISH.equals(language)) {
                locale = "en";
            } else if (Locale.TRADITIONAL_CHINESE.equals(language) || "zh_HK".equals(language.toString())) {
                locale = "zh-tw";
            } else {
                locale = "zh";
            }
        }
        return locale;
    }
}
