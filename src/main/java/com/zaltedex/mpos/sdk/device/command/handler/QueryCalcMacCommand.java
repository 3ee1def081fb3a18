/*
 * Computes a MAC on the device from an 8-byte input, using a security index and a voucher id from
 * the params. It reports that MAC, or null when the input is rejected or the device result is not
 * 0.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 计算MAC
 *
 */
public final class QueryCalcMacCommand extends AbstractDeviceCommand {

	@Override
	public final void execute(Bundle params, CommandCallback resultCallback)
			throws Exception {
		Logger2.logDebug(logTag, "device queryCalcMac");
		byte selectService = params.getByte("securityIndex");
		byte[] voucherId = params.getByteArray("voucherId");
		byte[] preMacPlain = params.getByteArray("preMacPlain");
		byte[] mac = null;

		// selectService is a signed byte, so 0x80 to 0xFF read as negative and are rejected like
		// 0. The device is not linked before calcMAC.
		if (selectService > 0 && voucherId != null && preMacPlain != null
				&& preMacPlain.length == 8) {
			long startTime = System.currentTimeMillis();

			MPosManagerResult posManagerResult = posManager.calcMAC(
					selectService, voucherId, preMacPlain, 60);

			long endTime = System.currentTimeMillis();
			long diffTime = (endTime - startTime) / 1000;
			Logger2.logDebug(logTag, "device queryCalcMac interval:" + diffTime);

			if (posManagerResult != null
					&& posManagerResult.result == 0) {
				mac = posManagerResult.MAC;
			}

		}
		resultCallback.onResult(new Object[]{mac});
	}
}
