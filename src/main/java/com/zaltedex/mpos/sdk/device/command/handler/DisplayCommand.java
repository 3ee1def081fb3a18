/*
 * Shows text on the device screen. The content and display time come from the params, the device
 * is linked, and displayLines draws the text. The callback gets 0 only when the result is 0,
 * otherwise 1.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 *
 * 设备显示
 *
 */
public final class DisplayCommand extends AbstractDeviceCommand {

	@Override
	public final void execute(Bundle params, CommandCallback resultCallback)
			throws Exception {
		Logger2.logDebug(logTag, "device display");
		String content = params.getString("contentToDisplay");
		// A missing displayTime key reads as 0.
		int showTime = params.getInt("displayTime");

		// Null or empty content is reported as 1.
		if (TextUtils.isEmpty(content)) {
			resultCallback.onResult(1);
			return;
		}
		// Any exception from linking or displaying is logged and becomes result 1 at the end.
		try {
			long startTime = System.currentTimeMillis();
			// 尝试连接设备
			autoLinkDevice();
			MPosManagerResult posManagerResult = posManager.displayLines(
					1, 0x01, content, true,
					showTime, 10);
			long endTime = System.currentTimeMillis();
			// Whole seconds, truncated: 1999 ms logs as 1.
			long diffTime = (endTime - startTime) / 1000;
			Logger2.logDebug(logTag, "device display interval:" + diffTime);

			if (posManagerResult != null
					&& posManagerResult.result == 0) {
				resultCallback.onResult(0);
				return;
			}
		} catch (Exception e) {
			Logger2.logError(logTag, e.getMessage());
		}
		resultCallback.onResult(1);
	}
}
