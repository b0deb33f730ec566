package callara.client.android.utils.java;

import java.util.HashMap;
import java.util.Map;

public class TypeTools {

    private static final Map<Class<?>, Class<?>> PRIMITIVES = new HashMap<>();

    static {
        PRIMITIVES.put(boolean.class, Boolean.class);
        PRIMITIVES.put(byte.class, Byte.class);
        PRIMITIVES.put(char.class, Character.class);
        PRIMITIVES.put(short.class, Short.class);
        PRIMITIVES.put(int.class, Integer.class);
        PRIMITIVES.put(long.class, Long.class);
        PRIMITIVES.put(float.class, Float.class);
        PRIMITIVES.put(double.class, Double.class);
        PRIMITIVES.put(void.class, Void.class);
    }

    /**
     * The class itself, or for a primitive type its wrapper class (boolean gives Boolean).
     */
    public static Class<?> getClass(Class<?> type) {
        Class<?> wrapper = PRIMITIVES.get(type);
        return wrapper != null ? wrapper : type;
    }

    /**
     * The class of the object (a boxed primitive gives its wrapper class), or null for null.
     */
    public static Class<?> getClass(Object object) {
        return object == null ? null : object.getClass();
    }
}
