/*
 * Callback for one trade-confirm request, tied to its reference number, its key in the processor's
 * map and the PSAM number. Success removes the confirm file under that key. Failure saves a new
 * file only for references passed in with the current call.
 */
package com.zaltedex.mpos.sdk.service.processor;

import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.TxnConfirmUtil;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

/**
 * 交易确认后的回调
 * 
 */
final class TxnConfirmListener implements ResultCallback<Object> {

    final TxnConfirmProcessor processor;

    final String refNo;
    final String mapKey;
    final String psamNo;

    TxnConfirmListener(TxnConfirmProcessor processor, String refNo, String mapKey, String psamNo) {
        this.processor = processor;
        this.refNo = refNo;
        this.mapKey = mapKey;
        this.psamNo = psamNo;
    }

    @Override
    public final void onSuccess(ResponseResult<Object> result) {
        Logger2.logDebugFormat(processor.tag, "sendTxnConfirm OK, refNo={0}", refNo);
        Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, processor.tag, "sendTxnConfirm", "OK",
                new KeyVal("refNo", refNo));

        // This applies to new and stored keys alike.
        TxnConfirmUtil.removeConfirmFile(mapKey);
    }

    @Override
    public final void onFailure(ResponseResult<Object> result) {
        Logger2.logDebugFormat(processor.tag, "sendTxnConfirm failed, refNo={0}", refNo);
        Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, processor.tag, "sendTxnConfirm", "Failed", new KeyVal("refNo", refNo));

        // Keys without the _tf_new_ prefix came from loadConfirmFiles, so they are not saved a
        // second time.
        if (mapKey.startsWith("_tf_new_")) {
            TxnConfirmUtil.saveConfirmFile(psamNo, refNo);
        }
    }
}
