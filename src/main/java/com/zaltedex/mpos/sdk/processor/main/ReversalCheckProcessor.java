/*
 * Decides whether a stored transaction must be reversed before a new one. It returns REVERSAL when
 * TransactionDataManager holds a pending transaction for this terminal number, and SUCC when none
 * is found. A missing or wrongly typed transaction returns FAIL.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.Logger2;

public final class ReversalCheckProcessor implements TxnProcessor {
    @Override
    public final ProcessCode process(MPosTxn mPosTxn) {
        Logger2.logDebug("ReversalCheckProcessor", "process start");
        if (mPosTxn == null) {
            Logger2.logDebug("ReversalCheckProcessor", "process FAIL: mTxn==null");
            return ProcessCode.FAIL;
        } else if (!(mPosTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("ReversalCheckProcessor", "process FAIL: mTxn not instanceof MPosMainTxn");
            return ProcessCode.FAIL;
        } else if (TransactionDataManager.getInstance().loadNeedTransaction(((MPosMainTxn) mPosTxn).getTerminalNo()) == null) {
            Logger2.logDebug("ReversalCheckProcessor", "process OK");
            return ProcessCode.SUCC;
        } else {
            Logger2.logDebug("ReversalCheckProcessor", "process REVERSAL");
            return ProcessCode.REVERSAL;
        }
    }
}
