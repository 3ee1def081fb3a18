/*
 * Receives firmware write events from the reader on behalf of FirmwareUpdateCommand. Progress goes
 * straight to the caller's callback, while completion and error are written into the two-slot
 * array that the command polls.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 固件下载回调
 */
final class FirmwareDownloadCallback implements DownloadCallback {
	final FirmwareUpdateCommand owner;
	final CommandCallback resultCallback;
	/**
	 * Shared with the waiting command: index 0 means finished and index 1 means succeeded. Index 1
	 * only counts once index 0 is true.
	 */
	final boolean[] processResult;
	
	FirmwareDownloadCallback(FirmwareUpdateCommand owner,
			CommandCallback resultCallback, boolean[] processResult) {
		this.owner = owner;
		this.resultCallback = resultCallback;
		this.processResult = processResult;
	}

    // 写入完成后回调方法
    @Override
    public final void onDownloadComplete() {
        Logger2.logDebug(this.owner.logTag, "固件写入完成");
         try {
        	// Finished and succeeded, so the command reports 0.
        	processResult[0] = true;
        	processResult[1] = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 出现错误时的回调方法
    @Override
    public final void onDownloadError(int errorType) {
        String error = "固件写入失败: " + errorType;
        Logger2.logDebug(owner.logTag, error);

        try {
        	// Finished but failed, so the command reports 1.
        	processResult[0] = true;
        	processResult[1] = false;
        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }

    // 写入进度回调方法
    @Override
    public final void onDownloadProgress(int totalBytes, int writedBytes)
    {
        Logger2.logDebugFormat(this.owner.logTag, "写入进度：{0}/{1}",
            Integer.valueOf(totalBytes), Integer.valueOf(writedBytes));
        try {
            // Passes the total byte count and then the written count, for example 2048 and 512;
            // these pairs arrive before the final result.
            this.resultCallback.onResult(totalBytes, writedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
