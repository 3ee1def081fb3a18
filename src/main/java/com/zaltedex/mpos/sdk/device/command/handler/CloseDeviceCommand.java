/*
 * Closes the reader through the manager with the false flag and reports 0; the device is not
 * linked first and nothing from the close is checked.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 *
 * 关闭设备
 *
 */
public final class CloseDeviceCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {

        posManager.closeDevice(false);
        Logger2.logDebug("CloseDeviceCommand", "close device ........");
        resultCallback.onResult(0);
    }
}
