/*
 * Calls autoLinkDevice, then initDownloadKey with 60, and passes the R1 field of the result to the
 * callback.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;

/**
 * 获取随机数
 */
public final class GetRandomKeyCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        // 自动连接设备
        autoLinkDevice();

        // 下载主密钥初始化
        MPosManagerResult managerResult = posManager.initDownloadKey(60);
        callback.onResult(managerResult.R1);
    }

}
