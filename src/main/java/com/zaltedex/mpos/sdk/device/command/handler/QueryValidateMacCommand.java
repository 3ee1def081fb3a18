/*
 * Checks a MAC on the device. The first 8 bytes of preMacPlain go to calcMAC, and the result is
 * YES only when the MAC the device returns equals bytes 8 to 15; otherwise it is NO.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.Arrays;

/**
 * 校验MAC
 *
 */
public final class QueryValidateMacCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {
        Logger2.logDebug(logTag, "device queryValidateMac");
        byte selectService = params.getByte("securityIndex");
        byte[] voucherId = params.getByteArray("voucherId");
        byte[] preMacPlain = params.getByteArray("preMacPlain");

        byte[] mac = new byte[8];
        String macVerifiyResult = "NO";
        byte[] macValue = new byte[8];
        byte[] macCipher = new byte[8];
        // preMacPlain must hold at least 16 bytes; a null or shorter array makes arraycopy throw
        // before the device is touched.
        System.arraycopy(preMacPlain, 0, macValue, 0, macValue.length);
        System.arraycopy(preMacPlain, 8, macCipher, 0, macCipher.length);

        // 尝试连接设备
        autoLinkDevice();
        // The link result is not checked; whatever calcMAC returns decides the comparison below.
        MPosManagerResult posManagerResult = posManager.calcMAC(
                selectService, voucherId, macValue, 60);

        // A null MAC in the result never equals the expected bytes, so it gives NO.
        if (posManagerResult != null
                && posManagerResult.result == 0) {
            mac = posManagerResult.MAC;
        }
        if (Arrays.equals(mac, macCipher)) {
            macVerifiyResult = "YES";
        }
        resultCallback.onResult(macVerifiyResult);
    }
}
