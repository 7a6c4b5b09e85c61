/*
 * Single enum instance over one private SharedPreferences file; init must run before any other
 * call. put commits each value at once as a string, while removals collect in one shared editor
 * until commit() writes them together.
 */
package com.melrolor.group.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store over one SharedPreferences file.
 */
public enum SdkCache {
    CACHE;

    private SharedPreferences preferences;

    private SharedPreferences.Editor removals;

    public void init(Context context) {
        preferences = context.getSharedPreferences("ty_sdk_cache", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        // String.valueOf turns numbers into text and null into "null", so every value reads back
        // through getString.
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Takes effect at commit().
     */
    public void remove(String key) {
        if (removals == null) {
            removals = preferences.edit();
        }
        removals.remove(key);
    }

    public void commit() {
        if (removals != null) {
            removals.commit();
            // Cleared so that the next remove starts a new editor.
            removals = null;
        }
    }
}
