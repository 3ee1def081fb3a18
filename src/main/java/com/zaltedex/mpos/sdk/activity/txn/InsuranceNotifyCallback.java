package com.zaltedex.mpos.sdk.activity.txn;

import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 通知保险服务的回调，失败时提示重新提交
 */
final class InsuranceNotifyCallback implements ResultCallback<Object> {

    /**
     * The same response is carried to the signature screen on success and into the resubmit dialog on failure.
     */
    final PospResponse followUp;
    final PosActivity activity;

    InsuranceNotifyCallback(PosActivity activity, PospResponse followUp) {
        this.activity = activity;
        this.followUp = followUp;
    }

    @Override
    public void onSuccess(ResponseResult<Object> response) {
        Logger2.logDebug("PosActivity", "通知示例承保服务  成功");
        // The signature screen opens only after the insurance service confirms.
        activity.goToSignature(followUp);
    }

    @Override
    public void onFailure(ResponseResult<Object> result) {
        Logger2.logDebug("PosActivity", "通知示例承保服务  失败");
        // A failed notification keeps followUp, so resubmitting retries with the same result.
        activity.showDialog("连接服务端失败，请重新提交", activity.new PospResultClickListener(followUp));
    }
}
