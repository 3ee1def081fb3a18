/*
 * Stand-in for the old com.blankj.utilcode.utils.Utils (AndroidUtilCode 1.x; that package is not served, only
 * the later com.blankj.utilcode.util). Keeps the application context for the other utils here.
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Utils.init(context) has not been called");
        }
        return context;
    }
}
