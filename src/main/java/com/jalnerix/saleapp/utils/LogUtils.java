/*
 * Thin wrappers over Android's Log: log writes at info level, debug and print at debug level, and
 * the one-argument forms use the SaleApp tag.
 */
package com.jalnerix.saleapp.utils;

import android.util.Log;

/**
 * Logging under one tag unless a tag is given.
 */
public class LogUtils {
    private static final String TAG = "SaleApp";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
