/*
 * Validates a main transaction's input before later steps run. A reversal passes unchecked. Every
 * other code needs a non-blank amount and terminal number. Cancels and refunds also need
 * references to the original transaction. Only consume, transfer and query pass without extra
 * fields. It returns SUCC or FAIL and never sets a biz notice.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

public final class ParameterCheckProcessor implements TxnProcessor {
    private final String tag = "ParameterCheckProcessor";

    @Override
    public final ProcessCode process(MPosTxn mPosTxn) {
        Logger2.logDebug("ParameterCheckProcessor", "process start");
        if (mPosTxn == null) {
            Logger2.logDebug("ParameterCheckProcessor", "process FAIL: mTxn==null");
            return ProcessCode.FAIL;
        } else if (!(mPosTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("ParameterCheckProcessor", "process FAIL: mTxn not instanceof MPosMainTxn");
            return ProcessCode.FAIL;
        } else {
            MPosMainTxn mPosMainTxn = (MPosMainTxn) mPosTxn;
            TransCode transCode = mPosMainTxn.getTransCode();
            String terminalNo = mPosMainTxn.getTerminalNo();
            // Returning before the amount is read means a reversal needs neither an amount nor a
            // terminal number.
            if (TransCode.REVERSAL == transCode) {
                Logger2.logDebug("ParameterCheckProcessor", "process OK");
                return ProcessCode.SUCC;
            }
            String transAmount = mPosMainTxn.getRequest().getTransAmount();
            // An amount containing the text "libs" is rejected along with blank amounts and
            // terminal numbers.
            if (StringUtil2.isBlank(transAmount) || transAmount.contains("libs") || StringUtil2.isBlank(terminalNo)) {
                Logger2.logDebug("ParameterCheckProcessor", "process FAIL");
                return ProcessCode.FAIL;
            } else if (transCode == TransCode.CONSUME_CANCEL) {
                if (StringUtil2.isNotBlank(mPosMainTxn.getRequest().getOriginalTraceNo())) {
                    Logger2.logDebug("ParameterCheckProcessor", "process OK");
                    return ProcessCode.SUCC;
                }
                Logger2.logDebug("ParameterCheckProcessor", "process FAIL");
                return ProcessCode.FAIL;
            } else if (transCode == TransCode.REFUND) {
                if (StringUtil2.isNotBlank(mPosMainTxn.getRequest().getOriginalTransDate()) && StringUtil2.isNotBlank(mPosMainTxn.getRequest().getOriginalReferNo())) {
                    Logger2.logDebug("ParameterCheckProcessor", "process OK");
                    return ProcessCode.SUCC;
                }
                Logger2.logDebug("ParameterCheckProcessor", "process FAIL");
                return ProcessCode.FAIL;
            } else if (transCode == TransCode.CONSUME || transCode == TransCode.TRANSFER || transCode == TransCode.QUERY) {
                Logger2.logDebug("ParameterCheckProcessor", "process OK");
                return ProcessCode.SUCC;
            } else {
                Logger2.logDebug("ParameterCheckProcessor", "process FAIL");
                return ProcessCode.FAIL;
            }
        }
    }
}
