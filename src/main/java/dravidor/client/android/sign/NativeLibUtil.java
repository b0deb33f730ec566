/*
 * Singleton bridge to a native library that performs three signing operations. Each public method
 * collects the app's package info with its signatures, plus a freshly created AES/ECB/PKCS5Padding
 * Cipher or MD5 MessageDigest. It then passes them to the native overload of the same name along
 * with a type code. Any exception is swallowed and turned into an empty result, and all three
 * wrappers lock on the single instance.
 */
package dravidor.client.android.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import callara.client.android.utils.code.MD5;

import java.security.MessageDigest;

import javax.crypto.Cipher;

public class NativeLibUtil {
    static {
        System.loadLibrary("yourpetsign");
    }

    private NativeLibUtil() {
    }

    public static NativeLibUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class, under the
     * JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        public static final NativeLibUtil INSTANCE = new NativeLibUtil();
    }

    public byte[] sign1(Context context, boolean official, byte[] bytes, int offset, int length) {
        // Serialises the three wrapper methods on the one instance, so at most one of them is
        // inside its native call at a time.
        synchronized (this) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageinfo = packageManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // official maps to type code 1, anything else to 2. A failed package lookup, a
                // missing cipher or a native exception all return a zero-length array, so callers
                // must check the length rather than catch.
                return sign1(context, official ? 1 : 2, packageinfo, cipher, bytes, offset, length);
            } catch (Exception e) {
                return new byte[0];
            }
        }
    }

    public byte[] sign2(Context context, boolean official, byte[] bytes, int offset, int length) {
        synchronized (this) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageinfo = packageManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                return sign2(context, official ? 1 : 2, packageinfo, cipher, bytes, offset, length);
            } catch (Exception e) {
                return new byte[0];
            }
        }
    }

    public String sign3(Context context, boolean official, String text, int value) {
        synchronized (this) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageinfo = packageManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // The native side feeds text and value through the supplied MD5 digest; the
                // returned bytes are then rendered as hex text by MD5.encodeHex.
                byte[] bytes = sign3(context, official ? 1 : 2, packageinfo, messageDigest, text, value);
                return new String(MD5.encodeHex(bytes));
            } catch (Exception e) {
                // Any failure, including in the hex encoding, yields an empty string instead of an
                // exception.
                return "";
            }
        }
    }

    /**
     * The native counterparts receive JCA objects already built in Java; bytes, offset and count
     * describe the slice of input to process.
     */
    public native byte[] sign1(Context context, int type, PackageInfo packageInfo,
                               Cipher cipher, byte[] bytes, int offset, int count);

    public native byte[] sign2(Context context, int type, PackageInfo packageInfo,
                               Cipher cipher, byte[] bytes, int offset, int count);

    public native byte[] sign3(Context context, int type, PackageInfo packageInfo,
                               MessageDigest messageDigest, String text, int value);
}
