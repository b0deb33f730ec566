package callara.client.android.utils;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /** Colour of the matched parts in getMatchSpannableString. */
    private static final int MATCH_COLOR = 0xff507daf;

    private static final Pattern IMAGE_REF = Pattern.compile("#(\\d+)");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isEmptyOrBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null-safe contains: false when either is null.
     */
    public static boolean contains(String text, String search) {
        return text != null && search != null && text.contains(search);
    }

    /**
     * The text with every line break removed.
     */
    public static String filterNewline(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\r\n]", "");
    }

    /**
     * The text trimmed, with runs of blank lines inside it reduced to one line break.
     */
    public static String filterSpace(String text) {
        if (text == null) {
            return null;
        }
        return text.trim().replaceAll("(\\s*\\n){2,}\\s*", "\n");
    }

    /**
     * Width in pixels of the text drawn at the given text size.
     */
    public static float getTextWidth(String text, float textSize) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * The number of an image reference such as "<!--IMG#3-->" (3), or 0 when it has none.
     */
    public static int findImagePosition(String imageRef) {
        if (imageRef == null) {
            return 0;
        }
        Matcher matcher = IMAGE_REF.matcher(imageRef);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The text with every occurrence of search (ignoring case) coloured, or null when the text
     * or search is empty or search does not occur.
     */
    public static SpannableString getMatchSpannableString(String text, String search) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(search)) {
            return null;
        }
        String lowerText = text.toLowerCase();
        String lowerSearch = search.toLowerCase();
        int index = lowerText.indexOf(lowerSearch);
        if (index < 0) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        while (index >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(MATCH_COLOR), index, index + search.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerSearch, index + search.length());
        }
        return spannableString;
    }
}
