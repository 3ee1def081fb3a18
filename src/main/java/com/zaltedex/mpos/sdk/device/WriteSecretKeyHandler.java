/*
 * Receives the DOWNLOAD_KEY task's result and reposts it as message 20201 to the manager's
 * handler, where SecretKeyHandler reports it.
 */
package com.zaltedex.mpos.sdk.device;

import android.content.Context;
import android.os.Message;

import com.zaltedex.mpos.sdk.utils.Logger2;

final class WriteSecretKeyHandler extends DeviceCommandHandler {
    final SecretKeyIssuedManage manager;

    WriteSecretKeyHandler(SecretKeyIssuedManage observer, Context context) {
        super(context);
        manager = observer;
    }
    /**
     * Reached when the task returned null, that is, no dispatcher, an exception or no reported
     * result.
     */
    @Override public void onFailure(Object context, int type, Object result) {
        Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
        Message msg = manager.handler.obtainMessage(20201);
        msg.arg1 = 1; /*失败*/
        msg.obj = "密钥灌装失败!";
        msg.sendToTarget();
        Logger2.logDebug(manager.logTag, "writeSecretKeyToDevice: FAIL");
    }

    @Override public void onSuccess(Object context, int type, Object result) {
        Object[] results = (Object[]) result;
        // Success needs a non-empty result whose first element is an Integer 0; for example, a
        // result of {0} posts arg1 0 with the device ID, while {1} or an empty array posts the
        // failure text.
        if (results != null && results.length > 0 && (Integer) results[0] == 0) {
            //0为成功
            Logger2.logDebug(manager.logTag, "writeSecretKeyToDevice: OK");
            Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 0);
            Message msg = manager.handler.obtainMessage(20201);
            msg.arg1 = 0; /*成功*/
            // deviceId becomes the deviceCode passed to onDownloadSuccess.
            msg.obj = manager.deviceId;
            msg.sendToTarget();
        } else {
            Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
            Message msg = manager.handler.obtainMessage(20201);
            msg.arg1 = 1; /*失败*/
            msg.obj = "密钥灌装失败!";
            msg.sendToTarget();
            Logger2.logDebug(manager.logTag, "writeSecretKeyToDevice: FAIL 2");
        }

    }
}
