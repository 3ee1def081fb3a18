/*
 * Click handler that only calls postDeviceDisconnectEvent() on the activity it was built with, the
 * same call BluetoothSettingClickListener makes.
 */
package com.zaltedex.mpos.sdk.activity;

import android.view.View;

final class BluetoothSettingSecondClickListener implements View.OnClickListener {
	final DeviceBluetoothSettingActivity activity;

	BluetoothSettingSecondClickListener(DeviceBluetoothSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.postDeviceDisconnectEvent();
	}
}
