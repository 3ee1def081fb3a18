package com.zaltedex.mpos.sdk.processor;

import com.zaltedex.mpos.sdk.smc.MPosTxn;

/**
 * Work done in one state of a transaction.
 */
public interface TxnProcessor {

	ProcessCode process(MPosTxn mposTxn);
}
