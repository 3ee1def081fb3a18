/*
 * Stores a sub-transaction's request through TransactionDataManager when its transaction code is
 * CONSUME. Other transaction codes pass through as SUCC without anything being written. FAIL comes
 * back for a null transaction, a null request, or a save that TransactionDataManager reports as
 * unsuccessful. Each outcome is logged with the business code and batch number.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 保存交易文件
 * 
 */
public final class SaveTxnFileProcessor implements TxnProcessor {

	@Override
	public final ProcessCode process(MPosTxn mposTxn) {
		Logger2.logDebug("SaveTxnFileProcessor", "process start");
		if (mposTxn == null) {
			Logger2.logDebug("SaveTxnFileProcessor", "process FAIL: mposTxn==null");
			return ProcessCode.FAIL;
		}

		MPosSubTxn mposSubTxn = (MPosSubTxn) mposTxn;

		Request request = mposSubTxn.getRequest();

		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "SaveTxnFileProcessor", "process", "Start to save txn file", new KeyVal(
				"bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));

		if (request == null) {
			Logger2.logDebug("SaveTxnFileProcessor", "process FAIL, request is null.");
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "SaveTxnFileProcessor", "process", "Request is null.", new KeyVal("bizCode",
					mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
			return ProcessCode.FAIL;
		}

		// Only CONSUME requests are saved; every other code, reversals included, goes straight to
		// the SUCC return at the end.
		if (request.getTransCode() == TransCode.CONSUME) {
			TransactionDataManager.getInstance();
			// A false result means the manager did not store the request, and the step then
			// returns FAIL.
			boolean saveStatus = TransactionDataManager.saveTransaction(request);
			if (saveStatus) {
				Logger2.logDebug("SaveTxnFileProcessor", " save txn file success.");
				Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "SaveTxnFileProcessor", "process", "save txn file success", new KeyVal(
						"bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
				Logger2.logDebug("SaveTxnFileProcessor", "process OK");
				return ProcessCode.SUCC;
			}
			Logger2.logDebug("SaveTxnFileProcessor", "process FAIL, save txn file failed");
			Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "SaveTxnFileProcessor", "process", "save txn file failed", new KeyVal(
					"bizCode", mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
			return ProcessCode.FAIL;
		}

		// On this path nothing has been written, yet the step still reports SUCC.
		Logger2.logDebug("SaveTxnFileProcessor", "process OK");
		return ProcessCode.SUCC;
	}
}
