/*
 * Maps each main-transaction state to a newly created processor, so no processor state such as
 * DeviceCheckProcessor's device fields carries over between runs. Both reversal states share
 * ReversalProcessor, and any unlisted state yields null.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.smc.main.MPosTxnState;

public final class ProcessorFactory {
    public static TxnProcessor createProcessor(MPosTxnState mPosTxnState) {
        TxnProcessor txnProcessor;
        // Switching on a null state throws NullPointerException rather than reaching the default
        // branch.
        switch (mPosTxnState) {
            case INIT:
                txnProcessor = new ParameterCheckProcessor();
                break;
            case DEVICE_CHECKING:
                txnProcessor = new DeviceCheckProcessor();
                break;
            case REVERSAL_CHECKING:
                txnProcessor = new ReversalCheckProcessor();
                break;
            case PRE_REVERSALING:
                txnProcessor = new ReversalProcessor();
                break;
            case SWIPING:
                txnProcessor = new SwipeCardProcessor();
                break;
            case TRADING:
                txnProcessor = new CommonTradeProcessor();
                break;
            case POST_REVERSALING:
                txnProcessor = new ReversalProcessor();
                break;
            default:
                txnProcessor = null;
                break;
        }
        return txnProcessor;
    }
}
