/*
 * Asks the reader manager to cancel its current operation and reports 0 without linking the device
 * first or checking any result.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 取消
 *
 */
public final class CancelCommand extends AbstractDeviceCommand {

	@Override
	public final void execute(Bundle params, CommandCallback resultCallback)
			throws Exception {

		Logger2.logDebug(logTag, "device operate cancel");
		posManager.cancel();
		resultCallback.onResult(0);
	}
}
