package com.example.eyeprotector.dao;

import android.content.Context;

/**
 * Keeps the user's answers in the app's shared preferences.
 */
public class PreferencesHelper {
    private static final String NAME = "eyeprotector";

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but reads see the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
