/*
 * Stores and reads string values in one private SharedPreferences file, reached through the
 * context held by the PosSdkManager singleton; when no manager instance exists, saving does
 * nothing and loading returns null.
 */
package com.zaltedex.mpos.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltedex.mpos.sdk.PosSdkManager;

/**
 * Saving and getting data using SharedPreference
 */
public final class PreferenceUtil {

    /**
     * Synchronized on the class, so concurrent saves run one at a time. loadPreference is not
     * synchronized.
     */
    public static synchronized void savePreference(String key, String value) {
    	if(PosSdkManager.getInstance()==null){
    		return;
    	}
        Context ctx = PosSdkManager.getInstance().getContext();
        final SharedPreferences preferences = ctx.getSharedPreferences(
                "context_shared_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes to storage before returning; its success flag is ignored.
        editor.commit();
    }
    
    public static String loadPreference(String key) {
    	if(PosSdkManager.getInstance()==null){
    		return null;
    	}
        Context ctx = PosSdkManager.getInstance().getContext();
        final SharedPreferences preferences = ctx.getSharedPreferences(
                "context_shared_preference", Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }

}
