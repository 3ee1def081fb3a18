package com.jalnerix.saleapp.utils;

import android.widget.Toast;

import com.jalnerix.saleapp.SaleApp;

/**
 * Short toasts on the application context; call on the main thread.
 */
public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(SaleApp.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
