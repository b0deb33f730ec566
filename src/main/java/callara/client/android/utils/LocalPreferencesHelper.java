/*
 * Wraps one private preferences file, opened once at construction. Each save, delete and clear
 * opens a fresh editor that carries just its one change, so no editor or batch state is kept
 * between calls. Reads go straight to the same SharedPreferences. Overloads without a default fall
 * back to null, false or 0.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. Writes are applied at once (later reads see them)
 * and reach the disk in the background; commmitToDisk writes synchronously.
 */
public class LocalPreferencesHelper {

    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String name) {
        // Helpers built with the same name share one SharedPreferences object, so each sees the
        // others' writes.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveOrUpdate(String key, String value) {
        // Passing a null value acts like removing the key, so a later getString gives its default.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveOrUpdate(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveOrUpdate(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveOrUpdate(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void saveOrUpdate(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // Gives null when the key is absent. It throws ClassCastException if the key was saved as
        // another type, and the same holds for every getter here.
        return mPreferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public float getFloat(String key) {
        return mPreferences.getFloat(key, 0f);
    }

    public void del(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Writes the file to disk now.
     */
    public void commmitToDisk() {
        // commit runs on the calling thread and waits for the write to finish, unlike the apply
        // that every other writer here uses.
        mPreferences.edit().commit();
    }
}
