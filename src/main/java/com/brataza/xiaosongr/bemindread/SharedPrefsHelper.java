/*
 * Reads and writes typed values in one private preference file. Getters fall back to fixed
 * defaults for missing keys, "" for strings, -1 for ints and longs and false for booleans, and
 * callers rely on these, for instance treating a -1 timestamp as long past. Setters and remove use
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.brataza.xiaosongr.bemindread;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private static final String PREFERENCE_FILENAME = "shared_prefs";

    private final SharedPreferences sharedPrefs;

    public SharedPrefsHelper(Context context) {
        sharedPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPrefs.getString(key, "");
    }

    public int getInt(String key) {
        return sharedPrefs.getInt(key, -1);
    }

    public long getLong(String key) {
        return sharedPrefs.getLong(key, -1);
    }

    public boolean getBoolean(String key) {
        return sharedPrefs.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        sharedPrefs.edit().putString(key, value).apply();
    }

    public void setInt(String key, int value) {
        sharedPrefs.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        sharedPrefs.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        sharedPrefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sharedPrefs.edit().remove(key).apply();
    }
}
