/*
 * Handles the reply to the signature notification: on success it posts two flag events on the
 * default EventBus and closes the signature screen as successful; on failure it hides the progress
 * indicator and offers a resubmit dialog.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import com.zaltedex.mpos.sdk.event.ClearFlagHolder;
import com.zaltedex.mpos.sdk.event.SetFlagHolder;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

import de.greenrobot.event.EventBus;

final class SignatureNotifyCallback implements ResultCallback<Object> {

	final SignatureActivity activity;

	SignatureNotifyCallback(SignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseResult<Object> response) {
		Logger2.logDebug(activity.tagName, "通知示例承保服务--签名  成功");

		// Both events are posted before finishWithSuccess runs, and the clear event carries
		// enabled set to true.
		EventBus.getDefault().post(new SetFlagHolder());

		ClearFlagHolder flagHolder = new ClearFlagHolder();
		flagHolder.enabled = true;
		EventBus.getDefault().post(flagHolder);

		SignatureActivity.finishWithSuccess(activity);
	}

	@Override
	public void onFailure(ResponseResult<Object> result) {
		Logger2.logDebug(activity.tagName, "通知示例承保服务--签名  失败");
		activity.dismissProgress();
		activity.showDialog("连接SDK服务端失败，请重新提交", activity.new NotifyListener());
	}
}
