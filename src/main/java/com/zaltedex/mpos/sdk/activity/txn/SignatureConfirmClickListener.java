package com.zaltedex.mpos.sdk.activity.txn;

import android.view.View;

final class SignatureConfirmClickListener implements android.view.View.OnClickListener {

	final SignatureActivity activity;

	SignatureConfirmClickListener(SignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Confirm starts the upload of the drawn signature.
		activity.uploadSignature();
	}
}
