/*
 * Static wrappers over android.util.Log that write every message under one shared tag. They put a
 * caller's tag in square brackets before the message and an exception's message on a new line
 * after it.
 */
package com.renravio.androidutil;

import android.util.Log;

public class Logger {
    private static final String TAG = "AndroidUtil";

    /**
     * Discards its argument and writes no log.
     */
    public static void debug(String key) {
    }
    public static void debug(String tag, String msg) {
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void e(String key) {
        Log.e(TAG, key);
    }

    public static void info(String key) {
        Log.i(TAG, key);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }
    public static void e(String key, Exception e) {
        Log.e(TAG, key + '\n' + e.getMessage());
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(TAG, "[" + tag + "] " + msg + '\n' + e.getMessage());
    }

}
