/*
 * Receives the device's random value and stores it on the manager, where DownloadSecretKeyTask
 * reads it.
 */
package com.zaltedex.mpos.sdk.device;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

final class RandomKeyCallback implements CommandCallback {
    final SecretKeyIssuedManage manager;

    RandomKeyCallback(SecretKeyIssuedManage objRandomKey) {
        super();
        manager = objRandomKey;
    }

    @Override
    public final void onResult(Object... results) {
        // With no results, randomKey keeps its previous value; otherwise the first result must be
        // a byte array.
        if (results.length == 0)
            return;
        manager.randomKey = (byte[])results[0];
        Logger2.logDebugFormat(manager.logTag, "getDeviceRandomKey: {0}", new Gson().toJson(manager.randomKey));

    }
}
