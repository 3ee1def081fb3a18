/*
 * Registered by QueryRecordActivity only when an employee id is present, and shares its pageNo and
 * records fields. RecordResponseCallback then appends whatever page comes back.
 */
package com.zaltedex.mpos.sdk.activity;

import android.widget.ListView;

import com.zaltedex.mpos.sdk.widget.ptr.PullToRefreshBase;

/**
 * Pulling down reloads from page 0; pulling up fetches the next page.
 */
final class RecordRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final QueryRecordActivity activity;

	RecordRefreshListener(QueryRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh() {
		// Clearing before the request means the callback's append starts from an empty list
		// instead of duplicating rows.
		activity.pageNo = 0;
		activity.records.clear();
		activity.loadData(activity.pageNo);
	}

	@Override
	public final void onPullUpToRefresh() {
		// The counter advances before the response arrives, whatever it turns out to be; for
		// example, after pages 0 and 1 the next pull requests page 2.
		activity.pageNo++;
		activity.loadData(activity.pageNo);
	}
}
