// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility (the iFlytek SDK is not served).
// Holds the "appid=..." parameters and looks up iFlytek's separate speech service app.
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
    private static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    private static SpeechUtility sUtility;
    private final Context mContext;

    private SpeechUtility(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Returns null when the parameters carry no appid, as the SDK refuses them. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (params == null || !params.matches("(.*,)?appid=[^,]+(,.*)?")) {
            return null;
        }
        sUtility = new SpeechUtility(context);
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }

    public boolean checkServiceInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Where the speech service app can be installed from. */
    public String getComponentUrl() {
        return "market://details?id=" + SERVICE_PACKAGE;
    }
}
