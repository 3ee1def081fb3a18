/*
 * Lazily created process-wide singleton that holds the service, ccic and log endpoint URLs.
 * Creating it also sets Logger2's logcat switch from debugEnabled.
 */
package com.zaltedex.mpos.sdk.utils;

public final class MposConfig {
    private static String tag = "Config";
    private static MposConfig instance;

    private String serviceUrl = "https://ss.mpos.example/ss";
    private String ccicUrl = "https://ccic.mpos.example/o2o_ccic";
    private String logUrl = "https://mpos3-log.mpos.example/mpos3-log/log/bizlog.json";

    private boolean debugEnabled = false;

    private MposConfig() {
        // debugEnabled is false here, so Logger2 is switched off first, and the debug line that
        // follows prints nothing.
        Logger2.enabled = this.debugEnabled;
        Logger2.logDebugFormat("Mpos", "debug:{0}", debugEnabled);
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MposConfig getInstance() {
        if (instance == null) {
            instance = new MposConfig();
        }
        return instance;
    }

    public final String getServiceUrl() {
        return serviceUrl;
    }

    public final String getCcicUrl() {
        return ccicUrl;
    }

    public final String getLogUrl() {
        return logUrl;
    }
}
