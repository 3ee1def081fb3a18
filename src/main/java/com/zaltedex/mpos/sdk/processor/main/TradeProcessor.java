/*
 * Base for trade-message steps. A subclass turns the main transaction into a sub transaction, and
 * process runs a sub state machine over it and maps the state it ends in to a ProcessCode. The sub
 * transaction's response is copied onto the main transaction whatever the outcome, so later steps
 * can read it.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.processor.ProcessCode;
import com.zaltedex.mpos.sdk.processor.TxnProcessor;
import com.zaltedex.mpos.sdk.processor.sub.MPosSubTxn;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.smc.sub.MPosTxnSubContext;
import com.zaltedex.mpos.sdk.smc.sub.MPosTxnSubState;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 交易报文处理入口
 */
public abstract class TradeProcessor implements TxnProcessor {

    /**
     * 子类必须实现本方法用于构建对应的子交易
     */
    protected abstract MPosSubTxn buildSubTxn(final MPosTxn mPosTxn);

    /**
     * Final, so every subclass keeps the same checks and state mapping; only buildSubTxn varies.
     */
    @Override
    public final ProcessCode process(MPosTxn mTxn) {
        Logger2.logDebug("TradeProcessor", "process start");
        if (mTxn == null) {
            Logger2.logDebug("TradeProcessor", "process FAIL: mTxn==null");
            return ProcessCode.FAIL;
        }

        if (!(mTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("TradeProcessor", "process FAIL: mTxn not instanceof MPosMainTxn");
            return ProcessCode.FAIL;
        }

        // A null sub transaction fails the step. A non-null one must carry a request, because its
        // biz code and batch number are logged next.
        MPosSubTxn mPosSubTxn = this.buildSubTxn(mTxn);
        if (mPosSubTxn == null) {
            Logger2.logDebug("TradeProcessor", "process FAIL: mPosSubTxn==null");
            return ProcessCode.FAIL;
        }

        Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, "TradeProcessor", "process", "start",
                new KeyVal("bizCode", mPosSubTxn.getRequest().getBizCode())
                        .add("batchNo", mPosSubTxn.getRequest().getBatchNo()));

        // 运行子交易状态机
        MPosTxnSubContext mPosTxnSubContext = new MPosTxnSubContext(mPosSubTxn);
        // The end state is read right after this call returns, so process relies on the state
        // machine having finished inside it.
        mPosTxnSubContext.enterStartState();

        //本方法的工作是转接内部状态
        mTxn.setResponse(mPosTxnSubContext.getMposTxn().getResponse());

        // The response was copied above before this check, so a failed or unknown outcome still
        // leaves the server response on the main transaction.
        MPosTxnSubState mPosResponse = mPosTxnSubContext.getState().getStatus();

        if (MPosTxnSubState.SUCCESS == mPosResponse) {
            Logger2.logDebug("TradeProcessor", "process OK");
            return ProcessCode.SUCC;
        }
        // An UNKNOWN end state is reported as REVERSAL rather than FAIL; every other state that is
        // not SUCCESS becomes FAIL.
        if (MPosTxnSubState.UNKNOWN == mPosResponse) {
            Logger2.logDebug("TradeProcessor", "process REVERSAL");
            return ProcessCode.REVERSAL;
        }
        Logger2.logDebug("TradeProcessor", "process FAIL");
        return ProcessCode.FAIL;
    }
}
