/*
 * Final stage of key download: runs on the manager's handler thread and turns each result message
 * into the manager's onDownloadSuccess or onDownloadFailure callback.
 */
package com.zaltedex.mpos.sdk.device;

import android.content.Context;
import android.os.Looper;

import com.zaltedex.mpos.sdk.utils.Logger2;

final class SecretKeyHandler extends DeviceCommandHandler {
    final SecretKeyIssuedManage manager;

    SecretKeyHandler(SecretKeyIssuedManage secretKeyIssuedManage, Context context, Looper looper) {
        super(context, looper);
        this.manager = secretKeyIssuedManage;
    }

    public final void onFailure(Object context, int type, Object result) {
        String msg= (String) result;
        Logger2.logDebug(manager.logTag, "downloadSecretKey, deviceHandler onFail");
        manager.onDownloadFailure(msg);
    }

    public final void onSuccess(Object context, int type, Object result) {
        // Success messages carry the device ID as obj, and failure messages carry an error string
        // or null; the message code is ignored.
        String deviceCode = (String)result;
        Logger2.logDebug(manager.logTag, "downloadSecretKey, deviceHandler onSuccess");
        manager.onDownloadSuccess(deviceCode);
    }
}
