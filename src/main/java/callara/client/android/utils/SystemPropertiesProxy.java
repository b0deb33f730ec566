/*
 * Reads and writes Android system properties by finding android.os.SystemProperties and its static
 * accessors through reflection on every call, instead of linking to that class directly. Each
 * getter builds a parameter-type array, looks up the public method with that name and signature,
 * and invokes it with a boxed argument array. The class object is passed as the receiver, which
 * reflection ignores for static methods. Every failure in loading, lookup, invocation or cast is
 * swallowed, so getters return their starting value and set reports nothing.
 */
package callara.client.android.utils;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

public class SystemPropertiesProxy {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private SystemPropertiesProxy() {	
    }

    /**
     * Returns the empty string when anything throws, including a null key, because new
     * String(null) throws before the invoke.
     */
    public static String get(Context context, String key) {
    	String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method get = SystemProperties.getMethod("get", typeArgs);
            
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            ret = (String)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Any exception returns def unchanged; a null def also ends in the catch, because new
     * String(def) throws, so null is returned.
     */
    public static String get(Context context, String key, String def) {
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Method get = SystemProperties.getMethod("get", typeArgs);
            
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new String(def);
            ret = (String)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Reflection boxes the primitive int result of getInt into an Integer, which is why the cast
     * works; any failure returns def boxed.
     */
    public static Integer getInt(Context context, String key, int def) {
        Integer ret = Integer.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // int.class, not Integer.class, is needed because getMethod matches parameter types
            // exactly; otherwise the lookup fails and def comes back silently.
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Integer(def);
            ret = (Integer)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }
    
    public static Long getLong(Context context, String key, long def) {
        Long ret = Long.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // As in getInt, long.class matches the primitive parameter, and invoke unboxes the
            // Long argument.
            typeArgs[1] = long.class;
            Method get = SystemProperties.getMethod("getLong", typeArgs);
            
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Long(def);
            ret = (Long)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }
    
    public static Boolean getBoolean(Context context, String key, boolean def) {
        Boolean ret = Boolean.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
			Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = boolean.class;
            Method get = SystemProperties.getMethod("getBoolean", typeArgs);
            
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Boolean(def);
            ret = (Boolean)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Writes through the static set(String, String); a null key or val throws while being copied
     * and is swallowed, so the caller cannot tell whether the write took effect.
     */
    public static void set(Context context, String key, String val) {
    	try{
    		try {
    			DexFile df = new DexFile(new File("/system/app/Settings.apk"));
    		} catch (Exception e) {
    		}
            ClassLoader cl = context.getClassLoader();
            // Class.forName resolves through this class's own loader, not the Context loader that
            // the getters use.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Method set = SystemProperties.getMethod("set", typeArgs);//找出“set”公共函数
            
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new String(val);
            set.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
    }
    
}
