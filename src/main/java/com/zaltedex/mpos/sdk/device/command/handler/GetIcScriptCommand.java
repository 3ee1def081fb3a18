/*
 * Reads the IC card script result from the device. When the call returns result 0 with a non-null
 * field55, it keeps field55 without its first byte and then deletes the result on the device. The
 * callback gets the kept bytes and a new 8-byte array.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.Arrays;

/**
 * 读取IC卡脚本执行结果
 */
public final class GetIcScriptCommand extends AbstractDeviceCommand {

	public static String terminalNoKey = "TERMINALNO";
    
    /**
     * This is an instance field, so a failed read passes whatever this instance held before;
     * MPosCommandFactory builds a new instance for each call, so from there it starts as null.
     */
    private byte[] scriptResult;

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        Logger2.logDebug(logTag, "execute");
        MPosManagerResult managerResult = posManager.readScriptResult();
        Logger2.logDebug(logTag, "readScriptResult MPosManagerResult:" + (managerResult != null));
        byte[] terminalNo = new byte[8];
        if (managerResult != null) {
            Logger2.logDebug(logTag, "readScriptResult res:" + managerResult.result
                    + "  data:" + managerResult.resultDescription);
            if (managerResult.result == 0) {
                byte[] field55 = managerResult.field55;
                if (null != field55) {
                    // A 10-byte field55 yields 9 bytes, indexes 1 to 9.
                    scriptResult = Arrays.copyOfRange(field55, 1, field55.length);
                    posManager.delScriptResult();
                }
            }
        }
        callback.onResult(scriptResult, terminalNo);
    }
}
