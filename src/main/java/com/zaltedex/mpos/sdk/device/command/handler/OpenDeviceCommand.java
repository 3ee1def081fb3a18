/*
 * Reopens the device link. It calls closeDevice(false), sleeps 2 seconds, then opens over audio or
 * Bluetooth according to "device_link_mode_code", passing the pattern's code, parameters and
 * callback. The callback gets 0 only when openDevice returns result 0, and 1 otherwise.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DevicePatternEnum;

/**
 * 打开设备连接命令对象
 */
public final class OpenDeviceCommand extends PatternCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        MPosManagerResult managerResult = null;
        // 设备接口类型码
        DeviceLinkModeEnum linkModeEnum = DeviceLinkModeEnum.find(params.getInt("device_link_mode_code"));
        DevicePatternEnum patternEnum = DevicePatternEnum.find(params.getInt("device_pattern"));

        posManager.closeDevice(false);
        // Blocks the calling thread for 2000 ms on every open.
        Thread.sleep(2000);
        // A link mode that is neither AUDIO nor BLUETOOTH skips openDevice and reports 1.
        if (DeviceLinkModeEnum.AUDIO.equals(linkModeEnum)) {
            managerResult = posManager.openDevice(0, null, patternEnum.getCode(),
                        getPosParam(patternEnum), getPosCallback(patternEnum));
        } else if (DeviceLinkModeEnum.BLUETOOTH.equals(linkModeEnum)) {
            int deviceType = 1; //0表示音频，1表示蓝牙
            String physicalAddr = params.getString("device_mac"); //如果deviceType为音频，那么这里传null，如果deviceType为蓝牙，这个参数传mac地址
            // A missing or empty "device_mac" also skips openDevice and reports 1.
            if (null != physicalAddr && physicalAddr.length() > 0) {
                managerResult = posManager.openDevice(deviceType, physicalAddr, patternEnum.getCode(),
                        getPosParam(patternEnum), getPosCallback(patternEnum));
            }
        }
        if (managerResult != null && managerResult.result == 0) {
            callback.onResult(0);
        } else {
            callback.onResult(1);
        }
    }

}
