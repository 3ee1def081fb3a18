/*
 * Builds a list entry for a device link mode, picking a bundled drawable for Bluetooth or audio
 * and using the mode's description as the title.
 */
package com.zaltedex.mpos.sdk.adapter.model;

import android.content.Context;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;

/**
 * 终端设备连接方式列表项
 */
public class DeviceLinkModeListItem extends BaseListItem<DeviceLinkModeEnum> {

	Context mCxt;

	public DeviceLinkModeListItem(Context ctx, DeviceLinkModeEnum data) {
		mCxt = ctx;

		// A null mode leaves data, icon and title unassigned. Only the context is kept.
		if (data == null) {
			return;
		}
		this.data = data;

		if (DeviceLinkModeEnum.BLUETOOTH.equals(this.data)) {
			icoId = R.drawable.sdk_pos_bluetooth;
		} else if (DeviceLinkModeEnum.AUDIO.equals(this.data)) {
			icoId = R.drawable.sdk_pos_audio;
		}
		title = this.data.getDesc();
	}
}
