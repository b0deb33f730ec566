/*
 * Holds one country's dialling code with its names and index letters in three languages, and picks
 * the name and letter to show from the account's language. getNameByLanguage and
 * getLetterByLanguage both read that language from LanguagePreferencesStore; "en" and "zh-tw"
 * select the English or traditional fields, and any other value falls to the simplified ones. The
 * three nested comparators sort entries for each language: by pinyin letter then name, by zhuyin
 * letter then traditional name, or by English name alone, with null fields treated as empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.sharepre.LanguagePreferencesStore;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * 国家 / 地区的电话区号 (one entry of countryCode.json)
 */
public class CountryCodeInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With a leading "+", e.g. "+86"
     */
    public String countryCode;
    /**
     * 中文名
     */
    public String countryName;
    /**
     * 繁体名
     */
    public String countryNameTW;
    /**
     * 英文名
     */
    public String countryNameUS;
    /**
     * 中文名的拼音首字母
     */
    public String letter;
    /**
     * 繁体名的注音首字母
     */
    public String letterTW;

    /**
     * The code without the "+", as the server takes it.
     */
    public String getCountryCode() {
        // replace strips every '+', not only a leading one, so "+1" gives "1"; a null code yields
        // "" and never null.
        return countryCode == null ? "" : countryCode.replace("+", "");
    }

    public String getNameByLanguage(Account account) {
        String language = LanguagePreferencesStore.getLocaleLanguage(account, BaseApplication.app);
        // An empty localized name falls back to the simplified name, so an entry without
        // translations still shows one; the result is null if countryName is null.
        if ("en".equals(language) && !TextUtils.isEmpty(countryNameUS)) {
            return countryNameUS;
        } else if ("zh-tw".equals(language) && !TextUtils.isEmpty(countryNameTW)) {
            return countryNameTW;
        }
        return countryName;
    }

    /**
     * The index letter for the account's language: the first letter of the English name, the
     * zhuyin letter, or the pinyin letter. "#" when there is none.
     */
    public String getLetterByLanguage(Account account) {
        String language = LanguagePreferencesStore.getLocaleLanguage(account, BaseApplication.app);
        String result;
        if ("en".equals(language)) {
            // Only the first character is kept, upper-cased with Locale.US so the device locale
            // cannot change it, e.g. "canada" gives "C"; the empty check makes substring(0, 1)
            // safe.
            result = TextUtils.isEmpty(countryNameUS) ? null : countryNameUS.substring(0, 1).toUpperCase(Locale.US);
        } else if ("zh-tw".equals(language)) {
            // The zhuyin letter is used as stored, with no case change.
            result = letterTW;
        } else {
            result = letter == null ? null : letter.toUpperCase(Locale.US);
        }
        // Null or empty results become "#", e.g. an English account with no countryNameUS.
        return TextUtils.isEmpty(result) ? "#" : result;
    }

    private static int compare(String s1, String s2) {
        // Null counts as "", which sorts before any non-empty string, so entries missing a field
        // come first.
        return (s1 == null ? "" : s1).compareToIgnoreCase(s2 == null ? "" : s2);
    }

    public static class ComparatorCN implements Comparator<CountryCodeInfoBean> {
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            // Ties on the letter are broken by the Chinese name, so entries sharing a letter still
            // get a fixed order.
            int result = CountryCodeInfoBean.compare(o1.letter, o2.letter);
            return result != 0 ? result : CountryCodeInfoBean.compare(o1.countryName, o2.countryName);
        }
    }

    public static class ComparatorTW implements Comparator<CountryCodeInfoBean> {
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            int result = CountryCodeInfoBean.compare(o1.letterTW, o2.letterTW);
            return result != 0 ? result : CountryCodeInfoBean.compare(o1.countryNameTW, o2.countryNameTW);
        }
    }

    public static class ComparatorUS implements Comparator<CountryCodeInfoBean> {
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            // Orders by English name alone; the letter fields are not consulted.
            return CountryCodeInfoBean.compare(o1.countryNameUS, o2.countryNameUS);
        }
    }
}
