/*
 * Wipes the drawn signature and makes the confirm button unclickable, so after a clear it cannot
 * be pressed until something sets it clickable again.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import android.view.View;

/**
 * 清除按钮
 */
final class SignatureClearClickListener implements android.view.View.OnClickListener {

	final SignatureActivity activity;

	SignatureClearClickListener(SignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 清除按钮
		activity.signatureView.clear();

		// 确定按钮不可点击
		activity.okButton.setClickable(false);
	}
}
