/*
 * Handles the server's key-package reply during key download. An unsuccessful reply, a request
 * failure or any exception while assembling keys posts message 20201 with arg1 1 to the manager's
 * handler. A successful reply is converted from hex strings into an MPosKeyCipher, put in a Bundle
 * under "data" and handed to a DOWNLOAD_KEY DeviceCommandTask, whose result goes to
 * WriteSecretKeyHandler.
 */
package com.zaltedex.mpos.sdk.device;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.modle.MPosKeyCipher;
import com.zaltedex.mpos.sdk.modle.SecretKeyPackage;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.Iterator;
import java.util.List;

final class DownloadSecretKeyCallback implements ResultCallback<SecretKeyPackage> {
    final SecretKeyIssuedManage manager;
    final String deviceId;
    DownloadSecretKeyCallback(SecretKeyIssuedManage keyIssuedManage, String deviceid){
        super();
        manager = keyIssuedManage;
        deviceId = deviceid;
    }

    public final void onSuccess(ResponseResult<SecretKeyPackage> response) {
        try {
            Logger2.logDebugFormat(manager.logTag, "startDownloadSecretKey, onSuccess, result={0}",
                    new Gson().toJson(response.getData()));
            // isResult false is a rejection reported in the reply itself; its error message
            // becomes the failure payload, which SecretKeyHandler casts to String.
            if (!response.isResult()) {
                //回调
                Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
                Message msg = manager.handler.obtainMessage(20201);
                msg.arg1 = 1; /*失败*/
                msg.obj = response.getErrorMsg();
                msg.sendToTarget();
            } else {
                //写入
                Logger2.logDebug(manager.logTag, "startDownloadSecretKey, onSuccess, 1");
                MPosKeyCipher mpos = new MPosKeyCipher();
                SecretKeyPackage skp = response.getData();

                //填充密钥
                Logger2.logDebug(manager.logTag,"包装秘钥~~~~~~~~");
                SecretKeyPackage.KEY endKey;
                // The package-level check value is optional; when it is blank, C_R1 is not set.
                if (StringUtil2.isNotBlank(skp.cv)) {
                    mpos.C_R1 = HexUtil.fromHex(skp.cv);
                }
                SecretKeyPackage.MposMasterKey masterKey = skp.masterKey;
                // Without a master key, C_MK is left as MPosKeyCipher created it.
                if (masterKey != null) {
                    endKey = masterKey.tmk;
                    mpos.C_MK.checkData = HexUtil.fromHex(endKey.cv);
                    mpos.C_MK.keyData = HexUtil.fromHex(endKey.encKeyBCD);
                }
                List<SecretKeyPackage.MposWorkingKey> workingKeyList = skp.workingKeyList;
                if (workingKeyList != null) {
                    Iterator keyIterator = workingKeyList.iterator();
                    do {
                        if (!keyIterator.hasNext()) {
                            break;
                        }
                        SecretKeyPackage.MposWorkingKey key = (SecretKeyPackage.MposWorkingKey) keyIterator.next();
                        // Working keys are routed by index: 1 to 4 select keyGroup1 to keyGroup4,
                        // any other index is skipped, and a repeated index overwrites the earlier
                        // one.
                        switch (key.index) {
                            default:
                                break;
                            case 1:
                                SecretKeyIssuedManage.fillWorkingKey(mpos.keyGroup1, key);
                                break;
                            case 2:
                                SecretKeyIssuedManage.fillWorkingKey(mpos.keyGroup2, key);
                                break;
                            case 3:
                                SecretKeyIssuedManage.fillWorkingKey(mpos.keyGroup3, key);
                                break;
                            case 4:
                                SecretKeyIssuedManage.fillWorkingKey(mpos.keyGroup4, key);
                                break;
                        }
                    } while (true);
                }

                //填充ic卡参数
                Logger2.logDebug(manager.logTag, "包装IC卡参数~~~~~~");
                // IcParams is an inner class, so it has to be created from the mpos instance.
                MPosKeyCipher.IcParams params = mpos.new IcParams();
                SecretKeyPackage.ICKey icKey = skp.ic;
                // skp.ic and its args and puks maps must be present; a null here throws and is
                // reported as 密钥下载异常 through the catch.
                Iterator argsKeys = icKey.args.keySet().iterator();
                do {
                    if (!argsKeys.hasNext()) {
                        break;
                    }
                    String key = (String) argsKeys.next();
                    // Only the map values are sent, in the map's key iteration order.
                    params.aidList.add(DesUtils.hexToBytes(icKey.args.get(key)));
                } while (true);
                argsKeys = icKey.puks.keySet().iterator();
                do {
                    if (!argsKeys.hasNext()) {
                        break;
                    }
                    String key = (String) argsKeys.next();
                    params.capkList.add(DesUtils.hexToBytes(icKey.puks.get(key)));
                } while (true);
                mpos.ic = params;

                //执行写入
                Logger2.logDebug(manager.logTag, "写入数据~~~~~~");
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mpos);
                // The write runs on an AsyncTask; its outcome reaches WriteSecretKeyHandler, which
                // reposts the final 20201 message.
                DeviceCommandTask secretTask = new DeviceCommandTask(bundle, CommandType.DOWNLOAD_KEY,
                        new WriteSecretKeyHandler(manager, manager.context));
                secretTask.execute();
            }

        } catch (Exception e) {
            Logger2.logDebug(manager.logTag, "catchcatchcatchcatchcatchcatch");
            Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
            Message msg = manager.handler.obtainMessage(20201);
            msg.arg1 = 1; /*失败*/
            msg.obj = "密钥下载异常";
            msg.sendToTarget();
            Logger2.logExceptionWithMessage(manager.logTag, "startDownloadSecretKey, failed", e);
        }
    }

    /**
     * Called by the request layer when the request itself fails; the response's error message is
     * forwarded unchanged.
     */
    public final void onFailure(ResponseResult<SecretKeyPackage> response) {
        //回调
        Logger2.logDebug(manager.logTag, "writeKeyResult result : " + 1);
        Message msg = manager.handler.obtainMessage(20201);
        msg.arg1 = 1; /*失败*/
        msg.obj = response.getErrorMsg();
        msg.sendToTarget();
        Logger2.logDebug(manager.logTag, "startDownloadSecretKey, onFailed");
    }
}
