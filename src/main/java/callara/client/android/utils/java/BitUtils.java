package callara.client.android.utils.java;

/**
 * Single bits of a byte. Bit 0 is the lowest bit (value 1), bit 7 the highest (value 0x80).
 */
public class BitUtils {

    /**
     * Returns b with the bit at position set to value (1 sets it, 0 clears it).
     */
    public static byte setBitValue(byte b, int position, byte value) {
        if (value != 0) {
            return (byte) (b | (1 << position));
        }
        return (byte) (b & ~(1 << position));
    }

    /**
     * True when the bit at position is set.
     */
    public static boolean checkBitValue(byte b, int position) {
        return ((b >> position) & 1) == 1;
    }
}
