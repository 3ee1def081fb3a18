/*
 * Stand-in for the old com.blankj.utilcode.utils.PhoneUtils (not served): the device id from TelephonyManager.
 * Since Android 10 an ordinary app may not read it; then, as without the phone permission, the answer is "".
 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
