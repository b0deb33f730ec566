/*
 * Formats sizes into short strings with a unit suffix, stepping units at powers of 1024. One
 * method takes bytes and gives two decimals; the other takes kilobytes and rounds to a whole
 * number.
 */
package callara.client.android.utils;

import java.text.DecimalFormat;

public class SizeUtils {
    public static String formetFileSize(long fileS) {
        // The "#.00" pattern always prints two decimals, so 512 becomes "512.00B" and 1536 becomes
        // "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS == 0) {
            return "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static String formetFileSizeKb(int fileS) {
        // The input is in kilobytes, so unit letters run K, M, G and are one step above the byte
        // method.
        String fileSizeString = "0K";
        if (fileS == 0) {
            return fileSizeString;
        }
        if (fileS < 1024) {
            fileSizeString = fileS + "K";
        } else if (fileS < 1048576) {
            // Adding 0.5 before truncating rounds to the nearest whole unit, so 1536 K gives 1.5 +
            // 0.5 = 2, which is "2M".
            fileSizeString = ((int) ((double) fileS / 1024 + 0.5)) + "M";
        } else if (fileS < 1073741824) {
            fileSizeString = ((int) ((double) fileS / 1048576 + 0.5)) + "G";
        }

        return fileSizeString;
    }
}
