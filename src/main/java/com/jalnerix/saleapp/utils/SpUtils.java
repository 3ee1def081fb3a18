package com.jalnerix.saleapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnerix.saleapp.SaleApp;

/**
 * The app's preferences. Values are stored as strings; a missing key gives back the default as it was passed.
 */
public class SpUtils {
    private static final String PREFS_NAME = "sale_app";

    private final SharedPreferences preferences;

    private SpUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android keeps one preferences object per name, so this holds no state of its own.
     */
    public static SpUtils getInstance() {
        return new SpUtils(SaleApp.getInstance());
    }

    public void putAppValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Object getAppValue(String key, Object defValue) {
        return preferences.contains(key) ? preferences.getString(key, null) : defValue;
    }
}
