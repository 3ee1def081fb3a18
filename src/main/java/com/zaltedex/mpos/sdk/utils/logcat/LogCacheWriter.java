/*
 * Drains the manager's in-memory log queue to disk on a background thread that LogCatManager.init
 * starts. Once a second it takes up to ten queued records and writes each as one JSON line to the
 * file for the current minute. LogSendTask later uploads those files.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.FileWriter;
import java.text.MessageFormat;

/**
 * 日志缓存器，把日志缓存到文件中
 */

final class LogCacheWriter implements Runnable {
	/** 日志管理器 */
	final LogCatManager manager;

	LogCacheWriter(LogCatManager manager) {
		this.manager = manager;
	}

	/**
	 * 执行落地动作
	 */
	@Override
	public final void run() {
		Logger2.logDebug("LogCatManager", "cache2File start");
		try {
			// 调用 Queue 的查询操作 peek 时，是获取当前队列的头部，但是不会删除
			// 调用 Queue 的删除操作 poll 时，是获取当前队列的头部，但是会删除
            while (true) {
                // When the queue is empty the pass skips the write and only sleeps, so no file is
                // opened.
                if (manager.pendingLogs.isEmpty() == false) {
                    try {
                    // 一次最多把10个日志写入
                    StringBuilder toWrite = new StringBuilder();
                    // At most ten records move per pass; with 25 queued, three passes about a
                    // second apart empty the queue.
                    for (int i = 0; i < 10; i++) {
                        if (manager.pendingLogs.isEmpty() == false) {
                            String json;
                            Logger2.logDebug("LogCatManager", "cache2File, poll");
                            LogModel log = manager.pendingLogs.poll();
                            // A record whose serialization fails gives null and is dropped.
                            json = log == null ? null : log.toString();
                            if (json != null) {
                                toWrite.append(json);
                                toWrite.append("\r\n");
                            }
                        }
                    }
                    // Append mode lets every pass within one minute share a file; the next
                    // minute's name starts a new file.
                    FileWriter w = new FileWriter(MessageFormat.format("{0}/{1}",
                            manager.logDir, LogCatManager.currentLogFileName()), true);
                    try {
                        w.write(toWrite.toString());
                    } finally {
                        w.close();
                    }
                    Logger2.logDebug("LogCatManager", "cache2File OK");
                    } catch (Exception ex) {
                        // The polled records are lost on a write failure, but the loop keeps
                        // running.
                        Logger2.logException("LogCatManager", ex);
                    }
                }
                Thread.sleep(1000);
            }
		} catch (Exception ex) {
			// Only an exception from the sleep, such as an interruption, reaches here, and it ends
			// the thread.
			Logger2.logException("LogCatManager", ex);
		}
	}
}
