package com.zaltedex.mpos.sdk.activity.txn;

import android.view.View;

final class SignatureConfirmClickListener implements android.view.View.OnClickListener {

	final SignatureActivity activity;

	SignatureConfirmClickListener(SignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Confirm only triggers the device-disconnect event; nothing is uploaded from this
		// listener.
		activity.postDeviceDisconnectEvent();
	}
}
