/*
 * Runs on the manager's handler thread once startDownload is called. It asks the device for a
 * random value through GET_RANDOM_KEY. It then posts deviceId, the hex random value and a
 * two-round digest signature to the downloadWorkingKey endpoint, and DownloadSecretKeyCallback
 * handles the reply. A failure before the request is sent posts message 20201 with arg1 1 and a
 * null payload.
 */
package com.zaltedex.mpos.sdk.device;

import android.os.Message;

import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;
import com.zaltedex.mpos.sdk.utils.DigestUtil;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.HashMap;

final class DownloadSecretKeyTask implements Runnable {
    final SecretKeyIssuedManage manager;

    DownloadSecretKeyTask(SecretKeyIssuedManage keyIssuedManage) {
        super();
        manager = keyIssuedManage;
    }
    public final void run(){
        try {
            DeviceManager dmanager = DeviceManager.getInstance();
            // getCommandFactory returns null when no device is set; the resulting
            // NullPointerException is caught below and reported as a failure.
            DeviceCommand command = dmanager.getCommandFactory().getCommand(CommandType.GET_RANDOM_KEY);
            // randomKey is read right after execute returns, so the device must report through
            // RandomKeyCallback before then for the value to be seen.
            command.execute(null, new RandomKeyCallback(this.manager));
            String randomKey = HexUtil.toHex(manager.randomKey);
            if (randomKey == null) {
                Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
                Message msg = manager.handler.obtainMessage(20201);
                msg.arg1 = 1; /*失败*/
                msg.obj = null;
                msg.sendToTarget();

            } else {
                Logger2.logDebugFormat(manager.logTag, "startDownloadSecretKey: random={0}", randomKey);
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("deviceId", manager.deviceId);
                paramsMap.put("random", randomKey);
                //签名: digest(digest(random + deviceId) + deviceId)
                String s = DigestUtil.digest(randomKey + manager.deviceId).toLowerCase();
                s = DigestUtil.digest(s + manager.deviceId).toLowerCase();
                paramsMap.put("s", s);

                String downloadKeyUrl = PosSdkManager.getServiceUrl() + "/command/terminal/downloadWorkingKey";
                VolleyController requestController = VolleyController.getInstance();
                requestController.postRequest(downloadKeyUrl, paramsMap, new SecretKeyPackageType(manager).
                        getType(), new DownloadSecretKeyCallback(manager, manager.deviceId));
            }

        } catch (final Exception e) {
            e.printStackTrace();
            Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
            Message msg = manager.handler.obtainMessage(20201);
            msg.arg1 = 1; /*失败*/
            // A null obj reaches SecretKeyHandler as a null message string.
            msg.obj = null;
            msg.sendToTarget();

        }
    }
}
