/*
 * A Runnable whose run() does nothing and which keeps no state.
 */
package com.zaltedex.mpos.sdk.activity;

final class ConfirmOrderEmptyTask implements Runnable {
	ConfirmOrderEmptyTask(ConfirmOrderActivity activity) {
	}

	@Override
	public final void run() {
	}
}
