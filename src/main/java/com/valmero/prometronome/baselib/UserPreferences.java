package com.valmero.prometronome.baselib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's one preferences file, "UserPreferences_2" (the file BackupAgent backs
 * up). Keys are passed through unchanged. Writes commit synchronously, so a value can be read back
 * at once and listeners have run when the call returns.
 */
public class UserPreferences {
    private static final String NAME = "UserPreferences_2";

    /**
     * SharedPreferences keeps its listeners only weakly; this keeps them alive until unregistered.
     */
    private static final Set<SharedPreferences.OnSharedPreferenceChangeListener> LISTENERS = new HashSet<>();

    private static SharedPreferences prefs() {
        return ProMetronomeApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean commitBoolean(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean commitInt(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public static boolean commitString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LISTENERS.add(listener);
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
        LISTENERS.remove(listener);
    }
}
