/*
 * Calls autoLinkDevice, then reads the list of electronic signature IDs from the device and passes
 * it to the callback, or null when getElecSignIdList returns no result.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;

/**
 * 取电子签名ID列表
 */
public final class GetElecSignIdListCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        autoLinkDevice();

        // 获取电子签名ID列表
        MPosManagerResult managerResult = this.posManager.getElecSignIdList(60);
        callback.onResult(managerResult == null ? null : managerResult.elecSignIdList);
    }
}
