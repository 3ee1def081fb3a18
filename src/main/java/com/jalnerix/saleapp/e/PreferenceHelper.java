/*
 * Reads and writes app-level preferences through SpUtils, skipping any call with a null key; reads
 * always return a String.
 */
package com.jalnerix.saleapp.e;

import com.jalnerix.saleapp.utils.SpUtils;

public class PreferenceHelper {

    public static void putValue(String key, String value) {
        if(key != null){
            SpUtils.getInstance().putAppValue(key, value);
        }
    }

    public static String getValue(String key){
        if(key != null){
            // String.valueOf turns a stored non-string value into text, for example 5 into "5"; a
            // null result would become "null".
            return String.valueOf(SpUtils.getInstance().getAppValue(key, ""));
        }
        return "";
    }

    public static String getValue(String key, Object defValue){
        if(key != null){
            return String.valueOf(SpUtils.getInstance().getAppValue(key, defValue));
        }
        // With a null key the default is ignored and the empty string is returned.
        return "";
    }
}
