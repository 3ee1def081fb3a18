/*
 * Maps a sub-transaction state to a new instance of the processor for that step. Seven states are
 * handled. Any other state leaves the result null, and a null state makes the switch throw
 * NullPointerException.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.sub.MPosTxnSubState;

/**
 * 交易处理器工厂
 * 
 */
public final class ProcessorFactory {

	/**
	 * 根据子业务状态创建交易处理器
	 */
	public static TxnProcessor createProcessor(MPosTxnSubState state) {
		TxnProcessor txnProcessor = null;
		switch (state) {
		case PACKAGING:
			txnProcessor = new PackageProcessor();
			break;
		case TRADING:
			txnProcessor = new PpsTradeProcessor();
			break;
		case RESP_CHECKING:
			txnProcessor = new PpsResponseProcessor();
			break;
		case MAC_CALCING:
			txnProcessor = new CalcMacProcessor();
			break;
		case MAC_CHECKING:
			txnProcessor = new CheckMacProcessor();
			break;
		case TXN_FILE_SAVING:
			txnProcessor = new SaveTxnFileProcessor();
			break;
		case TXN_FILE_REMOVING:
			txnProcessor = new RemoveTxnFileProcessor();
			break;
		}
		// Each call returns a fresh instance; callers must handle null for unlisted states.
		return txnProcessor;
	}

}
