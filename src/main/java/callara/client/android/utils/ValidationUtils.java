package callara.client.android.utils;

import java.util.regex.Pattern;

public class ValidationUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when the text holds nothing but whitespace and line breaks.
     */
    public static boolean isEmptyContent(String text) {
        return text == null || text.replaceAll("[\\s\\u3000]", "").length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * True when the text is made of digits only.
     */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /**
     * A password has 6 to 16 characters.
     */
    public static boolean isPassword(String text) {
        return length(text, 6, 16);
    }

    /**
     * True when the text length is within min..max, both included.
     */
    public static boolean length(String text, int min, int max) {
        return text != null && text.length() >= min && text.length() <= max;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isChinaMobileNumberValidation(String text) {
        return text != null && CHINA_MOBILE.matcher(text).matches();
    }
}
