/*
 * Tap handler for clickable device type rows: sends message 20101 with the row item's data to the
 * adapter's Handler through a pooled Message.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.view.View;

import com.zaltedex.mpos.sdk.adapter.model.BaseListItem;

final class SettingItemClickListener implements android.view.View.OnClickListener {
	final DeviceSettingAdapter owner;
	final BaseListItem item;

	SettingItemClickListener(DeviceSettingAdapter owner, BaseListItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		owner.handler.obtainMessage(20101, this.item.data).sendToTarget();
	}
}
