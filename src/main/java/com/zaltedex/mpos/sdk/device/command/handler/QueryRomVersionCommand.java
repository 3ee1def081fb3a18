/*
 * Reads the device software version and serial number after linking, and reports both strings; the
 * library version is only logged.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * ROM版本查询
 *
 */
public final class QueryRomVersionCommand extends AbstractDeviceCommand {

	/**
	 * These are instance fields, not locals: they start empty and keep the last values read. A
	 * failed query on the same instance therefore reports what an earlier query read.
	 */
	private String softVersion = "";
	private String deviceSerial = "";

	@Override
	public final void execute(Bundle params, CommandCallback resultCallback)
			throws Exception {
		Logger2.logDebug(logTag, "device query rom version");

		// 尝试连接设备
		boolean linkedDevice = autoLinkDevice();
		if (!linkedDevice) {
			resultCallback.onResult(softVersion, deviceSerial);
		} else {
			String version = posManager.getLibVersion();
			Logger2.logDebug(logTag, "device query rom version version:"
					+ version);

			MPosManagerResult posManagerResult = posManager.getDeviceInfo();
			if (posManagerResult != null
					&& posManagerResult.result == 0) {

				softVersion = posManagerResult.userSoftVer;
				deviceSerial = posManagerResult.deviceSN;
			}
			resultCallback.onResult(softVersion, deviceSerial);
		}
	}

}
