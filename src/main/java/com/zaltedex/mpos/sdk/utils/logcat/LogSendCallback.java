/*
 * Receives the result of each upload request queued by LogCatManager.sendLogFile and only writes a
 * debug line for success or failure; it resends no record.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 发送日志返回
 *
 */
@SuppressWarnings("rawtypes")
final class LogSendCallback implements ResultCallback<Object> {

	final LogCatManager manager;

	LogSendCallback(LogCatManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(ResponseResult<Object> responseResult) {
		Logger2.logDebug("LogCatManager", "Log send response, OK");
	}

	@Override
	public void onFailure(ResponseResult<Object> responseResult) {
		Logger2.logDebug("LogCatManager", "Log send response, Failed");
	}
}
