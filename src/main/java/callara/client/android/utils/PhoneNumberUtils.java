package callara.client.android.utils;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

    private static final Pattern OVERSEAS_MOBILE = Pattern.compile("^[0-9]{5,15}$");

    /**
     * A mobile number without country code: 5 to 15 digits.
     */
    public static boolean isOverseasMobileNumberValidation(String number) {
        return number != null && OVERSEAS_MOBILE.matcher(number).matches();
    }
}
