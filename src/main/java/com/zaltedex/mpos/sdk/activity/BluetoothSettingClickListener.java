package com.zaltedex.mpos.sdk.activity;

import android.view.View;

/**
 * Both this listener and BluetoothSettingSecondClickListener start a new search.
 */
final class BluetoothSettingClickListener implements View.OnClickListener {
	final DeviceBluetoothSettingActivity activity;

	BluetoothSettingClickListener(DeviceBluetoothSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.postDeviceDisconnectEvent();
	}
}
