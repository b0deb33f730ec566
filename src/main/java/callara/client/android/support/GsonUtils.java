package callara.client.android.support;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. The parse methods throw on bad input; the parseIfNull ones give null
 * instead.
 */
public class GsonUtils {

    private static final GsonUtils sInstance = new GsonUtils();

    private final Gson mGson = new Gson();

    public static GsonUtils getInstance() {
        return sInstance;
    }

    private GsonUtils() {
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * The object as JSON.
     */
    public String parse(Object object) {
        return mGson.toJson(object);
    }

    /**
     * The JSON as an object of the class.
     */
    public <T> T parse(Class<T> clazz, String json) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * The JSON as an object of the type (e.g. from a TypeToken).
     */
    public Object parse(Type type, String json) {
        return mGson.fromJson(json, type);
    }

    /**
     * The object as JSON, or null for a null object or when it cannot be written.
     */
    public String parseIfNull(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return mGson.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JSON as an object of the class, or null for empty or unreadable JSON.
     */
    public <T> T parseIfNull(Class<T> clazz, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JSON as an object of the type (e.g. from a TypeToken), or null for empty or unreadable
     * JSON.
     */
    public <T> T parseIfNull(Type type, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
