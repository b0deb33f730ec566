/*
 * Cuts text to a weighted budget: chars in the range U+0391 to U+FFE5 count 2 and others count 1.
 * Only a prefix whose weight stays strictly below limitLength is kept.
 */
package callara.client.android.uilibrary.utils;

import android.text.TextUtils;

public class LimitStringUtil {
    public static String limitString(String text, int limitLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int valueLength = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String temp = text.substring(i, i + 1);
            if (temp.length() == 1) {
                if (temp.matches("[\u0391-\uffe5]")) {
                    valueLength += 2;
                } else {
                    valueLength += 1;
                }
            } else {
                valueLength += 2;
            }

            // The test is >=, so "abc" with limit 3 yields "ab": the third char brings the weight
            // to 3 and stops the loop.
            if (valueLength >= limitLength) {
                break;
            }
            builder.append(temp);
        }
        return builder.toString();
    }
}
