/*
 * Checks the VALIDATE_MAC command's verdict for CheckMacProcessor. It returns normally only when
 * the device answers with a single String equal to "YES", and throws otherwise. requestCheckMac
 * turns a normal return into SUCC and any exception into FAIL, so throwing is how a mismatch is
 * reported.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

final class CheckMacCallback implements CommandCallback {

    final CheckMacProcessor processor;
    final MPosSubTxn txn;

    CheckMacCallback(final CheckMacProcessor processor, final MPosSubTxn txn) {
        this.processor = processor;
        this.txn = txn;
    }

    @Override
    public void onResult(Object... bizData) throws Exception {
        // A wrong result count throws IllegalArgumentException, which requestCheckMac turns into
        // FAIL.
        if (bizData.length != 1) {
            Logger2.logDebug("CheckMacProcessor", "requestCalcMac failed.");
            //返回结果个数不对则报异常
            throw new IllegalArgumentException();
        }
        // A value that is not a String throws ClassCastException here, which also ends as FAIL.
        String realValue = (String) bizData[0];

        // The match is exact and case-sensitive, so "yes" or " YES" fails.
        if (StringUtil2.isBlank(realValue) || !"YES".equals(realValue)) {
            Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor",
                    "requestCheckMac", "check mac failed", new KeyVal("bizCode", txn
                    .getRequest().getBizCode()).add("batchNo", txn.getRequest()
                    .getBatchNo()));
            throw new Exception("Check mac failed.");
        }
        Logger2.log(LogLevelEnum.DEBUG, LogLabel.VALIDATE_MAC, "CheckMacProcessor",
                "requestCheckMac", "check mac success", new KeyVal("bizCode", txn
                .getRequest().getBizCode()).add("batchNo", txn.getRequest()
                .getBatchNo()));
    }
}
