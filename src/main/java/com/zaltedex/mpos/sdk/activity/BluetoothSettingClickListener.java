package com.zaltedex.mpos.sdk.activity;

import android.view.View;

/**
 * Both this listener and BluetoothSettingSecondClickListener call the same onSettingClicked.
 */
final class BluetoothSettingClickListener implements View.OnClickListener {
	final DeviceBluetoothSettingActivity activity;

	BluetoothSettingClickListener(DeviceBluetoothSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onSettingClicked();
	}
}
