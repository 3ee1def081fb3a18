/*
 * Calls autoLinkDevice, then asks the device for the electronic signature record whose ID is
 * passed under UploadSignatureManager.ELEC_SIGN_ID_KEY, passing 60 to getElecSign.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.UploadSignatureManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;

/**
 * 获取电签图片
 */
public final class GetElecSignCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        autoLinkDevice();

        byte[] elecSignId = params.getByteArray(UploadSignatureManager.ELEC_SIGN_ID_KEY);
        // 根据电子签名ID获取电子签名
        MPosManagerResult managerResult = this.posManager.getElecSign(elecSignId, 60);
        // The result code is not inspected: the callback gets elecSignRecord as returned, or null
        // when there is no result.
        Object result = managerResult == null ? null : managerResult.elecSignRecord;
        callback.onResult(result);
    }
}
