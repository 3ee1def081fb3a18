package com.zaltedex.mpos.sdk;

/**
 * Facts about this SDK build; the version goes to the POSP host in field 47 (MPV).
 */
public final class SdkInfo {

    public static String version = "1.0";

    private SdkInfo() {
    }
}
