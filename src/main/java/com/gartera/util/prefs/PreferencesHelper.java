/*
 * Wraps one private SharedPreferences file with typed getters and setters; subclasses pick the
 * file name. Each put opens its own editor and calls apply, which updates memory at once and
 * writes to disk in the background. Each plain getter returns a default when the key is missing:
 * "" for strings, false for booleans, 0 for ints and longs.
 */
package com.gartera.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartera.sdk.init.SdkManager;

/**
 * SharedPreference 存取小助手
 */
class PreferencesHelper {

    private SharedPreferences preferences;

    /**
     * Takes the context from SdkManager, so subclasses using this constructor need no context of
     * their own.
     */
    protected PreferencesHelper(String name) {
        preferences = SdkManager.getInstance().getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected PreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call is a separate edit, so several puts in a row are several apply calls rather than
     * one batch.
     */
    public void putString2(String key, String string) {
        preferences.edit().putString(key, string).apply();
    }

    public String getString(String key) {
        return getStringOr(key, "");
    }

    public String getStringOr(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt2(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getIntOr(key, 0);
    }

    public int getIntOr(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong2(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLongOr(key, 0);
    }

    public long getLongOr(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
