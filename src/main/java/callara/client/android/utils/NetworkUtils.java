/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, and
 * reads the SIM operator code from TelephonyManager. All the network checks share one private
 * lookup that turns any failure into null, so callers see "offline" rather than an exception.
 */
package callara.client.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Any exception, including a missing system service, yields null, which every caller below
        // treats as no connection.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as not Wi-Fi, just as it counts as
        // unavailable above.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 when offline.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returning -1 keeps "offline" apart from every TYPE_* value.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * The SIM operator code (MCC+MNC), or "" when there is none.
     */
    public static String getSimOperatorInfo(Context context) {
        // Both a null service and a null operator fall back to "", so callers never receive null.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager == null ? null : manager.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
