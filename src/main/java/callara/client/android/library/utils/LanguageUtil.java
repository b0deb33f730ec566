/*
 * Reads the language stored for the logged-in account ("en", "zh" or "zh-tw") from
 * LanguagePreferencesStore and derives values from it. It maps the language to a numeric code, a
 * Locale for the app's resources, a localized occupation group name, or a short number label with
 * a "k" or ten-thousand unit. Nothing is cached: each helper reads the store again. Two further
 * checks decide whether the device looks Chinese, one from the default locale's country and one
 * from the SIM card's country.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.store.local.sharepre.LanguagePreferencesStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import dravidor.client.android.controller.R;

public class LanguageUtil {
    /**
     * 当前是否为英文环境
     */
    public static boolean isCurrentUseEnglish(){
        String currLanguage = getCurrentLanguage();
        return "en".equals(currLanguage);
    }
    
    /**
     * Reads the preference on every call. isCurrentUseEnglish and the unit helpers go through
     * here, so each of them hits the store.
     */
    public static String getCurrentLanguage() {
        return LanguagePreferencesStore.getLocaleLanguage(AccountManager.getInstance().getLoginAccount(), BaseApplication.app);
    }
    
    /**
     * Any other value, including null or "fr", gives 2, the same as "zh". The constant-first
     * equals calls are null-safe.
     */
    public static int getLanguageCode(String language) {
        int languageCode = 2;
        if ("en".equals(language)) {
            languageCode = 1;
        } else if ("zh".equals(language)) {
            languageCode = 2;
        } else if ("zh-tw".equals(language)) {
            languageCode = 3;
        }
        return languageCode;
    }
    
    /**
     * Applies the same mapping to the stored language. An unknown language gives 2.
     */
    public static int getLanguageCode() {
        String language = getCurrentLanguage();
        int languageCode = 2;
        if ("en".equals(language)) {
            languageCode = 1;
        } else if ("zh".equals(language)) {
            languageCode = 2;
        } else if ("zh-tw".equals(language)) {
            languageCode = 3;
        }
        return languageCode;
    }
    
    public static void saveCurrentLanguage(Account account, String language) {
        LanguagePreferencesStore.saveLanguageLocale(account, language);
    }
    
    /**
     * Mutates the Configuration of the given context's Resources in place. An unlisted or null
     * language falls back to simplified Chinese.
     */
    public static void swapLanguage(Context context, String language) {
        Resources res = context.getResources();// 获得res资源对象
        Configuration config = res.getConfiguration();// 获得设置对象
        DisplayMetrics dm = res.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        if ("en".equals(language)) {
            config.locale = Locale.ENGLISH;
        } else if ("zh".equals(language)) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-tw".equals(language)) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        res.updateConfiguration(config, dm);
    }
    
    /**
     * The account parameter is not read; the choice depends only on the stored language. "zh" and
     * any unlisted value both return groupName.
     */
    public static String setGroupNameByLanguage(Account account, OccupationInfoBean occupation) {
        String currLanguage = getCurrentLanguage();
        if ("en".equals(currLanguage)) {
            return occupation.groupNameUS;
        } else if ("zh-tw".equals(currLanguage)) {
            return occupation.groupNameTW;
        } else {
            return occupation.groupName;
        }
    }
    
    /**
     * 输入数字，按照当前语言转化成带有单位的字符串显示
     * 如：100会转化为100，10000会转化为10k（英文环境）或1万（中文环境）
     */
    public static String getUnitString(int number) {
        // "#.#" keeps at most one fraction digit with DecimalFormat's default HALF_EVEN rounding.
        // For example, English 1250 gives 1.25, which becomes "1.2k". Chinese 15000 gives "1.5"
        // followed by the R.string.wan text. English switches to units above 999 and Chinese above
        // 9999.
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (isCurrentUseEnglish() && number > 999) {
            return decimalFormat.format((double)number/1000) + "k";
        } else if (!isCurrentUseEnglish() && number > 9999) {
            return decimalFormat.format((double)number/10000) + PetStringUtil.getString(R.string.wan);
        } else {
            return String.valueOf(number);
        }
    }
    
    /**
     * Always shows exactly one fraction digit and rounds down. English 1999 gives "1.9k" and
     * Chinese 10000 gives "1.0万". Grouping size 0 disables separators, so int max in English shows
     * as "2147483.6k". Values at or below the threshold, negatives included, stay as plain digits.
     */
    public static String getUnitString2(int number) {
        DecimalFormat formater = new DecimalFormat();
        formater.setMinimumFractionDigits(1);
        formater.setMaximumFractionDigits(1);
        formater.setGroupingSize(0);
        formater.setRoundingMode(RoundingMode.FLOOR);
        if (isCurrentUseEnglish() && number > 999) {
            return formater.format((double)number/1000) + "k";
        } else if (!isCurrentUseEnglish() && number > 9999) {
            return formater.format((double)number/10000) + "万";
        } else {
            return String.valueOf(number);
        }
    }
    
    /**
     * Below 1,000,000 this defers to getUnitString. At or above it, it returns a capped label
     * chosen by the stored language, with simplified Chinese as the fallback.
     */
    public static String getNewsUnitString(int number) {
        if (number < 1000000) {
            return getUnitString(number);
        } else {
            AccountManager.getInstance().getLoginAccount();
            String language = LanguageUtil.getCurrentLanguage();
            String str = "100万+";
            if ("en".equals(language)) 
                str = "1m+";
            else if ("zh-tw".equals(language))
                str = "100萬+";
            else
                str = "100万+";
            return str;
        }
    }

    /**
     * 通过系统默认地区判断是否为中国
     */
    public static boolean isCNWithCountry(){
        // Compares the default locale's country code with "CN" exactly, regardless of the app's
        // stored language.
        if(Locale.getDefault().getCountry().equals("CN")){
            return true;
        }
        return false;
    }

    /**
     * 通过sim卡判断是否为中国版
     */
    public static boolean isCNWithSim(Context mContext){
        boolean isChinaCard = false;
        TelephonyManager t = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // 5 is TelephonyManager.SIM_STATE_READY. In any other state, such as no SIM, the result
        // stays false.
        if (t.getSimState() == 5) {
            String countryCode = t.getSimCountryIso();
            if (!TextUtils.isEmpty(countryCode)) {
                // The ISO code is uppercased with Locale.US before the check, so "cn" also
                // matches.
                if (countryCode.toUpperCase(Locale.US).contains("CN")) {
                    isChinaCard = true;
                } else {
                    isChinaCard = false;
                }
            } else {
                isChinaCard = false;
            }
        }
        return isChinaCard;
    }
}
