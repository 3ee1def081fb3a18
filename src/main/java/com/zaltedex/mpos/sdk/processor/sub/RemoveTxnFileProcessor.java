/*
 * Deletes the stored incomplete-transaction record for the terminal named in the host response. It
 * returns SUCC when TransactionDataManager reports the removal, and FAIL when it does not or when
 * the transaction is null. Both outcomes are logged with the request's business code and batch
 * number.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 删除交易文件处理器
 * 
 */
public final class RemoveTxnFileProcessor implements TxnProcessor {

	@Override
	public final ProcessCode process(MPosTxn mposTxn) {
		Logger2.logDebug("RemoveTxnFileProcessor", "process start");
		if (mposTxn == null) {
			Logger2.logDebug("RemoveTxnFileProcessor", "process FAIL: mposTxn==null");
			return ProcessCode.FAIL;
		}

		MPosSubTxn mposSubTxn = (MPosSubTxn) mposTxn;

		// The terminal number comes from the response, not the request, so a response must already
		// be attached; without one this line throws NullPointerException.
		String terminalNo = mposSubTxn.getResponse().getTerminalNo();

		Logger2.logDebug("RemoveTxnFileProcessor", "to clearIncompleteTransData");

		// The returned instance is discarded; removeIncompleteTrans is called statically on the
		// class.
		TransactionDataManager.getInstance();
		if (TransactionDataManager.removeIncompleteTrans(terminalNo)) {

			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "RemoveTxnFileProcessor", "process", "Remove txn file successful.",
					new KeyVal("bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
			Logger2.logDebug("RemoveTxnFileProcessor", "clearIncompleteTransData OK");
			return ProcessCode.SUCC;
		}
		Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "RemoveTxnFileProcessor", "process", "Remove txn file failed.",
				new KeyVal("bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));

		// A failed removal makes the step report FAIL, even though the host exchange before it may
		// have succeeded.
		Logger2.logDebug("RemoveTxnFileProcessor", "clearIncompleteTransData FAIL");

		return ProcessCode.FAIL;
	}

}
