/*
 * Builds the outgoing host message for a sub-transaction and stores it on the transaction as its
 * datagram, which PpsTradeProcessor later sends. The result is SUCC when PospMessageBuilder
 * produces a packet. It is FAIL for a null transaction or when building throws PospException,
 * which is logged with the business code and batch number.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.PospMessageBuilder;
import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 打包器
 * 
 */
public final class PackageProcessor implements TxnProcessor {

	@Override
	public final ProcessCode process(MPosTxn mposTxn) {
		Logger2.logDebug("PackageProcessor", "process start");
		if (mposTxn == null) {
			Logger2.logDebug("PackageProcessor", "process FAIL: mposTxn==null");
			return ProcessCode.FAIL;
		}

		// Any transaction that is not an MPosSubTxn throws ClassCastException here.
		MPosSubTxn mposSubTxn = (MPosSubTxn) mposTxn;

		Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "PackageProcessor", "process", "start", new KeyVal("bizCode", mposSubTxn
				.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));

		PospMessageBuilder pospMessageBuilder = new PospMessageBuilder();

		try {
			Logger2.logDebug("PackageProcessor", "开始打报文..");
			// The datagram is set only when buildPacket returns, so after a failure it keeps
			// whatever value it had before.
			mposSubTxn.setDatagram(pospMessageBuilder.buildPacket(mposSubTxn.getRequest()));
			Logger2.logDebug("PackageProcessor", "打包报文成功");
			return ProcessCode.SUCC;
		} catch (PospException e) {
			Logger2.logError("PackageProcessor", "打包报文失败");
			Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "PackageProcessor", "process", "打包报文失败", e, new KeyVal("bizCode",
					mposSubTxn.getRequest().getBizCode()).add("batchNo", mposSubTxn.getRequest().getBatchNo()));
		}

		return ProcessCode.FAIL;
	}

}
