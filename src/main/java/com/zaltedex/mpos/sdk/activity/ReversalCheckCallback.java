package com.zaltedex.mpos.sdk.activity;

import com.zaltedex.mpos.sdk.dadi.PosQueryResponse;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.List;

/**
 * Syncs the transaction file for data depending on the query result. onFailure never syncs.
 */
final class ReversalCheckCallback implements ResultCallback<Object> {
	final ConfirmOrderActivity activity;
	final String data;

	ReversalCheckCallback(ConfirmOrderActivity activity, String data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public final void onSuccess(ResponseResult<Object> result) {
		activity.dismissProgress();
		Logger2.logDebug("reversalCheck", "获取到交易列表  成功");
		List records = (List) result.getData();
		// 查到成功的消费交易,或查询结果为空时,同步交易文件
		if (records != null && !records.isEmpty()) {
			for (PosQueryResponse response : (List<PosQueryResponse>) records) {
				// The first record with type "00200" and response code "00" triggers a single sync
				// and ends the method.
				if (response.getTxnType().equals("00200")
						&& response.getRespCode().equals("00")) {
					try {
						FileUtils2.syncFile(FileUtils2.getTransFilePath(data));
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
			}
			// A non-empty list with no matching record returns without
			// syncing.
			return;
		}
		// Only a null or empty data list reaches this point. It syncs without any check, and errors are
		// dropped silently.
		try {
			FileUtils2.syncFile(FileUtils2.getTransFilePath(data));
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onFailure(ResponseResult<Object> result) {
		Logger2.logDebug("reversalCheck",
				"获取到交易列表 失败:" + result.getErrorMsg());
		activity.dismissProgress();
	}
}
