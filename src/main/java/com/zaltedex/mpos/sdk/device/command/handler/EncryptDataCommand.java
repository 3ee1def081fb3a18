/*
 * Sends caller data to the device's encPIN together with the "voucherId" and "cashAmount" byte
 * arrays, wipes the plaintext, and passes back the PIN field of the result, or null when the
 * device returns nothing.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.ByteArrayUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 指定数据加密
 */
public final class EncryptDataCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {

        byte[] data = params.getByteArray("ENCRYPT_DATA");
        byte[] voucherId = params.getByteArray("voucherId");
        byte[] charType = params.getByteArray("cashAmount");

        long beginSwipTime = System.currentTimeMillis();
        MPosManagerResult result = posManager.encPIN(charType, voucherId, 60, 60, data);
        // 加密后清除明文数据
        params.remove("ENCRYPT_DATA");
        // The wipe happens only after encPIN has returned, so the device call still gets the
        // plaintext.
        ByteArrayUtils.clear(data);
        long endSwipSwipTime = System.currentTimeMillis();
        // Integer division logs whole seconds, so a 2500 ms call logs 2.
        Logger2.logDebug(logTag, "device querySwipCard interval:" + (endSwipSwipTime - beginSwipTime) / 1000);
        callback.onResult(result == null ? null : result.PIN);
    }


}
