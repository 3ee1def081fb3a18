/*
 * Maps the outcome of the signature image upload onto submitSign: true only when a non-null
 * response reports isResult, and false on a null response, a false result or a network failure.
 * The progress indicator is dismissed on every path before submitSign is called.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import com.zaltedex.mpos.sdk.network.volley.NetworkClient;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.utils.Logger2;

final class SignatureUploadCallback extends NetworkClient.Callback<ResponseResult<Object>> {

    final SignatureActivity activity;

    SignatureUploadCallback(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseResult<Object> r) {
        activity.dismissProgress();

        // A null response is treated like a failed upload rather than being dereferenced.
        if (r != null) {
            Logger2.logDebugFormat(activity.tagName, "upload_sign_img OK, referNum={0},response.isResult:{1}", activity.referNum, r.isResult());

            if (r.isResult()) {
                activity.submitSign(true);
            } else {
                activity.submitSign(false);
            }
        } else {
            Logger2.logDebug(activity.tagName, "upload_sign_img response is null");
            activity.submitSign(false);
        }
    }

    @Override
    public void onFailure() {
        Logger2.logDebugFormat(activity.tagName, "upload_sign_img fail, referNum={0}", activity.referNum);
        activity.dismissProgress();
        activity.submitSign(false);
    }
}
