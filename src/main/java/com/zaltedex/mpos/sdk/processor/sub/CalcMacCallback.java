/*
 * Checks the result of the device's CALC_MAC command and stores the MAC on the CalcMacProcessor
 * that issued it. It throws on a wrong result, and CalcMacProcessor catches that around execute
 * and reports FAIL. A return without an exception therefore means macData holds an 8-byte MAC.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

final class CalcMacCallback implements CommandCallback {

    final CalcMacProcessor processor;
    final MPosSubTxn txn;

    CalcMacCallback(final CalcMacProcessor processor, final MPosSubTxn txn) {
        this.processor = processor;
        this.txn = txn;
    }

    @Override
    public void onResult(Object[] bizData) throws Exception {
        Logger2.logDebug("CalcMacProcessor", "requestCalcMac callback");

        // The device must return exactly one value; any other count throws.
        if (bizData.length != 1) {
            Logger2.logDebug("CalcMacProcessor", "requestCalcMac failed.");
            throw new Exception("Mac is incorrect.");
        }
        // Stored before the length check, so a rejected value is still in macData when the
        // exception is thrown.
        processor.macData = (byte[]) bizData[0];
        Logger2.logDebug("CalcMacProcessor", "原始计算的MAC值为:" + processor.macData);

        Logger2.log(LogLevelEnum.DEBUG, LogLabel.CALC_MAC, "CalcMacProcessor", "requestCalcMac", "macData " +
                "valid:" + (processor.macData != null), new KeyVal("bizCode", txn
                .getRequest().getBizCode()).add("batchNo", txn.getRequest().getBatchNo()));
        //非法格式的MAC也不校验了, 直接返回算mac失败
        if (processor.macData == null || processor.macData.length != 8) {
            // Null, or any length other than 8 bytes (for example a 16-byte value), is rejected
            // with no further checks.
            Logger2.logDebug("CalcMacProcessor", "Mac is incorrect.");
            Logger2.log(LogLevelEnum.DEBUG, LogLabel.CALC_MAC, "CalcMacProcessor",
                    "requestCalcMac", "Mac is incorrect", new KeyVal("bizCode", txn
                    .getRequest().getBizCode()).add("batchNo", txn.getRequest()
                    .getBatchNo()));
            throw new Exception("Mac is incorrect.");
        }
    }
}
