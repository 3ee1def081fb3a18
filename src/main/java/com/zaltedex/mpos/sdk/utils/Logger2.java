/*
 * Logging front with two channels. The tag-based methods write straight to Android logcat,
 * prefixed with tagPrefix, and only while enabled is true. The log overloads wrap their arguments
 * in a LogModel and hand it to the LogCatManager cache whatever enabled says. LogCatManager must
 * be initialised before any log overload is called.
 */
package com.zaltedex.mpos.sdk.utils;

import android.util.Log;

import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;
import com.zaltedex.mpos.sdk.utils.logcat.LogModel;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import java.text.MessageFormat;

public final class Logger2 {
	/**
	 * Public and mutable, and set from MposConfig's constructor. It gates only the logcat methods.
	 */
	public static boolean enabled = true;
	private static String tagPrefix = "";

	public static void logError(String tag, String msg) {
		// Null messages are dropped without writing anything.
		if (enabled && (msg != null)) {
			Log.e(tagPrefix + tag, msg);
		}
	}

	public static void logWarn(String tag, String msg) {
		if (enabled && (msg != null)) {
			Log.w(tagPrefix + tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		if (enabled && (msg != null)) {
			Log.d(tagPrefix + tag, msg);
		}
	}

	/**
	 * Uses MessageFormat placeholders, so "debug:{0}" with false becomes "debug:false".
	 */
	public static void logErrorFormat(String tag, String format, Object... args) {
		if (enabled)
			Log.e(tagPrefix + tag, MessageFormat.format(format, args));
	}

	public static void logDebugFormat(String tag, String format, Object... args) {
		if (enabled)
			Log.d(tagPrefix + tag, MessageFormat.format(format, args));
	}

	public static void logException(String tag, Throwable e) {
		// The throwable is passed so its stack trace is printed along with its message.
		if (enabled)
			Log.e(tagPrefix + tag, e.getMessage(), e);
	}

	public static void logExceptionWithMessage(String tag, String msg, Throwable e) {
		if (enabled)
			Log.e(tagPrefix + tag, msg, e);
	}

	public static void logErrorMessage(String msg) {
		// Logs under tagPrefix alone, without a caller tag.
		if (enabled && msg != null)
			Log.e(tagPrefix, msg);
	}

	/**
	 * The four overloads differ only in which of KeyVal and Exception they supply. The LogModel
	 * constructor takes kv before the exception, and the missing one is passed as null.
	 */
	public static void log(LogLevelEnum logLevel, LogLabel logLabel, String
			module, String event, String message) {
		LogModel logModel = new LogModel(logLevel, logLabel, module, event, message, null, null);
		if (LogCatManager.getInstance() == null) {
			// Throws when LogCatManager.getInstance() returns null, and the model built above is
			// discarded.
			throw new RuntimeException("LogCatManager not be inited");
		}
		LogCatManager.getInstance().cacheLog(logModel);
	}

	public static void log(LogLevelEnum logLevel, LogLabel logLabel, String
			module, String event, String message,
						   KeyVal kv) {
		LogModel logModel = new LogModel(logLevel, logLabel, module, event, message, kv, null);
		if (LogCatManager.getInstance() == null) {
			throw new RuntimeException("LogCatManager not be inited");
		}
		LogCatManager.getInstance().cacheLog(logModel);
	}

	public static void log(LogLevelEnum logLevel, LogLabel logLabel, String
			module, String event, String message,
						   Exception e) {
		LogModel logModel = new LogModel(logLevel, logLabel, module, event, message, null, e);
		if (LogCatManager.getInstance() == null) {
			throw new RuntimeException("LogCatManager not be inited");
		}
		LogCatManager.getInstance().cacheLog(logModel);
	}

	public static void log(LogLevelEnum logLevel, LogLabel logLabel, String
			module, String event, String message,
						   Exception e, KeyVal kv) {
		LogModel logModel = new LogModel(logLevel, logLabel, module, event, message, kv, e);
		if (LogCatManager.getInstance() == null) {
			throw new RuntimeException("LogCatManager not be inited");
		}
		LogCatManager.getInstance().cacheLog(logModel);
	}
}
