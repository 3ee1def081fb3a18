/*
 * Base for device commands: init supplies the reader manager that subclasses call, and
 * autoLinkDevice makes sure the reader is open over the link mode stored on the current
 * DeviceModel before a command uses it. linkDevice leaves an open reader alone when its device
 * type agrees with that link mode. Otherwise it opens the reader again, over Bluetooth with the
 * stored MAC or over audio, then pauses 500 ms. State comes from the DeviceManager singleton, so a
 * command calls autoLinkDevice first and then works through posManager.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.content.Context;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManager;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.BaseCommand;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 设备命令抽象类
 */
public abstract class AbstractDeviceCommand extends BaseCommand implements DeviceCommand {

    /**
     * Set only by init, and only when init is given an MPosManager; while it is null, linkDevice
     * throws a RuntimeException.
     */
    protected MPosManager posManager;

    /**
     * Built from the runtime class, so a PrintCommand instance logs under the tag
     * CMD-PrintCommand.
     */
    protected String logTag = "CMD-" + this.getClass().getSimpleName();

    private Context context;//上下文

    @Override
    public final void init(Context context, Object manager) {
        this.context = context;
        // A manager of any other type is ignored and leaves posManager as it was.
        if (manager instanceof MPosManager) {
            this.posManager = (MPosManager) manager;
        }
    }

    /**
     * 自动连接设备
     */
    public final boolean autoLinkDevice() {
        // Returns false when no DeviceModel is registered; otherwise returns whatever linkDevice
        // returns for the model's link mode.
        boolean isSucc = false;
        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceModel myDevice = deviceManager.getDeviceModel();
        if (myDevice != null) {
            DeviceLinkModeEnum linkMode = myDevice.getLinkMode();
            myDevice.getDeviceMAC();
            isSucc = this.linkDevice(linkMode);
        } else {
            Logger2.logError(logTag, "autoLinkDevice, fail: myDevice=null");
        }
        return isSucc;
    }

    /**
     * Returns true at once when no reopen is needed, true after a reopen whose result is 0, and
     * false in every other case.
     */
    private boolean linkDevice(DeviceLinkModeEnum linkMode) {
        if (linkMode == null) {
            Logger2.logError(logTag, "autoLinkDevice, fail: linkMode=null");
            return false;
        }

        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceModel myDevice = deviceManager.getDeviceModel();
        if (myDevice == null) {
            Logger2.logError(logTag, "autoLinkDevice, fail: myDevice=null");
            return false;
        }
        boolean symbol = false;
        if (posManager == null) {
            throw new RuntimeException("cmdController null");
        }

        // A closed reader always needs opening. An open reader of type 0 must match AUDIO and one
        // of type 1 must match BLUETOOTH. For example, an open type 0 reader whose model says
        // BLUETOOTH is reopened over Bluetooth. An open reader of any other type is kept as is.
        if (!posManager.isDeviceOpen()) {
            Logger2.logDebug(logTag, "autoLinkDevice, not open");// 尝试连接
            symbol = true;
        } else {
            DeviceModel currentDevice = DeviceManager.getInstance().getDeviceModel();
            if (posManager.getDeviceType() == 0
                    && !(DeviceLinkModeEnum.AUDIO.equals(currentDevice.getLinkMode()))) {
                Logger2.logDebug(logTag, "audio, but not equals");
                symbol = true;
            } else if (posManager.getDeviceType() == 1
                    && !(DeviceLinkModeEnum.BLUETOOTH.equals(currentDevice.getLinkMode()))) {
                Logger2.logDebug(logTag, "bluetooth, but not equals");
                symbol = true;
            }
        }
        if (!symbol) {
            return true;
        }
        MPosManagerResult posManagerResult = null;
        // Any link mode other than BLUETOOTH opens as type 0 with no address.
        if (DeviceLinkModeEnum.BLUETOOTH.equals(myDevice.getLinkMode())) {
            String deviceMAC = myDevice.getDeviceMAC();
            posManagerResult = posManager.openDevice(1, deviceMAC, 0, null, null);
        } else {
            posManagerResult = posManager.openDevice(0, null, 0, null, null);
        }
        boolean isSucc = false;
        if (posManagerResult != null && posManagerResult.result == 0) {
            isSucc = true;
            Logger2.logDebugFormat(logTag, "autoLinkDevice, OK, linkModeOfDevice={0}", myDevice.getLinkMode());
        } else {
            Logger2.logDebug(logTag, "autoLinkDevice, fail");
        }
        // The pause runs whether or not the open succeeded; an interrupt only cuts it short and is
        // logged.
        try {
            Logger2.logDebug(logTag, "autoLinkDevice, sleep: 500");
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger2.logExceptionWithMessage(logTag, "autoLinkDevice, sleep:{0}", e);
        }
        return isSucc;
    }

    public static String fileType = "file";

}
