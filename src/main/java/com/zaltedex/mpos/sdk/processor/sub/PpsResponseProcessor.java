/*
 * Judges the host response already attached to a sub-transaction. It returns SUCC only when the
 * trimmed response code equals POSErrorType's SUCCESS code, and FAIL otherwise or for a null
 * transaction.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.POSErrorType;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * PPS应答处理
 * 
 */
public final class PpsResponseProcessor implements TxnProcessor {

	@Override
	public final ProcessCode process(MPosTxn mposTxn) {
		Logger2.logDebug("PPSResponseProcessor", "process start");
		if (mposTxn == null) {
			Logger2.logDebug("PPSResponseProcessor", "process FAIL: mposTxn==null");
			return ProcessCode.FAIL;
		}

		MPosSubTxn mposSubTxn = (MPosSubTxn) mposTxn;
		// PpsTradeProcessor stores this response with setResponse; if none is set, the reads below
		// throw NullPointerException.
		PospResponse response = mposSubTxn.getResponse();

		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "PPSResponseProcessor", "process", "MAC check ok",
				new KeyVal("referenceNo", response.getReferenceNo()).add("responseCode", response.getResponseCode()));

		// Trimming removes surrounding spaces, so a padded code still matches the SUCCESS code.
		String ppsResponseCode = response.getResponseCode().trim();

		if (POSErrorType.SUCCESS.getCode().equals(ppsResponseCode)) {
			Logger2.logDebugFormat("PPSResponseProcessor", "response OK: {0}", ppsResponseCode);
			return ProcessCode.SUCC;
		}
		// Any other code, including an empty one, yields FAIL.
		Logger2.logDebugFormat("PPSResponseProcessor", "response fail: {0}", ppsResponseCode);
		return ProcessCode.FAIL;
	}

}
