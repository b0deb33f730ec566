/*
 * Base for items whose name exists in simplified Chinese, English and traditional Chinese, with
 * subclasses supplying the three names. getNameByLanguage picks one according to the current app
 * language, and the equals overloads match names across languages.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.LanguageUtil;

import java.util.Locale;

public abstract class LanguageBean {



    /**
     * 中文
     *
     * @return
     */
    protected abstract String getNameByZH();

    /**
     * 英文
     *
     * @return
     */
    protected abstract String getNameByUS();

    /**
     * 台湾
     *
     * @return
     */
    protected abstract String getNameByTW();

    /**
     * "en" selects English and "zh-tw" selects traditional Chinese; any other value, including
     * null, falls back to simplified Chinese.
     */
    public String getNameByLanguage() {
        String language = LanguageUtil.getCurrentLanguage();
        if ("en".equals(language)) {
            return getNameByUS();
        } else if ("zh-tw".equals(language)) {
            return getNameByTW();
        }
        return getNameByZH();
    }

    private String getPinyin() {
        if (!TextUtils.isEmpty(getNameByZH())) {
            return getNameByZH().toLowerCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * A loose match: the strings are equal or either contains the other, so "abc" matches "b"; a
     * null on either side never matches.
     */
    private boolean equal(String name1, String name2) {
        return name1 != null && name2 != null && (name1.equals(name2) || name1.contains(name2) || name2.contains(name1));
    }

    /**
     * Overloads Object.equals rather than overriding it. Returns false unless all three names are
     * present, then matches the given name loosely against each of them and against the lowercased
     * simplified name.
     */
    public boolean equals(String name) {
        return getNameByZH() != null && getNameByUS() != null && getNameByTW() != null && name != null
                && (equal(getNameByZH(), name) || equal(getNameByUS(), name) || equal(getNameByTW(), name) || equal(name, getPinyin()));
    }

    /**
     * A strict comparison: both beans need all three names, and one exactly equal language name is
     * enough.
     */
    public boolean equals(LanguageBean languageBean) {
        return getNameByZH() != null && getNameByUS() != null && getNameByTW() != null &&
                languageBean.getNameByZH() != null && languageBean.getNameByUS() != null && languageBean.getNameByTW() != null
                && (getNameByZH().equals(languageBean.getNameByZH())
                || getNameByUS().equals(languageBean.getNameByUS())
                || getNameByTW().equals(languageBean.getNameByTW()));
    }
}
