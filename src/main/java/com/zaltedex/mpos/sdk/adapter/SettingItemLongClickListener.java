/*
 * Long press handler for VI device rows: sends message 201011 with the item's data to the
 * adapter's Handler.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.view.View;

import com.zaltedex.mpos.sdk.adapter.model.BaseListItem;

final class SettingItemLongClickListener implements android.view.View.OnLongClickListener {

	final DeviceSettingAdapter owner;
	final BaseListItem item;

	SettingItemLongClickListener(DeviceSettingAdapter owner, BaseListItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.handler.obtainMessage(201011, this.item.data).sendToTarget();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
