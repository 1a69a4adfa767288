package com.alneren.core.respository.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value table, kept in the app's shared preferences.
 */
public class SharedPrefTable {
    private final SharedPreferences preferences;

    public SharedPrefTable(Context context) {
        preferences = context.getSharedPreferences("alneren_core", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
