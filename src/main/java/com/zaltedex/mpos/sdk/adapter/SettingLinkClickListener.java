/*
 * Tap handler for clickable link mode rows: sends message 20102 carrying the item's data to the
 * adapter's Handler via obtainMessage.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.view.View;

import com.zaltedex.mpos.sdk.adapter.model.BaseListItem;

final class SettingLinkClickListener implements android.view.View.OnClickListener {
	final DeviceSettingAdapter owner;
	final BaseListItem item;

	SettingLinkClickListener(DeviceSettingAdapter owner, BaseListItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		owner.handler.obtainMessage(20102, this.item.data).sendToTarget();
	}
}
