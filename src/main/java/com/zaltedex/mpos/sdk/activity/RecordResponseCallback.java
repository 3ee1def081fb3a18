/*
 * Receives the parsed page from the post in QueryRecordActivity.loadData, whose type comes from
 * PolicyRecordListType. A failure shows the server's error message. A null or empty page shows a
 * "no more data" toast and leaves records untouched. A non-empty page is added to the shared list
 * and handed back to the adapter.
 */
package com.zaltedex.mpos.sdk.activity;

import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;
import com.zaltedex.mpos.sdk.network.volley.ResponseResult;
import com.zaltedex.mpos.sdk.network.volley.ResultCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Appends each page it receives to the activity's records. listView.onRefreshComplete() is
 * called on every outcome.
 */
final class RecordResponseCallback implements ResultCallback<ArrayList<TransRecord>> {
	final QueryRecordActivity activity;

	RecordResponseCallback(QueryRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure(ResponseResult<ArrayList<TransRecord>> result) {
		ToastUtils.showToast(activity, result.getErrorMsg(), 0);
		activity.listView.onRefreshComplete();
	}

	@Override
	public final void onSuccess(ResponseResult<ArrayList<TransRecord>> result) {
		ArrayList<TransRecord> data = result.getData();
		// Pulling up past the last page ends here, so records stays as it was.
		if ((data == null) || (data.size() == 0)) {
			ToastUtils.showToast(activity, "没有更多数据", 0);
			activity.listView.onRefreshComplete();
			return;
		}

		String resultStr = (result.getData()).toString();
		Logger2.logDebug(activity.tagName, "result:"
				+ resultStr);
		// Rows are appended rather than replaced. RecordRefreshListener.onPullDownToRefresh()
		// clears them first when reloading.
		activity.records.addAll(data);
		// setItems receives the very list the adapter was constructed with, now holding the
		// appended rows.
		activity.recordAdapter
				.setItems(activity.records);
		activity.listView.onRefreshComplete();
	}
}
