/*
 * Wraps the "melberio" SharedPreferences file as a lazily created singleton with typed getters and
 * setters. Each getter returns a fixed default for an absent key: "" for strings, false for
 * booleans and 0 for floats. Each setter saves with apply.
 */
package com.melberio.apputils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's single store of settings and cached data, over one SharedPreferences file.
 */
public class Preferences {

    private static Preferences instance;
    private final Context context;
    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("melberio", Context.MODE_PRIVATE);
    }

    /**
     * The instance is tied to the application context, never an activity, so holding it keeps no
     * activity alive. A different application context replaces the instance.
     */
    public static synchronized Preferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Preferences(appContext);
        }
        return instance;
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getString right after it sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }
}
