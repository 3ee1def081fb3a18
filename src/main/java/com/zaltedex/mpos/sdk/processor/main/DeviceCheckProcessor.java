/*
 * Checks the card reader before a trade. It sends a QUERY_DEVICE_INFO command whose
 * DeviceInfoCallback writes the device id, model and two flags into this processor's
 * package-private fields. It then tests those values against the transaction in a fixed order:
 * secret key, signature upload, then device identity. Each failure records a TxnBizCode on the
 * transaction and returns FAIL; SUCC comes only when every test passes.
 */
package com.zaltedex.mpos.sdk.processor.main;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.UploadSignatureManager;
import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

public final class DeviceCheckProcessor implements TxnProcessor {
    private final String tag = "DeviceCheckProcessor";
    String deviceId = null;
    String deviceModel;
    /**
     * Defaults to true so a reply with fewer than four values does not fail the key check.
     */
    boolean secretKeyValid = true;
    /**
     * Defaults to false, so no signature upload is tried unless the device reply sets it.
     */
    boolean checkFeature = false;
    private boolean signUploadOk = true;

    @Override
    public final ProcessCode process(MPosTxn mPosTxn) {
        Logger2.logDebug("DeviceCheckProcessor", "process start");
        if (mPosTxn == null) {
            Logger2.logDebug("DeviceCheckProcessor", "process FAIL: mTxn==null");
            return ProcessCode.FAIL;
        } else if (!(mPosTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("DeviceCheckProcessor", "process FAIL: mTxn not instanceof MPosMainTxn");
            return ProcessCode.FAIL;
        } else {
            MPosMainTxn mPosMainTxn = (MPosMainTxn) mPosTxn;
            CommandDispatcher deviceCommands = TxnDispatcher.getDeviceCommands();
            // Filled by the callback with the device's reply
            Object[] results = new Object[1];
            DeviceCommand command = deviceCommands.getCommand(CommandType.QUERY_DEVICE_INFO);
            if (command == null) {
                return ProcessCode.FAIL;
            }
            try {
                // The reply is read right after execute returns, so this relies on the command
                // calling back before returning; a later callback leaves results[0] null and the
                // device is treated as invalid below.
                command.execute((Bundle) null, new DeviceInfoCallback(this, results));
            } catch (Exception e) {
                Logger2.logError("DeviceCheckProcessor", "process FAIL: e=" + e);
                mPosMainTxn.setBizNotice(TxnBizCode.POS_DEVICE_INVALID);
                return ProcessCode.FAIL;
            }
            if (results[0] == null) {
                mPosMainTxn.setBizNotice(TxnBizCode.POS_DEVICE_INVALID);
                return ProcessCode.FAIL;
            }
            // When the device reply sets checkFeature, a signature upload is attempted; a false
            // result is remembered so the upload-failed notice is raised after the key check.
            if (this.checkFeature && !UploadSignatureManager.getInstance().uploadSignatureByNo(1)) {
                this.signUploadOk = false;
            }
            if (!this.secretKeyValid) {
                mPosMainTxn.setBizNotice(TxnBizCode.POS_DEVICE_SECRET_KEY_WRONG);
                return ProcessCode.FAIL;
            } else if (!this.signUploadOk) {
                mPosMainTxn.setBizNotice(TxnBizCode.POS_UPLOAD_SIGN_FAILED_WHEN_FULL);
                return ProcessCode.FAIL;
            } else if (mPosMainTxn.getRequest() == null || mPosMainTxn.getRequest().getDeviceId() == null || !mPosMainTxn.getRequest().getDeviceId().equals(this.deviceId) || mPosMainTxn.getTerminalNo() == null) {
                if (StringUtil2.isNotBlank(this.deviceId)) {
                    mPosMainTxn.setBizNotice(TxnBizCode.POS_DEVICE_ILLEGAL);
                } else {
                    mPosMainTxn.setBizNotice(TxnBizCode.POS_DEVICE_INVALID);
                }
                return ProcessCode.FAIL;
            } else {
                return ProcessCode.SUCC;
            }
        }
    }
}
