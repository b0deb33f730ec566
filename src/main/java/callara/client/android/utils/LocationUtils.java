package callara.client.android.utils;

import java.util.Locale;

public class LocationUtils {

    /**
     * A distance in metres for display: "850m" below one kilometre, else "1.2km".
     */
    public static String covertSelfDistance(int meters) {
        if (meters < 1000) {
            return meters + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000f);
    }
}
