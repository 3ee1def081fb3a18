/*
 * Builds the sub-transaction for an ordinary trade. After checking that it was given an
 * MPosMainTxn, it sets the request's input type when a card swipe is needed. It then wraps that
 * same request object in a new MPosSubTxn. A missing or wrongly typed transaction yields null.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.processor.sub.MPosSubTxn;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;

public final class CommonTradeProcessor extends TradeProcessor {
    private final String noPinMarker = "FFFFFFFFFFFFFFFF";

    @Override
    protected final MPosSubTxn buildSubTxn(MPosTxn mPosTxn) {
        boolean isICTxn;
        String code;
        Logger2.logDebug("CommonTradeProcessor", "createMPosSubTxn");
        if (mPosTxn == null) {
            Logger2.logDebug("CommonTradeProcessor", "createMPosSubTxn FAIL: mposTxn==null");
            return null;
        } else if (!(mPosTxn instanceof MPosMainTxn)) {
            Logger2.logDebug("CommonTradeProcessor", "createMPosSubTxn FAIL: mposTxn not instanceof MPosMainTxn");
            return null;
        } else {
            MPosMainTxn mPosMainTxn = (MPosMainTxn) mPosTxn;
            // The input type is only rewritten when the request needs a swipe; otherwise the
            // request passes through with whatever input type it already had, such as a pay code
            // set by TxnFactory.
            if (mPosMainTxn.needSwiper()) {
                String pinBlock = DesUtils.bytesToHex(mPosMainTxn.getRequest().getPinData());
                if (mPosMainTxn.getRequest().isICTxn()) {
                    isICTxn = true;
                } else {
                    isICTxn = false;
                }
                // An all-F PIN block selects the input type without PIN
                if (isICTxn) {
                    // Cases traced: an IC card with an all-F block gives "052" and with a real PIN
                    // "051"; a non-IC card with an all-F block gives "022" and with a real PIN
                    // "021".
                    if ("FFFFFFFFFFFFFFFF".equals(pinBlock)) {
                        code = "052";
                    } else {
                        code = "051";
                    }
                } else if ("FFFFFFFFFFFFFFFF".equals(pinBlock)) {
                    code = "022";
                } else {
                    code = "021";
                }
                mPosMainTxn.getRequest().setInputType(code);
            }
            MPosSubTxn mPosSubTxn = new MPosSubTxn();
            // The sub-transaction shares the main transaction's request rather than a copy, so the
            // input type set above travels with it and later changes made through either are seen
            // by both.
            mPosSubTxn.setRequest(mPosMainTxn.getRequest());
            return mPosSubTxn;
        }
    }
}
