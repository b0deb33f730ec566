package callara.client.android.utils.java;

/**
 * Float versions of Math functions (android.util.FloatMath is gone from newer platforms).
 */
public class FloatMath {

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
