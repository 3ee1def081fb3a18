/*
 * Holds one reader parameter and one reader callback in static fields shared by all pattern
 * commands. It hands them out only for a pattern whose code is 1, and every other pattern gets
 * null for both. SwitchWorkModeCommand passes these values on to switchWorkMode.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import com.landicorp.mpos.reader.zaltedex.ZalteDexPosParam;
import com.landicorp.mpos.reader.zaltedex.sync.ZalteDexPosCallBack;
import com.zaltedex.mpos.sdk.enums.DevicePatternEnum;

public abstract class PatternCommand extends AbstractDeviceCommand {

    private static ZalteDexPosParam posParam = null;

    private static ZalteDexPosCallBack posCallback;

    public static ZalteDexPosParam getPosParam(DevicePatternEnum devicePatternEnum) {
        if (1 == devicePatternEnum.getCode()) {
            return posParam;
        } else {
            return null;
        }
    }

    public static ZalteDexPosCallBack getPosCallback(DevicePatternEnum devicePatternEnum) {
        if (1 == devicePatternEnum.getCode()) {
            return posCallback;
        } else {
            return null;
        }
    }

}
