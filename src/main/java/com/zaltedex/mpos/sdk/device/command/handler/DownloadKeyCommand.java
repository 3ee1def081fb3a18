/*
 * Loads card-reader parameters and keys onto the device from an MPosKeyCipher passed under "data".
 * When IC parameters are available, it first adds every AID and then every CA public key. It stops
 * at the first call whose result is null or non-zero. It then copies C_R1, C_MK and four key
 * groups into a ZalteDexKeyCipher, with each group's primary part becoming pinKey and its
 * secondary part becoming macKey, and sends the whole cipher through downloadKey. The callback
 * gets 0 only when every call returns result 0, and 1 otherwise.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.ZalteDexKeyCipher;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.modle.MPosKeyCipher;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.Serializable;

/**
 * 下载密钥命令对象
 */
public final class DownloadKeyCommand extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {
        // 自动连接设备
        autoLinkDevice();
        Serializable data = params.getSerializable("data");

        Logger2.logDebug(logTag, "DownloadKeyCommand~~~~");

        // A missing "data" entry reports 1, and no device call is made except the auto-link.
        if (data == null) {
            callback.onResult(1);
            return;
        }

        // Any other Serializable type fails here with ClassCastException, which propagates out of
        // execute.
        MPosKeyCipher keyCipher = (MPosKeyCipher) data;
        // 下载IC核心参数
        if (keyCipher.availableICParams()) {
            // IC卡-AID参数
            for (byte[] params1 : keyCipher.ic.aidList) {
                // An AID failure returns at once, so no CA keys or work keys are sent, and this
                // method does not remove AIDs added before the failure.
                MPosManagerResult managerResult = posManager.AddAid(params1);
                if (managerResult == null || managerResult.result != 0) {
                    callback.onResult(1);
                    Logger2.logDebug(logTag, "IC params, aid Fail");
                    return;
                }
            }

            // IC卡-CA公钥
            for (byte[] capk : keyCipher.ic.capkList) {
                MPosManagerResult managerResult = posManager.addPubKey(capk);
                if (managerResult == null || managerResult.result != 0) {
                    callback.onResult(1);
                    Logger2.logDebug(logTag, "IC params, pubKey Fail");
                    return;
                }
            }
            Logger2.logDebug(logTag, "IC params, OK");
        }
        ZalteDexKeyCipher keyCipher1 = new ZalteDexKeyCipher();
        if (null != (keyCipher)) {
            keyCipher1 = new ZalteDexKeyCipher();
            keyCipher1.C_R1 = keyCipher.C_R1;
            keyCipher1.C_MK = buildKeyInfo(keyCipher1, keyCipher.C_MK);
            // keyGroup1 to keyGroup4 of the input must be non-null, since primary and secondary
            // are read from each of them; a null part inside a group only gives a null key through
            // buildKeyInfo.
            keyCipher1.keyGroup1 = keyCipher1.new KeyGroup();
            keyCipher1.keyGroup1.pinKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup1.primary);
            keyCipher1.keyGroup1.macKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup1.secondary);

            keyCipher1.keyGroup2 = keyCipher1.new KeyGroup();
            keyCipher1.keyGroup2.pinKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup2.primary);
            keyCipher1.keyGroup2.macKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup2.secondary);

            keyCipher1.keyGroup3 = keyCipher1.new KeyGroup();
            keyCipher1.keyGroup3.pinKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup3.primary);
            keyCipher1.keyGroup3.macKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup3.secondary);

            keyCipher1.keyGroup4 = keyCipher1.new KeyGroup();
            keyCipher1.keyGroup4.pinKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup4.primary);
            keyCipher1.keyGroup4.macKey = buildKeyInfo(keyCipher1, keyCipher.keyGroup4.secondary);
        }

        // 下载工作密钥
        MPosManagerResult managerResult = posManager.downloadKey(keyCipher1, 60);
        if (managerResult == null || managerResult.result != 0) {
            callback.onResult(1);
            Logger2.logDebug(logTag, "work key, Fail");
            return;
        }
        Logger2.logDebug(logTag, "work key, OK");
        callback.onResult(0);
    }

    /**
     * Creates the KeyInfo on the given cipher because KeyInfo is an inner class that needs an
     * enclosing ZalteDexKeyCipher. keyData becomes keyCipher, checkData becomes checkValue, and a
     * null part returns null.
     */
    private static ZalteDexKeyCipher.KeyInfo buildKeyInfo(ZalteDexKeyCipher cipher, MPosKeyCipher.KeyPart keyPart) {
        if (null == keyPart) {
            return null;
        }
        ZalteDexKeyCipher.KeyInfo keyInfo = cipher.new KeyInfo();
        keyInfo.keyCipher = keyPart.keyData;
        keyInfo.checkValue = keyPart.checkData;
        return keyInfo;
    }
}
