package callara.client.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;

public class Helper {

    /**
     * The four bytes of value, high byte first (index 3 holds the lowest 8 bits).
     */
    public static byte[] int2Bytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * The int of four bytes, high byte first; the reverse of int2Bytes.
     */
    public static int bytes2Int(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    /**
     * Rounds percentages to whole numbers that still add up to the rounded total (100 for a full
     * set): each value is rounded down, and the points left over go to the values with the
     * largest fractions. Values that are not numbers (an empty total) count as 0.
     */
    public static int[] getRatioArray(double[] values) {
        int[] result = new int[values.length];
        double sum = 0;
        int floorSum = 0;
        for (int i = 0; i < values.length; i++) {
            double value = Double.isNaN(values[i]) || Double.isInfinite(values[i]) ? 0 : values[i];
            sum += value;
            result[i] = (int) Math.floor(value);
            floorSum += result[i];
        }
        int remaining = (int) Math.round(sum) - floorSum;
        boolean[] used = new boolean[values.length];
        while (remaining > 0) {
            int best = -1;
            double bestFraction = -1;
            for (int i = 0; i < values.length; i++) {
                double value = Double.isNaN(values[i]) || Double.isInfinite(values[i]) ? 0 : values[i];
                double fraction = value - Math.floor(value);
                if (!used[i] && fraction > bestFraction) {
                    bestFraction = fraction;
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            used[best] = true;
            result[best]++;
            remaining--;
        }
        return result;
    }

    /**
     * True when the activity is null, finishing or destroyed.
     */
    public static boolean isDestroyedActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Copies the text to the clipboard.
     */
    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    /**
     * Color.parseColor of the text, or defaultColor when it is empty or not a colour.
     */
    public static int parseColor(String colorString, int defaultColor) {
        if (TextUtils.isEmpty(colorString)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The typeface of the app's loading and hint texts. No font file ships with the app, so this
     * is the default typeface.
     */
    public static Typeface getCustomTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * True where the app's windows draw under a translucent status bar (Android 4.4 and later).
     */
    public static boolean isFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True where the system cannot draw colour emoji itself (before Android 4.4), so the app's
     * own emoji images are used.
     */
    public static boolean emojiCompat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * "a.b.mp3" gives "a.b".
     */
    public static String getFileNameNoExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * The text with the spaces around each line break removed.
     */
    public static String trimSpaceBetweenWrap(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[ \\t\\u3000]*\\n[ \\t\\u3000]*", "\n");
    }

    public static boolean isTelephonyEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Clears the WebView cache; the WebView is made on the activity's UI thread.
     */
    public static void clearWebViewCache(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = new WebView(activity);
                    webView.clearCache(true);
                    webView.destroy();
                } catch (Exception e) {
                    // no WebView on this device
                }
            }
        });
    }
}
