/*
 * Converts between dp, sp and pixels using the display metrics of the given context, and reports
 * the screen size, density and status bar height. Each call reads the metrics afresh.
 */
package callara.client.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25dp at density 2.625 gives
        // 65.625 + 0.5 = 66.125, so the result is 66.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // 100px at density 3 gives 33.33 + 0.5, so the result is 33dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so the same sp value can give more pixels
        // than dp2px would.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen resolution as "width*height" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 by 1920 screen gives "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * The screen density in dots per inch (DisplayMetrics.densityDpi).
     */
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Height of the status bar in pixels, from the system dimension; 25dp when there is none.
     */
    public static int getStausBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and that case takes the
        // 25dp fallback.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return dp2px(context, 25);
    }
}
