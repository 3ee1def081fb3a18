/*
 * Handles the read command the same way: it logs, tries to link the device and always answers "NO"
 * through onResult, whatever the link returned; args must be non-null since it is read before
 * linking.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * readCommand：连接设备后返回 "NO"
 */
public final class ReadCommand extends AbstractDeviceCommand {
	
	@Override
	public final void execute(Bundle args, CommandCallback cb) throws Exception {
		Logger2.logDebug(this.logTag, "readCommand start");
		args.getByteArray(AbstractDeviceCommand.fileType);
		autoLinkDevice();
		
		long start = System.currentTimeMillis();
		
		long end = System.currentTimeMillis();
		Logger2.logDebugFormat(this.logTag, "readCommand end: {0}", end - start);
		cb.onResult("NO");
	}
}
