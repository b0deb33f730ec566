/*
 * Reads device facts for the app from Build fields, system services and system properties. getMac
 * and getIMSI catch every exception and fall back to "", so callers get a string and never null
 * from them. Every brand check goes through isBrand, which looks for lowercase substrings in the
 * brand and manufacturer together. isNeedNotice ORs nine of those checks.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The wall-clock time in milliseconds at which the device booted.
     */
    public static long getBootTime() {
        // elapsedRealtime counts milliseconds since boot, deep sleep included. With a wall clock
        // of 1,000,000 ms and 300,000 ms since boot, the result is 700,000. If the user resets the
        // clock, the result moves with it.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The WLAN MAC address, or "" when it cannot be read.
     */
    public static String getMac(Context context) {
        try {
            // The service is fetched through the application context, so it is not tied to the
            // caller's activity context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            // Each step is null-checked, and a SecurityException or any other failure lands in the
            // catch and gives "".
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The subscriber id of the SIM, or "" when it cannot be read.
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId needs phone-state permission. Without it the call throws, and the
            // catch turns that into "".
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The system language tag, e.g. "zh-CN".
     */
    public static String getLanguage(Context context) {
        Locale locale = AndroidUtils.getLanguage(context);
        String country = locale.getCountry();
        // A locale of zh_CN gives "zh-CN". A locale with an empty country, such as plain "en",
        // gives just "en", with no trailing dash.
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Either provider being enabled is enough, and the network provider is only asked when GPS
        // is off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isSupportCameraLedFlash(PackageManager packageManager) {
        return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * True for a large or extra-large screen.
     */
    public static boolean isTablet(Context context) {
        // The mask isolates the size bits. The size constants rise from small to normal, large and
        // xlarge, so comparing with >= LARGE takes in both large and xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True on the brands whose systems stop background apps unless the user puts the app on a
     * white list, so the app shows a tip about it.
     */
    public static boolean isNeedNotice(Context context) {
        return isCoolpadBrand() || isHuaweiBrand() || isLenovoBrand() || isMeizuBrand() || isOppoBrand()
                || isSamsungBrand() || isSmartisanBrand(context) || isVivoBrand() || isXiaomiBrand();
    }

    private static boolean isBrand(String... names) {
        // Brand "HONOR" with manufacturer "HUAWEI" gives "honor huawei", which isHuaweiBrand
        // matches. The match is a substring search, so any name inside either field counts.
        // Locale.ENGLISH keeps lowercasing the same whatever the device language is.
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
        for (String name : names) {
            if (brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiBrand() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isHuaweiBrand() {
        return isBrand("huawei", "honor");
    }

    public static boolean isMeizuBrand() {
        return isBrand("meizu");
    }

    public static boolean isOppoBrand() {
        return isBrand("oppo");
    }

    public static boolean isVivoBrand() {
        return isBrand("vivo");
    }

    public static boolean isSamsungBrand() {
        return isBrand("samsung");
    }

    public static boolean isLenovoBrand() {
        return isBrand("lenovo");
    }

    public static boolean isCoolpadBrand() {
        return isBrand("coolpad", "yulong");
    }

    public static boolean isOnePlusBrand() {
        return isBrand("oneplus");
    }

    public static boolean isLGBrand() {
        return isBrand("lge");
    }

    public static boolean isHTCBrand() {
        return isBrand("htc");
    }

    public static boolean isMotoBrand() {
        return isBrand("motorola", "moto");
    }

    public static boolean isSmartisanBrand(Context context) {
        // Even when neither Build field names the brand, a non-empty (non-null) value of this
        // system property still marks the device.
        return isBrand("smartisan") || !TextUtils.isEmpty(SystemPropertiesProxy.get(context, "ro.smartisan.version"));
    }

    public static boolean isMeituBrand(Context context) {
        return isBrand("meitu");
    }

    public static boolean isIUniBrand(Context context) {
        return isBrand("iuni");
    }

    /**
     * True on MIUI version 4 (system property ro.miui.ui.version.name "V4").
     */
    public static boolean isMiuiV4(Context context) {
        // Putting the literal first makes a null property give false. The match is exact and
        // case-sensitive, so "v4" or "V5" is false.
        return "V4".equals(SystemPropertiesProxy.get(context, "ro.miui.ui.version.name"));
    }
}
