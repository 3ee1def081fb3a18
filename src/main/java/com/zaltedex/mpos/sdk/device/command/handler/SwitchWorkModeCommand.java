/*
 * Switches the reader's work mode to the pattern given in the params. It needs the current
 * DeviceModel and its MAC, and calls switchWorkMode with the pattern code plus the shared
 * parameter and callback that PatternCommand gives for that pattern. On result 0 it records the
 * new pattern on the model and reports 0. A missing model, an empty MAC or any other result
 * reports 1, and the device is not linked first.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DevicePatternEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.Logger2;

public final class SwitchWorkModeCommand extends PatternCommand {

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {

        Logger2.logDebug(logTag, "device SwitchWorkMode");
        // 设备连接方式
        int deviceLinkCode = params.getInt("device_link_mode_code");
        DeviceLinkModeEnum deviceLinkModeEnum = DeviceLinkModeEnum
                .find(deviceLinkCode);

        // 设备续航模式
        int devicePatternCode = params.getInt("device_pattern");
        // A missing device_pattern key reads as 0 before this lookup.
        DevicePatternEnum devicePatternEnum = DevicePatternEnum
                .find(devicePatternCode);

        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceModel myDevice = deviceManager.getDeviceModel();
        if (myDevice == null) {
            resultCallback.onResult(1);
            return;
        }

        // This is the MAC that linkDevice passes to openDevice for Bluetooth, and the switch call
        // below passes type 1 just as that open does.
        String deviceMAC = myDevice.getDeviceMAC();
        if ((deviceMAC == null) || (deviceMAC.length() == 0)) {
            resultCallback.onResult(1);
            return;
        }

        // 切换设备工作模式
        MPosManagerResult posManagerResult = posManager.switchWorkMode(
                1,
                deviceMAC,
                devicePatternEnum.getCode(),
                getPosParam(devicePatternEnum),
                getPosCallback(devicePatternEnum));
        if (posManagerResult != null) {
            if (posManagerResult.result == 0) {
                // The model is updated only after the reader returns 0, so a failed switch leaves
                // the recorded pattern unchanged.
                myDevice.setDevicePattern(devicePatternEnum);
                resultCallback.onResult(0);
                Logger2.logDebug("SwitchWorkModeCommand", "OK");
                return;
            }
        }
        resultCallback.onResult(1);
    }
}
