/*
 * Runs the upload loop that LogCatManager.startSend starts. Each cycle waits a minute, lists the
 * log directory and skips the file for the current minute. It then sends every other file's
 * records and deletes that file. When the loop ends it clears sending, so a later startSend can
 * start a new task.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志发送任务，定时把已落地的日志文件发送出去
 */

final class LogSendTask implements Runnable {
	/** 日志管理器 */
	final LogCatManager manager;

	LogSendTask(LogCatManager manager) {
		this.manager = manager;
	}

	/**
	 * 执行发送动作
	 */
	@Override
	public final void run() {
		Logger2.logDebug("LogCatManager", "startSend: run");
		manager.sending = true;
		// Only stopRequested ends the loop, and it is tested before each cycle. A failure inside a
		// cycle, including an interrupted sleep, does not end it.
		while (!manager.stopRequested) {
			try {
				// The wait comes first, so the first upload happens a minute after the task
				// starts.
				Thread.sleep(60 * 1000);
				Logger2.logDebug("LogCatManager", "send logs begin");
				List<String> files = new ArrayList<String>();
				File[] subs = new File(manager.logDir).listFiles();
				if (subs != null) {
					for (File sub : subs) {
						// 跳过当前正在写入的日志文件
						if (sub.isFile() && !LogCatManager.currentLogFileName().equals(sub.getName())) {
							files.add(sub.getAbsolutePath());
						}
					}
				}
				for (String file : files) {
					// The file is deleted right after its requests are queued.
					manager.sendLogFile(file);
					manager.deleteLogFile(file);
					// Checked after each file so that a stop does not wait for the whole list.
					if (manager.stopRequested) {
						break;
					}
				}
				Logger2.logDebugFormat("LogCatManager",
						"send logs finished, count={0}", files.size());
			} catch (Exception ex) {
				// 忽略本轮异常，继续下一轮
			}
		}
		manager.sending = false;
		Logger2.logDebug("LogCatManager", "stopSend, OK");
	}
}
