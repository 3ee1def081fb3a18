/*
 * Opens QueryRecordDetailActivity for the tapped row, passing the record itself as the
 * serializable TRANS_DATA extra. It reads from the activity's records list, which backs the
 * adapter, so list position and record index line up apart from the header offset. For example,
 * the first data row arrives as position 1 and maps to records index 0.
 */
package com.zaltedex.mpos.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;

final class RecordItemClickListener implements AdapterView.OnItemClickListener {
	final QueryRecordActivity activity;

	RecordItemClickListener(QueryRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// 列表带有下拉刷新头部,位置需减一
		TransRecord record = activity.records.get(position - 1);
		Intent intent = new Intent(activity,
				QueryRecordDetailActivity.class);
		intent.putExtra("TRANS_DATA", record);
		activity.startActivity(intent);
	}
}
