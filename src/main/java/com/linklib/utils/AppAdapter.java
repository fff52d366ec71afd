/*
 * Wraps one private SharedPreferences file behind a lazily made singleton built from AppMain's
 * context. A missing key reads as "" or 0, so a stored empty string or zero looks the same as no
 * value.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.utils.AppMain;

/**
 * The app's saved settings, kept in one SharedPreferences file.
 */
public class AppAdapter {
    private static AppAdapter instance;
    private final SharedPreferences prefs;

    private AppAdapter(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppAdapter getInstance() {
        if (instance == null) {
            instance = new AppAdapter(AppMain.getAppCtx());
        }
        return instance;
    }

    public void saveStr(String key, String value) {
        // commit() writes to disk before it returns, so a save blocks its thread until the write
        // ends.
        prefs.edit().putString(key, value).commit();
    }

    public String getStr(String key) {
        return prefs.getString(key, "");
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
