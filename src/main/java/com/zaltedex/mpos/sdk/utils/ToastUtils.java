package com.zaltedex.mpos.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers. Every toast is made on the application context, so it does not hold on to the
 * calling activity.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }

    public static void show(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static void show(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showLong(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showErrorToast(Context context, int resId) {
        showLong(context, resId);
    }
}
