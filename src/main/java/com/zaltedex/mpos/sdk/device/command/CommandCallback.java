package com.zaltedex.mpos.sdk.device.command;

/**
 * Result callback of a device command.
 */
public interface CommandCallback {

    void onResult(Object... result) throws Exception;

    /**
     * The device could not be reached. Nothing is reported by default, so the caller sees no result.
     */
    default void onFailure() throws Exception {
    }

    /**
     * Device info query result, handed on as onResult(sn, psamNo, signFull, keyLoaded).
     */
    default void onDeviceInfo(String sn, String psamNo, boolean signFull, boolean keyLoaded) throws Exception {
        onResult(sn, psamNo, signFull, keyLoaded);
    }
}
