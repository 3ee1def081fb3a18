package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;

/**
 * 数据交换命令
 */
public final class ExchangeDataCommand extends AbstractDeviceCommand {

    /**
     * Static, so the pending request is shared by every instance of this command.
     */
    private static byte[] pendingRequest; //待发送数据

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        pendingRequest = params.getByteArray("EXCHANGE_DATA");
        // 发送8583的请求
        MPosManagerResult managerResult = posManager.send8583(pendingRequest);

        // Only result 0 reports success. A failure or a null result drops the stored request.
        if (managerResult != null && managerResult.result == 0) {
            callback.onResult(0);
        } else {
            callback.onResult(1);
            pendingRequest = null;
        }
    }
}
