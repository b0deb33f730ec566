/*
 * Hashes text with MD5 and renders byte arrays as lower-case hex; md5 feeds the digest straight
 * into encodeHex.
 */
package callara.client.android.utils.code;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, which is not caught.
            return new String(encodeHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking with 0xF0 before the shift avoids sign extension on negative bytes: 0xAB
            // gives 10, which is 'a', and the low nibble 0x0B gives 'b'.
            out[j++] = DIGITS[(data[i] & 0xF0) >>> 4];
            out[j++] = DIGITS[data[i] & 0x0F];
        }
        return out;
    }
}
