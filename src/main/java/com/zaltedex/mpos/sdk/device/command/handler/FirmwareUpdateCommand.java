/*
 * Updates the device firmware. It needs a firmware URL, a linked device and a successful switch
 * into update mode. It then starts the download and blocks, checking once a second, until the
 * download callback marks it finished. Each early failure reports 1, except a failed link, which
 * reports a single null value. Progress reaches the same callback as pairs of byte counts.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 固件更新
 *
 */
public final class FirmwareUpdateCommand extends PatternCommand {

	@Override
	public final void execute(Bundle params, CommandCallback resultCallback)
			throws Exception {

		final String firmwareUrl = params.getString("upgradeFirmwareUrl");

		if (firmwareUrl == null) {
			resultCallback.onResult(1);
			return;
		}

		Logger2.logDebugFormat(logTag, "Firmware path:{0}", firmwareUrl);

		// 尝试连接设备
		boolean linkedDevice = autoLinkDevice();
		if (!linkedDevice) {
			resultCallback.onResult(new Object[]{null});
		} else {
			MPosManagerResult posManagerResult = posManager.enterFirmwareUpdateMode();
			if (posManagerResult == null) {
				resultCallback.onResult(1);
				return;
			}
			
			// The result is logged in hex, so a result of 255 appears as ff.
			Logger2.logDebugFormat(logTag, "FirmwareUpdateMode, code={0}, description={1}",
				Integer.toHexString(posManagerResult.result), posManagerResult.resultDescription);
			if (posManagerResult.result != 0) {
				resultCallback.onResult(1);
			} else {
				final boolean[] processResult = new boolean[2];
				processResult[0] = false;
				processResult[1] = false;
				
				boolean updateFirmware = false;
				// The loop has no time limit; it ends only when onDownloadComplete or
				// onDownloadError sets index 0.
				while(!processResult[0])
				{
					// This flag makes updateFirmware start only once, although the loop runs many
					// times.
					if(!updateFirmware)
					{
						updateFirmware = true;
						posManager.updateFirmware(firmwareUrl, new FirmwareDownloadCallback(this, resultCallback, processResult));
					}
					Thread.sleep(1000);
				}
				
				if(processResult[0]){
					// Reports 0 when the download completed and 1 when it reported an error.
					resultCallback.onResult(processResult[1] ? 0 : 1);
				}else{
					resultCallback.onResult(1);
				}
			}
		}
	}

}
