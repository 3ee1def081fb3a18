/*
 * Builds the reversal sub-transaction for the main transaction's terminal. It deletes the
 * terminal's IC transaction file, loads the pending transaction and copies it. It then points the
 * copy's original fields at the stored values and marks it REVERSAL. Null is returned when nothing
 * is pending.
 */
package com.zaltedex.mpos.sdk.processor.main;

import android.text.TextUtils;

import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.processor.sub.MPosSubTxn;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.RequestBuilder;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.Logger2;

public final class ReversalProcessor extends TradeProcessor implements TxnProcessor {
    @Override
    protected final MPosSubTxn buildSubTxn(MPosTxn mPosTxn) {
        Logger2.logDebug("ReversalProcessor", "createMPosSubTxn");
        if (mPosTxn == null) {
            Logger2.logDebug("ReversalProcessor", "createMPosSubTxn FAIL: mposTxn==null");
            return null;
        } else if (!(mPosTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("ReversalProcessor", "createMPosSubTxn FAIL: mposTxn not instanceof MPosMainTxn");
            return null;
        } else {
            MPosMainTxn mPosMainTxn = (MPosMainTxn) mPosTxn;
            // The delete runs before the load and whether or not a pending transaction exists.
            TransactionDataManager.getInstance().deleteIcTransFile(mPosMainTxn.getTerminalNo());
            Request loadNeedTransaction = TransactionDataManager.getInstance().loadNeedTransaction(mPosMainTxn.getTerminalNo());
            if (loadNeedTransaction == null) {
                return null;
            }
            Request copyRequest = RequestBuilder.copyRequest(loadNeedTransaction);
            // Original batch, trace, code and date are read from the loaded request, so they hold
            // the stored values even though the copy's trans code is changed below.
            copyRequest.setOriginalBatchNo(loadNeedTransaction.getBatchNo());
            copyRequest.setOriginalTraceNo(loadNeedTransaction.getTraceNo());
            copyRequest.setOriginalTransCode(loadNeedTransaction.getTransCode());
            copyRequest.setOriginalTransDate(loadNeedTransaction.getTransDate());
            // The original IC card serial is set only when the stored one is non-empty; otherwise
            // the copy keeps whatever RequestBuilder.copyRequest gave it.
            if (!TextUtils.isEmpty(loadNeedTransaction.getICCardSN())) {
                copyRequest.setOriginalICCardSN(loadNeedTransaction.getICCardSN());
            }
            // Set last so the original trans code above still captures the stored code.
            copyRequest.setTransCode(TransCode.REVERSAL);
            MPosSubTxn mPosSubTxn = new MPosSubTxn();
            mPosSubTxn.setRequest(copyRequest);
            return mPosSubTxn;
        }
    }
}
