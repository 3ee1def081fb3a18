/*
 * Deletes an electronic signature held on the device. It tries to link, passes the id bytes from
 * the params to delElecSign, and reports 0 when the result code is 0, else 1.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.UploadSignatureManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;

/**
 * 删除打印的电子签名
 */
public final class DeleteElecSignCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {
        // 尝试连接设备
        autoLinkDevice();
        // Bundle.getByteArray gives null when the key is absent; that null is passed to the device
        // as it is.
        byte[] elecSignId = params.getByteArray(UploadSignatureManager.ELEC_SIGN_ID_KEY);
        MPosManagerResult posResult = posManager.delElecSign(elecSignId, 30);
        if (posResult.result == 0) {
            resultCallback.onResult(0);
            return;
        }
        resultCallback.onResult(1);
    }
}
