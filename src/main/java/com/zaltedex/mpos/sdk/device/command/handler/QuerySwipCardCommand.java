/*
 * Runs the reader's combined card operation for a transaction. Given a security index, an 8-byte
 * voucher id and an amount, it links the device, picks a transaction type from the transaction
 * code, and passes the current time in three formats. The callback gets either the single code
 * 0xce12, or seven values: PIN, PAN cipher, track cipher, PAN, PAN sequence, expiry date and field
 * 55. These values stay at their defaults unless the inputs are valid and the device returns
 * result 0 with an 8-byte PIN.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 刷卡
 *
 */
public final class QuerySwipCardCommand extends AbstractDeviceCommand {

    /**
     * When the device returns this result, only this code is reported and no card values follow.
     */
    private final int insertCardErrorCode = 0xce12;

    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {
        Logger2.logDebug(logTag, "device querySwipCard");
        // This fresh 8-byte array is reported as the PIN when none is read.
        byte[] pin = new byte[8];

        byte selectService = params.getByte("securityIndex");
        byte[] voucherId = params.getByteArray("voucherId");
        byte[] cashAmount = params.getByteArray("cashAmount");
        byte[] panCipher = null;
        byte[] trackCipher = null;
        String pan = null;
        String panSn = null;
        String icExpireDate = null;
        byte[] field55 = null;

        String transCode = params.getString("txn_type");
        TransCode transCodeEnum = TransCode.find(transCode);
        byte transType = 0x00;

        if (selectService > 0 && (voucherId != null)
                && (voucherId.length == 8) && (cashAmount != null)) {
            // 尝试连接设备
            long startTime = System.currentTimeMillis();

            autoLinkDevice();

            // CONSUME_CANCEL and REFUND both use 0x20; every other transaction code keeps 0x00.
            switch (transCodeEnum) {
                case CONSUME_CANCEL:
                    transType = (byte) 0x20;
                    break;
                case REFUND:
                    transType = (byte) 0x20;
                    break;
            }
            // Example: at 14:05:09 on day 07, HHmmss gives 140509 and ddHHmmss gives 07140509.
            MPosManagerResult posManagerResult = posManager.exeCombinedOper(cashAmount,
                    selectService, selectService, selectService, voucherId,
                    30, 60, (byte) transType,
                    DateUtils.formatNow("yyMMdd"), DateUtils.formatNow("HHmmss"),
                    DateUtils.formatNow("ddHHmmss"), 60);

            long endTime = System.currentTimeMillis();
            long diffTime = (endTime - startTime) / 1000;
            Logger2.logDebug(logTag, "device querySwipCard interval:"
                    + diffTime);

            if ((posManagerResult != null)
                    && posManagerResult.result == insertCardErrorCode) {

                resultCallback.onResult(insertCardErrorCode);
                Logger2.logDebug(logTag,
                        "ic card swip error ,must be insert");
                return;
            }

            if (posManagerResult != null) {

                // Card values are copied only when the PIN is exactly 8 bytes; a success without
                // such a PIN reports the defaults.
                if (posManagerResult.result == 0
                        && posManagerResult.PIN != null
                        && posManagerResult.PIN.length == 8) {
                    pin = posManagerResult.PIN;

                    trackCipher = posManagerResult.trackCipher;
                    panCipher = posManagerResult.PANCipher;
                    pan = posManagerResult.PAN;
                    panSn = posManagerResult.panSn;
                    icExpireDate = posManagerResult.icExpireDate;
                    field55 = posManagerResult.field55;
                }
            }
        }
        resultCallback.onResult(pin, panCipher, trackCipher, pan, panSn, icExpireDate, field55);
    }
}
