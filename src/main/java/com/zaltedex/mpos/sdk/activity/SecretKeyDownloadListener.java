/*
 * Supplies the result callbacks for a SecretKeyIssuedManage built with a context and device info
 * string. A failure hides the progress indicator and shows the message in a dialog. A success
 * hands the key to the static BaseMPosActivity.onSecretKeyDownloaded together with the owning
 * activity.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.Context;

import com.zaltedex.mpos.sdk.device.SecretKeyIssuedManage;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

final class SecretKeyDownloadListener extends SecretKeyIssuedManage {
	final BaseMPosActivity activity;

	SecretKeyDownloadListener(BaseMPosActivity activity, Context context,
			String deviceInfo) {
		super(context, deviceInfo);
		this.activity = activity;
	}

	@Override
	public final void onDownloadFailure(String message) {
		Logger2.logDebug(activity.tagName,
				"approveDeviceInfo downloadSecretKey  ..下载失败");
		activity.dismissProgress();
		// A null or blank message from the download is replaced with fixed text, so the dialog is
		// never empty.
		if (StringUtil2.isBlank(message)) {
			message = "终端密钥异常，请联系代理商处理";
		}
		activity.showDialog(message);
	}

	@Override
	public final void onDownloadSuccess(String secretKey) {
		Logger2.logDebug(activity.tagName,
				"approveDeviceInfo downloadSecretKey  ..下载成功");
		// The success path does not dismiss the progress indicator here; that is left to
		// onSecretKeyDownloaded.
		BaseMPosActivity.onSecretKeyDownloaded(activity, secretKey);
	}
}
