/*
 * Receives the result of one signature upload, with the terminal and reference numbers read from
 * that file's parameters and the file's path. On success it cleans up either the terminal's
 * incomplete transaction record or the uploaded file, as chosen by SignFileUtil. On failure it
 * only logs, so the file stays on disk.
 */
package com.zaltedex.mpos.sdk.service.processor;

import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.transaction.TransactionDataManager;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.SignFileUtil;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import java.io.File;

final class SignatureUploadListener implements ResultCallback<Object> {

    final SignatureUploadProcessor processor;

    final String terminalNo;
    final String referenceNo;
    final String filePath;

    SignatureUploadListener(SignatureUploadProcessor processor, String terminalNo, String referenceNo, String filePath) {
        this.processor = processor;
        this.terminalNo = terminalNo;
        this.referenceNo = referenceNo;
        this.filePath = filePath;
    }

    @Override
    public final void onSuccess(ResponseResult<Object> result) {
        Logger2.logDebugFormat(processor.tag, "upload_sign_img OK, terminalNo={0}, referenceNo={1}", this.terminalNo,
                referenceNo);

        // When isConfirmAndReversalExistedBoth is true for this terminal and file, the terminal's
        // incomplete transaction record is removed through TransactionDataManager and the
        // signature file is kept.
        if (SignFileUtil.isConfirmAndReversalExistedBoth(this.terminalNo, filePath)) {
            Logger2.logDebug(processor.tag, "isConfirmAndReversalExistedBoth is true.");
            TransactionDataManager.getInstance();
            // A false return is only logged, with terminalNo and referenceNo, and nothing is
            // retried.
            if (!TransactionDataManager.removeIncompleteTrans(this.terminalNo)) {
                Logger2.log(LogLevelEnum.DEBUG, LogLabel.TRADE, processor.tag, "upload",
                        "isConfirmAndReversalExistedBoth true, but Delete reversal failed",
                        new KeyVal("terminalNo", this.terminalNo).add("referenceNo", referenceNo));
            }
        } else {
            File file = new File(filePath);
            Logger2.logDebug(processor.tag, "isConfirmAndReversalExistedBoth is false.");
            if (!file.delete()) {
                Logger2.logDebug(processor.tag, "Upload transaction success.");
            }
        }
    }

    @Override
    public final void onFailure(ResponseResult<Object> result) {
        Logger2.logDebugFormat(processor.tag, "upload_sign_img fail,terminalNo={0}, referenceNo={1}", this.terminalNo,
                referenceNo);

        // No retry is scheduled here, and the file stays on disk under SignFileUtil.signDir.
        Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, processor.tag, "upload", "networkUnavailable, Task return failed",
                new KeyVal("terminalNo", this.terminalNo).add("referenceNo", referenceNo));
    }
}
