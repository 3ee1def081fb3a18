/*
 * Handles the keep command: it tries to link the device, logs timing, and always answers "NO"
 * through onResult, whether or not the link succeeded; args must not be null because it is read
 * first.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * keepCommand：连接设备后返回 "NO"
 */
public final class KeepCommand extends AbstractDeviceCommand {
	
	@Override
	public final void execute(Bundle args, CommandCallback cb) throws Exception {
		args.getByteArray(AbstractDeviceCommand.fileType);
		autoLinkDevice();
		
		long start = System.currentTimeMillis();
        Logger2.logDebug(this.logTag, "keepCommand start");
		long end = System.currentTimeMillis();
		Logger2.logDebugFormat(this.logTag, "keepCommand end: {0}", end - start);
		cb.onResult("NO");
	}
}
