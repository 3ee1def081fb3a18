package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 处理IC卡联机结果
 */
public final class ProcIcOnlineResultCommand extends AbstractDeviceCommand {

    /**
     * Passes back the EMV result and print data only when the device returns 0. Otherwise it
     * passes state 1 and null data.
     */
    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        Logger2.logDebug(logTag, "execute");
        // A null Bundle reports 1 without calling the device.
        if (params == null) {
            callback.onResult(1);
            return;
        }
        // A missing key reads as false here, which is sent as 2. Missing strings and arrays read
        // as null.
        boolean onlineStatus = params.getBoolean("ic_proced_online");//联机状态
        String authCode = params.getString("ic_field_38"); //授权码
        String responseCode = params.getString("ic_field_39"); //联机响应码
        byte[] icData = params.getByteArray("ic_field_55"); //55域IC卡数据

        // 1=联机成功, 2=联机失败
        byte resutProcICOnline = (byte) (onlineStatus ? 1 : 2);
        MPosManagerResult result = posManager.procICOnlineResult(resutProcICOnline, icData, responseCode, authCode);
        // Stays 1 (declined by the card) when the result is null or non-zero, since 0 means approved.
        byte stateCode = 1;
        byte[] data = null;
        if (result != null) {
            Logger2.logDebugFormat(logTag, "res: {0}, desc: {1}", result.result, result.resultDescription);
            if (result.result == 0) {
                stateCode = result.emvResult;
                data = result.printData;
            }
        }
        callback.onResult(stateCode, data);
    }

}
